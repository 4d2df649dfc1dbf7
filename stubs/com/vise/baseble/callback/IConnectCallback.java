// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): the
// outcome of ViseBle.connect / connectByMac / connectByName.
package com.vise.baseble.callback;

import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;

public interface IConnectCallback {
    /** Connected and services discovered. */
    void onConnectSuccess(DeviceMirror deviceMirror);

    /** Not connected after all retries, or the link dropped with an error status. */
    void onConnectFailure(BleException exception);

    /** The link closed normally; isActive is true when this side asked for it. */
    void onDisconnect(boolean isActive);
}
