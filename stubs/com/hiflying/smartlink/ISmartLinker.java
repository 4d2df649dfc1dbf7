// Stands in for the Hiflying SmartLink library (com.hiflying.smartlink, no registry serves it):
// the linker interface the app calls, with only the members the app uses.
package com.hiflying.smartlink;

import android.content.Context;

/**
 * Sends a router's SSID and password to Hiflying Wi-Fi modules listening in SmartLink mode and
 * reports the module that answers.
 */
public interface ISmartLinker {

    /**
     * Listener for the current and later runs; null removes it.
     */
    void setOnSmartLinkListener(OnSmartLinkListener listener);

    /**
     * Starts sending the password (and the first SSID) until a module answers, stop() is called or
     * the run times out. A run already going is stopped first.
     *
     * @throws Exception when the phone is not on a Wi-Fi network or a socket cannot be opened
     */
    void start(Context context, String password, String... ssids) throws Exception;

    /**
     * Stops the current run; no callback follows.
     */
    void stop();

    boolean isSmartLinking();
}
