package com.meltezo.ble.base.callback;

/**
 * 蓝牙指令发送对象
 * <p>
 * Marks the per-device command sender a manager holds in sendCmd; each device adds the commands it
 * understands.
 */
public interface IBleSendCmd {
}
