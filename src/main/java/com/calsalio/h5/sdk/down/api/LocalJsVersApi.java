/*
 * Names the local version file jsversion.json; read returns null and write returns false for any
 * input, touching no file.
 */
package com.calsalio.h5.sdk.down.api;

import com.calsalio.h5.sdk.bean.JsVersionBean;

public class LocalJsVersApi {

    public static final String LOCAL_JSON_NAME = "jsversion.json";

    public static JsVersionBean read(String srcPath) {
        return null;
    }

    public static boolean write(String srcPath, JsVersionBean jsVersionBean) {
        return false;
    }

}
