// Stands in for the Hiflying SmartLink library (com.hiflying.smartlink, no registry serves it):
// the callbacks of a SmartLink run, called on the main thread.
package com.hiflying.smartlink;

public interface OnSmartLinkListener {

    /**
     * A module answered with its address.
     */
    void onLinked(SmartLinkedModule module);

    /**
     * The run ended after a module answered.
     */
    void onCompleted();

    /**
     * The run ended without an answer.
     */
    void onTimeOut();
}
