/*
 * OMID settings: whether measurement is enabled and the JavaScript URL it uses.
 */
package com.elvovia.ad.internal.media_config;

import android.support.annotation.NonNull;

public class OmidConfig {
    public final boolean enabled;
    @NonNull
    public final String jsUrl;

    public OmidConfig(final boolean enabled, @NonNull final String jsUrl) {
        this.enabled = enabled;
        this.jsUrl = jsUrl;
    }
}
