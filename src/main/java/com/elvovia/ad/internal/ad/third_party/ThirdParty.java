package com.elvovia.ad.internal.ad.third_party;

import android.support.annotation.Nullable;

/**
 * What the ad server returns for third parties.
 */
public class ThirdParty {
    @Nullable
    public final Verification verification;

    public ThirdParty(@Nullable final Verification verification) {
        this.verification = verification;
    }
}
