/*
 * Serializable pair of a numeric result code and its message text.
 */
package cn.tortanex.sdk.blev5x.protocol;

import java.io.Serializable;

/**
 * Status block of a platform response.
 */
public class ResultStatus implements Serializable {

    private int code;

    private String msg;
}
