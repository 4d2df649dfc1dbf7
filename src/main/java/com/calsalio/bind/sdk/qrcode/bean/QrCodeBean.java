/*
 * Read-only after deserialisation: only getters exist, so the fields come from the JSON keys a, m
 * and i by name. A code without "a" leaves the product id at 0, and a missing m or i stays null.
 */
package com.calsalio.bind.sdk.qrcode.bean;

import java.io.Serializable;

/**
 * <p>描述：新版二维码内容</p>
 * The JSON in the "param" query of a new-format code, with one-letter keys to keep the code
 * small, e.g. {"a":1234,"m":"ACCF23000001","i":"860000000000001"}: a is the product id, m the
 * device MAC and i the IMEI.
 */
public class QrCodeBean implements Serializable {
    private int a;
    private String m;
    private String i;

    public int getA() {
        return a;
    }

    public String getM() {
        return m;
    }

    public String getI() {
        return i;
    }

    @Override
    public String toString() {
        return "QrCodeBean{" +
                "a=" + a +
                ", m='" + m + '\'' +
                ", i='" + i + '\'' +
                '}';
    }
}
