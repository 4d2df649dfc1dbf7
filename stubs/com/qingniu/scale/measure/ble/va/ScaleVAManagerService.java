// Stands in for the scale SDK's internals (com.qingniu.scale.measure.ble.va; no registry serves
// them): the link to a VA user-management scale and the commands sent over it. QNBleApi starts it
// only once its licence check has passed, which never happens here, so the stand-in links nothing
// and every command answers false (no scale linked).
package com.qingniu.scale.measure.ble.va;

import android.content.Context;

import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleUser;

import java.util.List;

public class ScaleVAManagerService {
    private static final ScaleVAManagerService INSTANCE = new ScaleVAManagerService();

    private ScaleVAManagerService() {
    }

    public static ScaleVAManagerService getInstance(Context context) {
        return INSTANCE;
    }

    public void startConnect(Context context, BleScale scale, BleUser user) {
    }

    public void stopConnect() {
    }

    public boolean deleteUser(List<Integer> userIndexes) {
        return false;
    }

    public boolean switchUser(BleUser user) {
        return false;
    }

    public boolean setFatMeasurementSwitch(boolean measureBodyFat, boolean resultMeasureFat) {
        return false;
    }

    public boolean identifyWeight(double weight) {
        return false;
    }
}
