// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): the
// client of the SDK maker's licence and device-registration server. The stand-in server refuses every
// request: each call throws, so an online licence check or a device registration always fails and
// the SDK falls back to its own failure codes. No key or address is held here.
package sdk.internal.core.util;

import java.io.IOException;

public final class RemoteFileClient {
    private RemoteFileClient() {
    }

    /**
     * Asks the licence server for the configuration file of the app id. Always refused.
     */
    public static String request(String appId) throws IOException {
        throw new IOException("licence server refused the request for app id " + appId);
    }

    /**
     * Registers a dual-mode scale with the server. Always refused.
     */
    public static void register(String appId, String mac, String modelId) throws IOException {
        throw new IOException("licence server refused to register " + mac + " (" + modelId + ")");
    }
}
