/*
 * Holds the request paths for the verification-code and third-party login calls, each built once
 * from a leading slash and a HetLoginSDKRequestURL prefix.
 */
package com.calsalio.hetloginbizsdk.api;

import com.calsalio.hetloginbizsdk.constant.HetLoginSDKRequestURL;

public class LoginConst {

    public static class PATH{
        public static String GETVERICODE=  "/" + HetLoginSDKRequestURL.httpAccountPrefix+"/account/getVeriCode";
        public static String CHECKVERICODE=  "/" + HetLoginSDKRequestURL.httpAccountPrefix+"/account/checkVeriCode";
        public static String LOGIN=  "/" + HetLoginSDKRequestURL.httpUserPrefix+"/user/third/login";

    }

}
