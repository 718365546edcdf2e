/*
 * Names of vendor tracking events; only one is defined.
 */
package com.elvovia.ad.internal.ad.third_party;

public enum TrackingEventType {
    verificationNotExecuted
}
