/*
 * Enumerates four fixed purpose values, each with its declaration-order ordinal.
 */
package com.elvovia.ad.internal.ad.custom_layout;

public enum ObstructionPurpose {
    CONTROLS,
    OTHER,
    CLOSE_AD,
    VIDEO_CONTROLS
}
