/*
 * One verification vendor as sent by the server: its URL, optional vendor key and parameters, and
 * the tracking events listed for it.
 */
package com.elvovia.ad.internal.ad.third_party;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class VerificationVendor {
    @NonNull
    public final String url;
    @Nullable
    public final String vendorKey;
    @Nullable
    public final String parameters;
    @NonNull
    public final List<TrackingEvent> trackingEvents;

    public VerificationVendor(@NonNull final String url,
                              @Nullable final String vendorKey,
                              @Nullable final String parameters,
                              @NonNull final List<TrackingEvent> trackingEvents) {
        this.url = url;
        this.vendorKey = vendorKey;
        this.parameters = parameters;
        // An empty trackingEvents list is allowed and means this vendor has no tracking URL.
        this.trackingEvents = trackingEvents;
    }
}
