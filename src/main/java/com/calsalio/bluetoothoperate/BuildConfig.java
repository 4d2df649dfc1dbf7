package com.calsalio.bluetoothoperate;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.calsalio.bluetoothoperate";
  public static final String BUILD_TYPE = "release";
  public static final String LIB_NAME = "hetblebusinesssdk";
  public static final String LIB_GROUP = "com.github.szhittech:hetblebusinesssdk:1.1.3-SNAPSHOT";
  public static final String LIB_VERSION = "1.1.3-SNAPSHOT";
  public static final String BUILDTIME = "2023-05-05 10:21:29";
}
