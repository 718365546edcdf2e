/*
 * Logs each reported error under one tag, with the code's name as the message and the cause, if
 * any, attached.
 */
package com.elvovia.ad;

import android.support.annotation.NonNull;
import android.util.Log;

import com.elvovia.ad.internal.ErrorInfo;

/**
 * Logs the SDK's errors.
 */
public class ErrorReporter {
    public void report(@NonNull final ErrorInfo error) {
        Log.e("ErrorReporter", error.code.name(), error.cause);
    }
}
