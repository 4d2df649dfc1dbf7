/*
 * Plain Gson-filled holder for the cloud envelope. HeTHttpApi returns it whole, nonzero codes
 * included, when this type is requested, so the caller checks isOk() or getCode() itself.
 */
package com.calsalio.basic.model;

import java.io.Serializable;

/**
 * <p>描述：接口返回的公共外层结构</p>
 * Every cloud reply has the form {"code":0,"msg":"...","data":...}. Code 0 means success; any
 * other code is the server's error code and msg its text.
 */
public class ApiResult<T> implements Serializable {

    /**
     * Stays 0 when the reply has no code key, so isOk() is then true.
     */
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * True when the server answered with code 0.
     */
    public boolean isOk() {
        return code == 0;
    }

    @Override
    public String toString() {
        return "ApiResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
