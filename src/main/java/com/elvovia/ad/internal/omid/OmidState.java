/*
 * Possible states of OMID measurement in the ad SDK.
 */
package com.elvovia.ad.internal.omid;

public enum OmidState {
    NO_SDK,
    INACTIVE,
    ACTIVE,
    ERROR
}
