/*
 * Base class for a listener waiting on one Bluetooth command; the manager holds it until the
 * matching reply arrives or the send fails.
 */
package com.calsalio.device.logic.control.callback;

/**
 * Listener of one Bluetooth command. BluetoothDeviceStateManager stores the command word here
 * when the command is sent and matches the device's reply against it (exactly, or 0xA000 apart).
 */
public abstract class SendListener {

    /**
     * The command word this listener waits for; it stays 0 until setCmd is called when the command
     * is sent.
     */
    private int cmd;

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    /**
     * @param cmd    the command word this listener waits for
     * @param object the reply's raw bytes
     */
    public abstract void onSendSuccess(int cmd, Object object);

    /**
     * @param cmd    the command word this listener waits for
     * @param object the command that failed
     */
    public abstract void onSendFailed(int cmd, Object object, Throwable throwable);
}
