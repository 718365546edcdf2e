/*
 * Kind of creative an ad carries, as held in AdData.
 */
package com.elvovia.ad;

public enum CreativeType {
    UNKNOWN,
    MOVIE,
    BANNER
}
