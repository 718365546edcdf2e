/*
 * One tracking URL together with the event type it is listed under.
 */
package com.elvovia.ad.internal.ad.third_party;

import android.support.annotation.NonNull;

public class TrackingEvent {
    @NonNull
    public final TrackingEventType type;
    @NonNull
    public final String url;

    public TrackingEvent(@NonNull final TrackingEventType type, @NonNull final String url) {
        this.type = type;
        this.url = url;
    }
}
