package com.elvovia.ad.internal.util;

import android.support.annotation.Nullable;

import com.elvovia.ad.internal.ErrorInfo;

/**
 * The value of a call that succeeded, or the error of one that failed.
 */
public class Result {
    public final boolean success;
    @Nullable
    public final Object value;
    @Nullable
    public final ErrorInfo error;

    public Result(final boolean success, @Nullable final Object value, @Nullable final ErrorInfo error) {
        this.success = success;
        this.value = value;
        this.error = error;
    }
}
