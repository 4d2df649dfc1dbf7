// Stands in for the csleep BLE library's command listener (com.csleep.library.ble.csleep.common
// .ICmdStateListener; no registry serves the library). CSleepBleHelper tells it, on the main thread,
// how one command went: the reply's head, progress of a long reply, then the payload or an error.
package com.csleep.library.ble.csleep.common;

public abstract class ICmdStateListener {

    /** The head of the reply arrived (before its payload is complete). */
    public void onGetCmdHead(ProtocolHead head) {
    }

    /** @param progress share of the reply received so far, in percent */
    public void onDataProgress(int progress) {
    }

    /** The whole reply arrived; bytes is its payload (empty when the reply has none). */
    public abstract void onComplete(byte[] bytes);

    /** The command failed; the codes are CSleepBleHelper's. */
    public abstract void onError(int errorCode, String errorMsg);
}
