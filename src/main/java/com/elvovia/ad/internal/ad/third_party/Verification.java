/*
 * Verification settings from the server: the vendor list, the impression type for the measurement
 * session and optional reference data, all fixed at construction.
 */
package com.elvovia.ad.internal.ad.third_party;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class Verification {
    @NonNull
    public final List<VerificationVendor> vendors;
    @NonNull
    public final ImpressionType impressionType;
    @Nullable
    public final String referenceData;

    public Verification(@NonNull final List<VerificationVendor> vendors,
                        @NonNull final ImpressionType impressionType,
                        @Nullable final String referenceData) {
        // The list is kept as passed in, so later changes made by the caller show through.
        this.vendors = vendors;
        this.impressionType = impressionType;
        this.referenceData = referenceData;
    }
}
