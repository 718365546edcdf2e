package com.elvovia.ad.internal.ad.custom_layout;

/**
 * OmidSession maps these by ordinal.
 */
public enum ObstructionPurpose {
    CONTROLS,
    OTHER,
    CLOSE_AD,
    VIDEO_CONTROLS
}
