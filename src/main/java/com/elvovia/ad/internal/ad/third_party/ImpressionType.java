package com.elvovia.ad.internal.ad.third_party;

/**
 * OmidManager maps these by ordinal: only MEDIA (4), VIDEO (5) and NATIVE_VIEW (7) are supported.
 */
public enum ImpressionType {
    UNSPECIFIED,
    DEFINED_BY_JAVASCRIPT,
    LOADED,
    BEGIN_TO_RENDER,
    MEDIA,
    VIDEO,
    AUDIBLE,
    NATIVE_VIEW
}
