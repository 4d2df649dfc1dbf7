package com.calsalio.h5.sdk.utils;

import com.calsalio.basic.AppDelegate;

/**
 * Requests of the H5 package versions.
 */
public class H5VersionUtil {

    /**
     * Latest version of an app package: the common H5 package (appType 6) or the virtual device
     * package (appType 5), looked up by app sign.
     */
    public static final String H5_GET_PATH = "/" + AppDelegate.getHttpVersion() + "/app/cms/app/upgrade/get";

    /**
     * Latest H5 plug-in of a device product, compared with the client's current version.
     */
    public static final String H5_GETLATEST_PATH = "/" + AppDelegate.getHttpVersion() + "/app/cms/app/upgrade/getLatestVersion";

    /**
     * Version of the JS bridge this SDK speaks (the one getAPPJSBridgeVersion reports), sent as
     * "version" so the server hands out plug-ins built for it.
     */
    public static final String HTTPVERSION = "2.0.0";
}
