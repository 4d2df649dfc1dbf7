/*
 * Carries a failure code and message, built once in the constructor and serialized for H5. It has
 * no getters.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 返回给H5的失败结果，如 {"code":-2,"msg":"文件路径为空"}
 */
public class CallBackFailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String msg;

    public CallBackFailBean(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
