package com.meltezo.yolanda;

/**  auto-generated R.java do not modify.*/
public final class R {
  private R() {}

  public static final class string {
    public static final int connect=0x7f1100ee;
    public static final int connected=0x7f1100ef;
    public static final int connecting=0x7f1100f0;
    public static final int connection_disconnected=0x7f1100f1;
    public static final int disconnect_in_progress=0x7f11012a;
    public static final int disconnected=0x7f11012b;
    public static final int failed_to_set_wifi=0x7f110135;
    public static final int impedance_measured=0x7f110158;
    public static final int measure_complete=0x7f11019d;
    public static final int measure_fail=0x7f11019e;
    public static final int measuring=0x7f11019f;
    public static final int measuring_heart_rate=0x7f1101a0;
    public static final int real_time_weight_measurement=0x7f11020a;
    public static final int start_set_wifi=0x7f110241;
    public static final int success_to_set_wifi=0x7f110248;
    private string() {}
  }
}
