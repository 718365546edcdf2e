/*
 * Callback that receives the result each time the media configuration is updated.
 */
package com.elvovia.ad.internal.cache;

import android.support.annotation.NonNull;

import com.elvovia.ad.internal.media_config.MediaConfigResult;

public interface MediaConfigListener {
    void onMediaConfigUpdated(@NonNull MediaConfigResult mediaConfig);
}
