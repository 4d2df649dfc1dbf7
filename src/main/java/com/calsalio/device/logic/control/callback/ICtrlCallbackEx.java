/*
 * Adds one result method to ICtrlCallback, so an implementation must still provide onSucess,
 * onFailed and onProtocolError.
 */
package com.calsalio.device.logic.control.callback;

/**
 * A control callback that also wants the device's decoded reply. Bluetooth delegates call
 * onSuccess(String) with the reply JSON instead of onSucess().
 */
public interface ICtrlCallbackEx extends ICtrlCallback {

    void onSuccess(String result);
}
