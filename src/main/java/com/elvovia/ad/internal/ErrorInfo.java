/*
 * Pairs an error code with the Throwable that caused it; the one-argument constructor leaves the
 * cause null.
 */
package com.elvovia.ad.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ErrorInfo {
    @NonNull
    public final ErrorCode code;
    @Nullable
    public final Throwable cause;

    public ErrorInfo(@NonNull final ErrorCode code) {
        this(code, null);
    }

    public ErrorInfo(@NonNull final ErrorCode code, @Nullable final Throwable cause) {
        this.code = code;
        this.cause = cause;
    }
}
