package com.calsalio.device.logic.control.callback;

/**
 * Converts between a Wi-Fi device's raw LAN packet bodies and JSON, for devices without an XML
 * protocol. When a delegate has one, it replaces the protocol in both directions.
 */
public interface IDataConver {

    /**
     * @return the JSON of a config (0x01) packet body
     */
    String toConfigJson(byte[] data);

    /**
     * @return the JSON of a run (0x02) packet body
     */
    String toRunJson(byte[] data);

    /**
     * @return the JSON of an error (0x04) packet body
     */
    String toErrorJson(byte[] data);

    /**
     * @return the packet body for a control JSON, or null when it cannot be converted (the send
     * then fails)
     */
    byte[] toConfigBytes(String json);
}
