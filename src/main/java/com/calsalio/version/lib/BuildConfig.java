package com.calsalio.version.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIB_GROUP = "com.github.szhittech:hetversionsdk:1.1.3-SNAPSHOT";
  public static final String APPLICATION_ID = "com.calsalio.version.lib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
  public static final String LIB_VERSION = "1.1.3-SNAPSHOT";
  public static final String LIB_NAME = "hetversionsdk";
  public static final String BUILDTIME = "2021-06-10 10:19:56";
}
