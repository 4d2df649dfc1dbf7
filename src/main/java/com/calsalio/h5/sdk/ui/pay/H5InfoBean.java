/*
 * Serializable pair of title and content, fixed at construction with no setters or getters; the
 * constructor accepts null for either.
 */
package com.calsalio.h5.sdk.ui.pay;

import java.io.Serializable;

/**
 * @explain 支付完成后支付页弹出的提示框设置
 */
public class H5InfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 提示框标题
     */
    private String title;

    /**
     * 提示框内容
     */
    private String content;

    public H5InfoBean(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
