package com.calsalio.xml.protocol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final String LIB_NAME = "hetxmlprotocolsdk";

    public static final String LIB_VERSION = "1.0.4-SNAPSHOT";

    public static final String LIB_GROUP = "com.github.szhittech:hetxmlprotocolsdk:1.0.4-SNAPSHOT";

    /**
     * 打包时间.
     */
    public static final String BUILDTIME = "2021-12-22 13:30:22";

    public static final boolean DEBUG = false;
    @Deprecated
    public static final String APPLICATION_ID = "com.calsalio.xml.protocol";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "2.0";
    public static final String LIBRARY_PACKAGE_NAME = "com.calsalio.xml.protocol";
}
