package com.calsalio.hf;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIB_GROUP = "com.github.szhittech:hanfengmodulesdk:1.0.1-SNAPSHOT";
  public static final String LIB_NAME = "hanfengmodulesdk";
  public static final String LIB_VERSION = "1.0.1-SNAPSHOT";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String BUILDTIME = "2019-12-09 15:32:50";
  public static final String APPLICATION_ID = "com.calsalio.hf";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
}
