/*
 * Generic response envelope: a status of 200 means success, T types the payload, and total and
 * count sit beside the data.
 */
package com.meltezo.common.api;

public class BaseApiResult<T>{

    /** 服务器端的执行结果，200 表示获取数据成功 */
    public Integer status;
    public String message;
    public Integer total;
    public Integer count;
    public T data;

    /** 请求是否成功 */
    public boolean isSuccess() {
        // The null check comes first because comparing a null Integer with 200 would unbox it and
        // throw.
        return status != null && status == 200;
    }

    public int getTotal() {
        // An absent total reads as 0.
        return total == null ? 0 : total;
    }

    @Override
    public String toString() {
        return "BaseApiResult{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", total=" + total +
                ", count=" + count +
                ", data=" + data +
                '}';
    }
}
