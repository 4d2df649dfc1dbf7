package com.calsalio.device.logic.control.callback;

/**
 * Converts between a Bluetooth device's command payloads and JSON, for devices without an XML
 * protocol or physical model.
 */
public interface IDataConverter {

    /**
     * @return the bytes to write for a control JSON
     */
    byte[] convertToBytes(String json);

    /**
     * @param cmd  command word of the reply
     * @param data raw reply payload
     * @return the reply as JSON
     */
    String convertToJson(int cmd, byte[] data);
}
