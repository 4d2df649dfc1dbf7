/*
 * Has one method, which returns the bytes of a single frame.
 */
package com.calsalio.bluetoothoperate.listener;

/**
 * Builds one complete frame, ready to be written to the device.
 */
public interface IHetCmdAssemble {

    byte[] assembleCommand();
}
