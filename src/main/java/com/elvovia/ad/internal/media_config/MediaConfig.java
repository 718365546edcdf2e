/*
 * Media configuration whose OMID part is null when none was given.
 */
package com.elvovia.ad.internal.media_config;

import android.support.annotation.Nullable;

public class MediaConfig {
    @Nullable
    public final OmidConfig omidConfig;

    public MediaConfig(@Nullable final OmidConfig omidConfig) {
        this.omidConfig = omidConfig;
    }
}
