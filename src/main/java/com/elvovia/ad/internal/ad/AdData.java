/*
 * Holds what an ad carries: its creative type and, when the server sent any, its third-party data
 * such as verification.
 */
package com.elvovia.ad.internal.ad;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.ad.third_party.ThirdParty;

public class AdData {
    @Nullable
    public final ThirdParty thirdParty;
    @NonNull
    public final CreativeType creativeType;

    public AdData(@Nullable final ThirdParty thirdParty, @NonNull final CreativeType creativeType) {
        this.thirdParty = thirdParty;
        this.creativeType = creativeType;
    }
}
