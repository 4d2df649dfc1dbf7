/*
 * Carries a pre-pay order request from the caller to H5PayActivity inside an intent, which is why
 * it is Serializable. Callers fill it through Builder. build() copies the plain fields across and
 * turns the success and fail dialog settings into JSON text stored as successSence and failSence.
 * The bean has getters only, so its values are fixed once built.
 */
package com.calsalio.h5.sdk.ui.pay;

import com.calsalio.basic.utils.GsonUtil;

import java.io.Serializable;

/**
 * @explain 预支付下单实体类
 */

public class PrePayOrderReqBean implements Serializable {


    /**
     * Sent to the server as accountId and included in the pay signature, like every field of this
     * bean.
     */
    private String accountId;
    /**
     * 订单id
     */
    private String outOrderId;

    /**
     * 订单总费用
     */
    private String totalFee;

    /**
     * 物品名称
     */
    private String body;


    /**
     * 支付失败跳转
     */
    private String failSence;

    /**
     * Sent as the appId form field and signed.
     */
    private String appId;

    /**
     * Sent as appUrlScheme and signed.
     */
    private String appUrlScheme;

    /**
     * 支付成功跳转
     */
    private String successSence;

    /**
     * H5PayActivity rejects the request when this or any other getter returns null.
     */
    public String getAccountId() {
        return accountId;
    }


    public String getOutOrderId() {
        return outOrderId;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public String getBody() {
        return body;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppUrlScheme() {
        return appUrlScheme;
    }

    public String getFailSence() {
        return failSence;
    }

    public String getSuccessSence() {
        return successSence;
    }

    /**
     * Its setters return the builder so calls can be chained. Fields left unset stay null and are
     * copied as null, which H5PayActivity then rejects.
     */
    public static class Builder {

        private String accountId;
        /**
         * 订单id
         */
        private String outOrderId;

        /**
         * 订单总费用
         */
        private String totalFee;

        /**
         * 物品名称
         */
        private String body;


        /**
         * Left null unless setAppId is called.
         */
        private String appId;

        private String appUrlScheme;


        /**
         * 支付成功后弹出的框设置
         */
        private H5InfoBean successInfo;

        /**
         * 支付失败后弹出的框设置
         */
        private H5InfoBean failInfo;


        /**
         * Each setter only stores its value; nothing is checked until H5PayActivity reads the
         * built bean.
         */
        public Builder setAccountId(String id){
            accountId=id;
            return this;
        }

        public Builder setOutOrderId(String id){
            outOrderId=id;
            return this;
        }

        public Builder setTotalFee(String fee){
            totalFee=fee;
            return this;
        }

        public Builder setBody(String text){
            body=text;
            return this;
        }


        public Builder setAppId(String id){
            appId=id;
            return this;
        }

        public Builder setAppUrlScheme(String text){
            appUrlScheme=text;
            return this;
        }

        /**
         * The dialog settings are not stored on the bean as objects. applyConfig turns them into
         * successSence JSON.
         */
        public Builder setSuccessInfo(H5InfoBean info){
            successInfo=info;
            return this;
        }

        public Builder setFailInfo(H5InfoBean info){
            failInfo=info;
            return this;
        }


        /**
         * Package-private, and writes the bean's private fields directly, which is allowed because
         * Builder is nested in the bean. successSence and failSence are always built from a new
         * H5SenceBean, even when successInfo or failInfo was never set.
         */
        void applyConfig(final PrePayOrderReqBean config) {
            config.accountId = accountId;
            config.outOrderId = outOrderId;
            config.totalFee = totalFee;
            config.body = body;
            config.appId = appId;
            config.appUrlScheme = appUrlScheme;
            config.successSence= GsonUtil.getInstance().toJson(new H5SenceBean(successInfo));
            config.failSence=GsonUtil.getInstance().toJson(new H5SenceBean(failInfo));
        }


        /**
         * Each call returns a new bean, so a builder can be reused and earlier beans are not
         * changed.
         */
        public PrePayOrderReqBean build() {
            final PrePayOrderReqBean config = new PrePayOrderReqBean();
            applyConfig(config);
            return config;
        }

    }

}
