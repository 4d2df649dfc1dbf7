package com.ralsaren.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    /**
     * APPLICATION_ID
     */
    public static final String APPLICATION_ID = "com.ralsaren.sdk";
    /**
     * BUILD_TYPE
     */
    public static final String BUILD_TYPE = "release";
    /**
     * FLAVOR
     */
    public static final String FLAVOR = "";
    /**
     * DEBUG
     */
    public static final boolean DEBUG =
            Boolean.parseBoolean("false");
    /**
     * VERSION_CODE
     */
    public static final int VERSION_CODE = 2;
    /**
     * VERSION_NAME
     */
    public static final String VERSION_NAME = "2.0";

    // Fields from build type: release
    /**
     * LIB_GROUP
     */
    public static final String LIB_GROUP = "com.github.szhittech:configsdk:0.0.0-SNAPSHOT";
    /**
     * LIB_VERSION
     */
    public static final String LIB_VERSION = "0.0.0-SNAPSHOT";
    /**
     * LIB_NAME
     */
    public static final String LIB_NAME = "configsdk";
    /**
     * TTTTTTTTTTTTTTTTTTTT
     */
    public static final String TTTTTTTTTTTTTTTTTTTT = "TTTTTTTTTTTTT";
    /**
     * BUILDTIME
     */
    public static final String BUILDTIME = "2019-12-09 15:39:33";
}
