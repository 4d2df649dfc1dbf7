/*
 * Global switches changed at runtime; jsonToJsonString decides how H5JsonUtil.json builds its
 * string.
 */
package com.calsalio.h5.sdk.utils;

public class H5Variable {


    //h5下载是否带userId
    public static  boolean testForH5DownWithUserId = true;




    //jsonToString 设置开关
    //true: 开启转译，
    //false: 关闭转译
    public static  boolean jsonToJsonString = true;



}
