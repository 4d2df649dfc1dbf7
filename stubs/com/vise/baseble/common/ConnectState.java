// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): the
// connection state of a DeviceMirror.
package com.vise.baseble.common;

public enum ConnectState {
    CONNECT_INIT,
    CONNECT_PROCESS,
    CONNECT_SUCCESS,
    CONNECT_FAILURE,
    CONNECT_TIMEOUT,
    CONNECT_DISCONNECT
}
