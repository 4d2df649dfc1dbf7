package com.calsalio.bluetoothbase.callback.parser;

/**
 * <p>描述：数据加解密</p>
 */
public interface Crypt {

    /**
     * 加密一帧数据
     *
     * @param data 明文帧
     * @return 加密后的帧
     */
    byte[] encrypt(byte[] data);

    /**
     * 原地解密一帧数据
     *
     * @param data 密文帧，解密结果写回该数组
     */
    void decode(byte[] data);
}
