/*
 * Holds the common environment endpoint paths, each built from the HTTP version when the class
 * loads.
 */
package com.calsalio.hetloginbizsdk.constant;

import com.calsalio.basic.AppDelegate;

public class UrlPath {

    //公共模块
    public static String appJsonFile = "/" + AppDelegate.getHttpVersion() + "/app/env/appAreaJsonFile/get/appJsonFile";
    public static String location = "/" + AppDelegate.getHttpVersion() + "/app/env/location";

}
