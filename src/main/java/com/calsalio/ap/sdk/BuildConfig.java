package com.calsalio.ap.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.calsalio.ap.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String LIB_GROUP = "com.github.examplevendor:hetapmodulesdk:1.0.2.1-SNAPSHOT";
  public static final String LIB_NAME = "hetapmodulesdk";
  public static final String LIB_VERSION = "1.0.2.1-SNAPSHOT";
  public static final String BUILDTIME = "2022-03-03 16:06:22";
}
