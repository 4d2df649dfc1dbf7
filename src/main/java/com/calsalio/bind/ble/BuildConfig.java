package com.calsalio.bind.ble;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calsalio.bind.ble";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
  public static final String BUILDTIME = "2021-06-24 11:03:46";
  public static final String LIB_GROUP = "com.github.szhittech:hetblemodulesdk:1.0.0-SNAPSHOT";
  public static final String LIB_NAME = "hetblemodulesdk";
  public static final String LIB_VERSION = "1.0.0-SNAPSHOT";
}
