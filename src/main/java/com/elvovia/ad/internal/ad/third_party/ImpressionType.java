/*
 * Enumerates eight impression kinds as constants, UNSPECIFIED first at ordinal zero.
 */
package com.elvovia.ad.internal.ad.third_party;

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
