package com.qn.device.listener;

/**
 * Supplied by an app that talks to the scale over its own Bluetooth stack, when it builds a
 * {@link com.qn.device.out.QNBleProtocolHandler}.
 */
public interface QNBleProtocolDelegate {
}
