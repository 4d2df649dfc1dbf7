package com.meltezo.yolanda;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.meltezo.yolanda";
  public static final String BUILD_TYPE = "release";

  public static final String LIB_GROUP = "com.github.szhittech:clinkyolandasdk:0.0.0-SNAPSHOT";
  public static final String LIB_NAME = "clinkyolandasdk";
  public static final String LIB_VERSION = "0.0.0-SNAPSHOT";
  public static final String BUILDTIME = "2022-05-23 12:11:57";
}
