/*
 * Response holder carrying an integer result code and a single string payload, both printed by
 * toString.
 */
package com.meltezo.common.api.response;

public class SetConfigDataBean {

    public int code;
    public String data;

    @Override
    public String toString() {
        return "ConfigDataBean{" +
                "code=" + code +
                ", data='" + data + '\'' +
                '}';
    }


}
