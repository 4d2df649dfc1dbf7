/*
 * Unlike OnHeTQrDecoder, its result is fixed to QrCodeBean, the JSON payload of a new-format code.
 */
package com.calsalio.bind.sdk.qrcode.decode;

import com.calsalio.bind.sdk.qrcode.bean.QrCodeBean;

/**
 * <p>描述：第三方二维码解码器</p>
 * Set on QrCodeSDK to turn a new-format code into the device it describes; null when the code is
 * not one of its own.
 */
public interface OnQrDecoder {
    QrCodeBean onDecode(String result);
}
