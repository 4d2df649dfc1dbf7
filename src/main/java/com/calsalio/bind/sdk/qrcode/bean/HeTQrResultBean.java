/*
 * Carries a decode result back to the caller. data is typed as Object, so a reader checks command
 * before casting it. Neither constructor sets qrCode, so it stays null until setQrCode is called.
 */
package com.calsalio.bind.sdk.qrcode.bean;

import java.io.Serializable;

/**
 * <p>描述：二维码解析结果</p>
 * command tells which format matched (HeTQrDecoder.QR_OLD, QR_NEW, QR_BAR or QR_THR), data holds
 * what was decoded from it (a DevProductBean, a QrCodeBean or the bar code text) and qrCode the
 * scanned text itself.
 */
public class HeTQrResultBean implements Serializable {
    private int command;
    private Object data;
    private String qrCode;

    public HeTQrResultBean() {
    }

    public HeTQrResultBean(int command, Object data) {
        this.command = command;
        this.data = data;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    @Override
    public String toString() {
        return "HeTQrResultBean{" +
                "command=" + command +
                ", data=" + data +
                ", qrCode='" + qrCode + '\'' +
                '}';
    }
}
