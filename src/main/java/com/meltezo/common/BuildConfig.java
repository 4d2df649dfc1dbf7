package com.meltezo.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.meltezo.common";
  public static final String BUILD_TYPE = "release";

  public static final String BUILD_TIME = "2022-09-15 15:42:54";

}
