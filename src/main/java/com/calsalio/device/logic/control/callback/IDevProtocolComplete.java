/*
 * Interface a page implements to show a device's default config and run JSON as soon as its
 * protocol has loaded.
 */
package com.calsalio.device.logic.control.callback;

/**
 * Told when a device's protocol has loaded, with the default config and run JSON it describes (or
 * the control protocol of a physical model), so a page can show them before live data arrives.
 */
public interface IDevProtocolComplete {

    void onDevConfigProtocolComplete(String configJson);

    void onDevRunProtocolComplete(String runJson);
}
