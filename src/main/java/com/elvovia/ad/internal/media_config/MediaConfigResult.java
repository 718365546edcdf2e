/*
 * Result of a media configuration update; its config may be null.
 */
package com.elvovia.ad.internal.media_config;

import android.support.annotation.Nullable;

public class MediaConfigResult {
    @Nullable
    public final MediaConfig mediaConfig;

    public MediaConfigResult(@Nullable final MediaConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }
}
