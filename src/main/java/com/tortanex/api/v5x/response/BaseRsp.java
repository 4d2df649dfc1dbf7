/*
 * Generic response envelope with a code, a message and a typed payload chosen by each subclass
 * through T.
 */
package com.tortanex.api.v5x.response;

/**
 * all rsp will extend from it.
 */
public class BaseRsp<T> {
    public int code;
    public String msg;
    public T data;

    /**
     * Builds JSON-like text where code is always quoted, a null msg or data prints as bare null,
     * and data otherwise prints its own toString in quotes.
     */
    @Override
    public String toString() {
        return "{" +
                "\"code\":\"" + code + "\"" +
                ", \"msg\":" + (msg == null ? null : "\"" + msg + "\"") +
                ", \"data\":" + (data == null ? null : "\"" + data + "\"") +
                '}';
    }
}
