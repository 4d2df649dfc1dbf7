package com.dev.bind.ui;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    /**
     * DEBUG
     */
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    /**
     * LIBRARY_PACKAGE_NAME
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.dev.bind.ui";
    /**
     * BUILD_TYPE
     */
    public static final String BUILD_TYPE = "release";

    // Fields from build type: release
    /**
     * LIB_GROUP
     */
    public static final String LIB_GROUP = "com.github.szhittech:hetbinduisdkv4:4.0.15.1-SNAPSHOT";
    /**
     * LIB_VERSION
     */
    public static final String LIB_VERSION = "4.0.15.1-SNAPSHOT";
    /**
     * LIB_NAME
     */
    public static final String LIB_NAME = "hetbinduisdkv4";
    /**
     * BUILDTIME
     */
    public static final String BUILDTIME = "2022-04-28 20:29:24";
}
