package com.calsalio.yl.b.standard;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.calsalio.yl.b.standard";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 32400;
  public static final String VERSION_NAME = "3.24.0";
  // Field from build type: debug
  public static final String APP_BUILD_TYPE = "debug";
}
