/*
 * Produces the string handed to H5: Gson JSON when H5Variable.jsonToJsonString is on, otherwise
 * toString(); null gives null.
 */
package com.calsalio.h5.sdk.utils;

import com.calsalio.basic.utils.GsonUtil;

public class H5JsonUtil {

    public static  String json(Object jsonObject){
        if (jsonObject ==null)
            return null;
        return  (H5Variable.jsonToJsonString? GsonUtil.getInstance().toJson(jsonObject):jsonObject).toString();

    }
}
