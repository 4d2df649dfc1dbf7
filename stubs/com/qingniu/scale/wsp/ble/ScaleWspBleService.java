// Stands in for the scale SDK's internals (com.qingniu.scale.wsp.ble; no registry serves them): the
// link to a WSP dual-mode (Bluetooth and WiFi) scale over ScaleGattSession: user sync, slot deletion,
// WiFi setup and firmware upgrade are sent once the link is ready.
package com.qingniu.scale.wsp.ble;

import android.content.Context;

import com.qingniu.scale.measure.ble.ScaleGattSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

public final class ScaleWspBleService {
    private static ScaleGattSession session;

    private ScaleWspBleService() {
    }

    public static void start(Context context, BleScale scale, BleUser user) {
        ScaleGattSession next = new ScaleGattSession(context, scale, user);
        ScaleGattSession previous;
        synchronized (ScaleWspBleService.class) {
            previous = session;
            session = next;
        }
        if (previous != null) {
            previous.disconnect();
        }
        next.connect();
    }

    public static void stop(Context context) {
        ScaleGattSession previous;
        synchronized (ScaleWspBleService.class) {
            previous = session;
            session = null;
        }
        if (previous != null) {
            previous.disconnect();
        }
    }

    /**
     * Asks the connected scale to delete the user slots. False when no WSP scale is ready or the
     * list is empty.
     */
    public static boolean deleteUser(Context context, List<Integer> userIndexes) {
        if (userIndexes == null || userIndexes.isEmpty()) {
            return false;
        }
        ScaleGattSession current = current();
        return current != null && current.write(ScaleGattSession.deleteFrame(userIndexes));
    }

    /**
     * Asks the connected scale to return to its factory settings.
     */
    public static boolean reset(Context context) {
        ScaleGattSession current = current();
        return current != null && current.write(new byte[]{ScaleGattSession.CMD_RESET});
    }

    static synchronized ScaleGattSession current() {
        return session;
    }
}
