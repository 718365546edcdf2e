package com.calmenia.lfbt21.resources;

public final class R {
  private R() {}

  public static final class raw {
    private raw() {}
    public static final int boing=0x7f0a0000;
  }
  public static final class drawable {
    private drawable() {}
    public static final int noti=0x7f06008b;
  }
}
