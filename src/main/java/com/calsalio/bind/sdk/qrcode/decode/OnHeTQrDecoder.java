/*
 * Generic text-to-result decoder; each format supplies its own result type T.
 */
package com.calsalio.bind.sdk.qrcode.decode;

/**
 * <p>描述：二维码解码器</p>
 *
 * @param <T> the decoded result; null when the text is in none of the decoder's formats
 */
public interface OnHeTQrDecoder<T> {
    T onDecode(String qrcode);
}
