/*
 * Serializable wrapper around one H5InfoBean, set only in the constructor and with no accessor.
 */
package com.calsalio.h5.sdk.ui.pay;

import java.io.Serializable;

/**
 * @explain 支付结果场景：支付成功或失败后支付页的处理，以json（successSence/failSence）随预支付订单提交
 */
public class H5SenceBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 提示框设置，为空时不弹框
     */
    private H5InfoBean info;

    public H5SenceBean(H5InfoBean info) {
        this.info = info;
    }
}
