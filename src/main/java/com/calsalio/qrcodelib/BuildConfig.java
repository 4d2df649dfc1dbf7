package com.calsalio.qrcodelib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.calsalio.qrcodelib";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "2.0";
    public static final String LIB_VERSION = "1.0.2-SNAPSHOT";
    public static final String BUILDTIME = "2022-01-18 02:02:22";
    public static final String LIB_GROUP = "com.github.example:hetqrcodelib:1.0.2-SNAPSHOT";
    public static final String LIB_NAME = "hetqrcodelib";
}
