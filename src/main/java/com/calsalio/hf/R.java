package com.calsalio.hf;

public final class R {
  private R() {}

  public static final class string {
    public static final int ss = 0x7f11023d;

    private string() {}
  }
}
