/*
 * Response holder that carries only an integer result code.
 */
package com.meltezo.common.api.response;

public class GetConfigDataBean {
    public int code;

}
