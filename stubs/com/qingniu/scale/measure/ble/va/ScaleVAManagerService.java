// Stands in for the scale SDK's internals (com.qingniu.scale.measure.ble.va; no registry serves them):
// the link to a VA user-management scale over ScaleGattSession, with the commands the app can send
// while it is connected.
package com.qingniu.scale.measure.ble.va;

import android.content.Context;

import com.qingniu.scale.measure.ble.ScaleGattSession;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

public class ScaleVAManagerService {
    private static ScaleVAManagerService instance;

    private ScaleGattSession session;

    private ScaleVAManagerService() {
    }

    public static synchronized ScaleVAManagerService getInstance(Context context) {
        if (instance == null) {
            instance = new ScaleVAManagerService();
        }
        return instance;
    }

    public void startConnect(Context context, BleScale scale, BleUser user) {
        ScaleGattSession next = new ScaleGattSession(context, scale, user);
        ScaleGattSession previous;
        synchronized (this) {
            previous = session;
            session = next;
        }
        if (previous != null) {
            previous.disconnect();
        }
        next.connect();
    }

    public void stopConnect() {
        ScaleGattSession previous;
        synchronized (this) {
            previous = session;
            session = null;
        }
        if (previous != null) {
            previous.disconnect();
        }
    }

    /**
     * Asks the scale to delete the user slots. False when no VA scale is ready or the list is
     * empty.
     */
    public boolean deleteUser(List<Integer> userIndexes) {
        if (userIndexes == null || userIndexes.isEmpty()) {
            return false;
        }
        return write(ScaleGattSession.deleteFrame(userIndexes));
    }

    /**
     * Makes the given user the one the scale measures for.
     */
    public boolean switchUser(BleUser user) {
        if (user == null) {
            return false;
        }
        return write(ScaleGattSession.userFrame(ScaleGattSession.CMD_SWITCH_USER, user));
    }

    public boolean setFatMeasurementSwitch(boolean measureBodyFat, boolean resultMeasureFat) {
        return write(new byte[]{ScaleGattSession.CMD_FAT_SWITCH, (byte) (measureBodyFat ? 1 : 0),
                (byte) (resultMeasureFat ? 1 : 0)});
    }

    /**
     * Sets the weight by which the scale recognises the current user, in kg (0 to 655.35).
     */
    public boolean identifyWeight(double weight) {
        if (weight < 0 || weight > 655.35) {
            return false;
        }
        int value = (int) Math.round(weight * 100);
        return write(new byte[]{ScaleGattSession.CMD_IDENTIFY_WEIGHT, (byte) (value >> 8), (byte) value});
    }

    private boolean write(byte[] frame) {
        ScaleGattSession current;
        synchronized (this) {
            current = session;
        }
        return current != null && current.write(frame);
    }
}
