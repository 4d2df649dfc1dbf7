package com.calsalio.h5.sdk.yunmi;

/**
 * <p>描述：第三方授权平台的ACCESSTOKEN回调</p>
 */
public interface OnYunmiToken {

    /**
     * @param token 授权token；产品不需要第三方授权时为null
     */
    void onToken(String token);
}
