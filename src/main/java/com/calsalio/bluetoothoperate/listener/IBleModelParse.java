/*
 * Defines the two-way conversion between JSON text and device payload bytes, selected on each call
 * by the data type id.
 */
package com.calsalio.bluetoothoperate.listener;

/**
 * Product protocol: turns the JSON of a request into a payload and a received payload into JSON.
 * The type is one of the data type ids of the device class (DEVICE_BIND, DEVICE_RUN_DATA ...).
 */
public interface IBleModelParse {

    byte[] parseJsonToByte(int type, String json);

    String parseByteToJson(int type, byte[] data);
}
