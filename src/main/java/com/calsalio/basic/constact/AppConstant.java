package com.calsalio.basic.constact;

/**
 * <p>描述：应用级公共常量</p>
 * The app id and secret are set by the application (AppDelegate.setAppId/setAppSecret) before the
 * first request; they stay null until then. HetParamsMerge sends APPID as "appId" and appends
 * APP_SECRET to every signature.
 */
public class AppConstant {

    /**
     * 应用appId
     */
    public static String APPID = null;

    /**
     * 应用appSecret
     */
    public static String APP_SECRET = null;

    /**
     * 当前云端环境：0，正式；1，预发；2，测试。
     */
    public static int hostType = 0;
}
