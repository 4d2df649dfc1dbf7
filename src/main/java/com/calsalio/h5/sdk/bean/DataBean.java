/*
 * Generic holder pairing a payload of any type with its type code, both set through plain setters.
 */
package com.calsalio.h5.sdk.bean;

/**
 * 推送给H5的数据：type 0控制数据，1运行数据，2故障数据，3配置数据
 */
public class DataBean<T> {

    private T data;
    private int type;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
