/*
 * Callback for turning a scanned code into a product. onPreExecute and onCompleteExecute bracket
 * the cloud lookup, with onDecode or onException reporting its outcome in between.
 */
package com.calsalio.bind.sdk.qrcode.callback;

import com.calsalio.bind.bean.device.DevProductBean;

/**
 * <p>描述：二维码解析回调</p>
 */
public interface OnQrCodeDecodeListener {
    /**
     * A cloud lookup for the code starts.
     */
    void onPreExecute();

    /**
     * @param state 0 old-format code, 1 MAC or IMEI device, 2 regular product
     * @param data  the product the code stands for
     */
    void onDecode(int state, DevProductBean data);

    void onException(Throwable throwable);

    /**
     * The cloud lookup ended.
     */
    void onCompleteExecute();
}
