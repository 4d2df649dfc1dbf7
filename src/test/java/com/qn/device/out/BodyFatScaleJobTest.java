/*
 * Opens the device page for the body-fat scale 12349 while a scale peer advertises nearby. The
 * test follows QNBleApi.checkStatus until the SDK has reported a missing file and then refused as
 * not initialised. It then checks that the product's manager is a YolandaBleManager and that no
 * link or LE scan was ever made.
 */
package com.qn.device.out;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BlePeer.until;

import android.bluetooth.BluetoothAdapter;

import cloud.ClinkRoutes;
import cloud.CloudServer;

import com.meltezo.ClinkPage;
import com.meltezo.ClinkSession;
import com.meltezo.common.ble.ui.H5ComBleNon3AControlActivity;
import com.meltezo.common.manager.BindProductManager;
import com.meltezo.yolanda.YolandaBleManager;
import com.meltezo.yolanda.YolandaProductConfigImpl;
import com.qn.device.constant.CheckStatus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.BlePeer;

/**
 * E5: the body-fat scale 12349 (YolandaProductConfigImpl, registered by the app) on its device
 * page. The page's manager starts the scale SDK through YolandaDelegate, which hands QNBleApi the
 * licence file path; no licence file is there, so the SDK stops at its check with its own code
 * (the file is missing, 1005), and the connect the page asks for next is refused as "not
 * initialised" (1001) before any scan: the scale beside the phone is never linked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClinkPage.class)
public class BodyFatScaleJobTest {
    /**
     * Kept so tearDown can close the page even when an assertion fails; ClinkPage is reset after
     * it.
     */
    private ActivityController<H5ComBleNon3AControlActivity> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        ClinkPage.reset();
    }

    @Test
    public void scaleSdkStopsAtItsLicenceCheck() throws Exception {
        CloudServer cloud = ClinkSession.start("e5nurse");
        String deviceId = ClinkRoutes.bind(cloud, "e5nurse", 12349, "C8:FD:19:12:34:90");
        BlePeer scale = ClinkSession.peer("C8:FD:19:12:34:90", "QN-Scale", "0000ffe0-0000-1000-8000-00805f9b34fb",
                "0000ffe1-0000-1000-8000-00805f9b34fb", false, "0000ffe3-0000-1000-8000-00805f9b34fb");
        scale.advertise();
        ClinkSession.advertiseLe(scale);
        List<CheckStatus> seen = new CopyOnWriteArrayList<>();

        page = ClinkSession.openPage(ClinkSession.device(cloud, deviceId));
        // Each round adds the current check status only when it differs from the last one added,
        // so seen holds the order of status changes.
        until(() -> {
            CheckStatus now = QNBleApi.checkStatus;
            if (seen.isEmpty() || seen.get(seen.size() - 1) != now) {
                seen.add(now);
            }
            // The wait ends once the file error has been seen, the device identifier has been
            // requested from the cloud, and the status now reads not-initialised.
            return seen.contains(CheckStatus.ERROR_FIRST_DATA_FILE_URI)
                    && !cloud.requestsTo("/device/getDeviceIdentifer").isEmpty()
                    && now == CheckStatus.ERROR_NOT_INIT_SDK;
        });

        // The file error must come before the last not-initialised status.
        assertTrue(seen.toString(), seen.indexOf(CheckStatus.ERROR_FIRST_DATA_FILE_URI) < seen.lastIndexOf(CheckStatus.ERROR_NOT_INIT_SDK));
        YolandaProductConfigImpl product = BindProductManager.getInstance().getProduct(12349);
        assertTrue(product.getBleManager() instanceof YolandaBleManager);
        // The scale was never linked, and no LE scan callback is registered.
        assertTrue(scale.links.isEmpty());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
