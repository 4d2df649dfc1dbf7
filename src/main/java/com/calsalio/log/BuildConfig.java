package com.calsalio.log;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.calsalio.log";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "2.0";
  public static final String LIB_GROUP = "com.github.szhittech:hetlogsdk:1.0.7-SNAPSHOT";
  public static final String LIB_NAME = "hetlogsdk";
  public static final String LIB_VERSION = "1.0.7-SNAPSHOT";
  public static final String BUILDTIME = "2020-05-21 17:16:28";
  public static final String LIBRARY_PACKAGE_NAME = "com.calsalio.log";
}
