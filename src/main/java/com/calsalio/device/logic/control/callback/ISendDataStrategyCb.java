/*
 * Callback interface used to send each packet that the send strategy lets through.
 */
package com.calsalio.device.logic.control.callback;

/**
 * Receives each packet that DeviceSendDataStrategy lets through, to send it now.
 *
 * @param <T> packet type, SendPacketData in the delegates
 */
public interface ISendDataStrategyCb<T> {

    void filterData(T data);
}
