package com.calsalio.device.logic.control.callback;

/**
 * Result of one control command sent through a control delegate.
 */
public interface ICtrlCallback {

    /**
     * The device (LAN) or the cloud accepted the command.
     */
    void onSucess();

    /**
     * The command was not delivered or was refused.
     */
    void onFailed(Throwable throwable);

    /**
     * The command could not be encoded with the device protocol, so nothing was sent.
     */
    void onProtocolError(Throwable throwable);
}
