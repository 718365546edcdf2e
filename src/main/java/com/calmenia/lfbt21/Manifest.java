/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.calmenia.lfbt21;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.calmenia.lfbt21.permission.C2D_MESSAGE";
  }
}
