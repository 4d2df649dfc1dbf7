// Stands in for the scale SDK's internals (com.qingniu.qnble.scanner; no registry serves them): the
// scan behind QNBleApi.startBleDeviceDiscovery. QNBleApi starts it only once its licence check has
// passed, which never happens here, so the stand-in scans nothing.
package com.qingniu.qnble.scanner;

import android.content.Context;

public final class BleScanService {
    private BleScanService() {
    }

    public static void startScan(Context context, String scanId) {
    }

    public static void startScan(Context context, String scanId, boolean notCheckGps) {
    }
}
