package com.calsalio.bind.sdk.qrcode.callback;

/**
 * <p>描述：二维码拦截</p>
 */
public interface OnQrCodeInterceptor {
    /**
     * @return true when the code was handled here and the SDK must not decode it
     */
    boolean onQrCode(String qrCode);
}
