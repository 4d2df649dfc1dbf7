package com.calsalio.bluetoothbase.callback.parser;

/**
 * <p>描述：协议解析</p>
 * 把设备上报的字节解析成指令对象，或把指令对象编码成要发送的字节
 *
 * @param <T> 指令对象类型
 */
public interface Parser<T> {

    /**
     * 解析收到的数据（可能是分包中的一包）
     *
     * @return 解析出的指令，数据不完整或无效时为 null
     */
    T parse(byte[] data);

    /**
     * 编码要发送的指令
     */
    byte[] encode(T t);
}
