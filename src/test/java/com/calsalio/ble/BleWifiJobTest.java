/*
 * Runs the BLE to Wi-Fi bind of product 1006 against a simulated bridge that joins the router and
 * reports to the local cloud. A second beacon of another type advertises alongside it and must not
 * be found. The scan result feeds sdk.bind, and the assertions then read what the bridge heard
 * over GATT and what the cloud received.
 */
package com.calsalio.ble;

import static org.junit.Assert.assertEquals;
import static testsupport.BindSession.ROUTER;
import static testsupport.BindSession.ROUTER_PASSWORD;
import static testsupport.BindSession.until;
import static testsupport.BleBindDevice.hetRecord;

import android.app.Activity;

import cloud.CloudServer;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.module.bean.ModuleBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.BindEvents;
import testsupport.BindSession;
import testsupport.BleBindDevice;

/**
 * D5 BLE -> Wi-Fi (64): the scan picks the module by its HeT manufacturer data and name, the bind
 * connects over GATT, subscribes, writes the 0x0090 frame with the bind code and the router in
 * 20-byte pieces, takes the MAC from the 0xA090 answer and registers the device with the bind
 * code once it has reported in from the router.
 */
@RunWith(RobolectricTestRunner.class)
public class BleWifiJobTest {
    private static final String MAC = "AC:CF:23:00:00:64";
    private IBindSDK<ModuleBean, ?> sdk;

    @After
    public void release() {
        if (sdk != null) {
            sdk.release();
        }
        // Clears the Bluetooth singleton even when the SDK was never created, so the simulated
        // devices do not reach the next test.
        ViseBluetooth.getInstance().clear();
    }

    @Test
    public void moduleGetsTheRouterOverGattInPiecesAndIsRegisteredWithTheBindCode() throws Exception {
        CloudServer cloud = BindSession.start();
        BleBindDevice lamp = BleBindDevice.wifiBridge(MAC, "HET_003001", hetRecord(65535, 1, 48, 1, MAC),
                ROUTER, ROUTER_PASSWORD, cloud.getAddress()).advertise();
        BleBindDevice.beacon("AC:CF:23:00:00:65", "HET_003101", hetRecord(65535, 1, 49, 1, "AC:CF:23:00:00:65")).advertise();
        sdk = BindSession.sdk();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BindEvents scan = new BindEvents();
        sdk.scan(activity, BindSession.moduleFor(BindSession.product(1006), ROUTER, ROUTER_PASSWORD), scan);
        until(() -> !scan.found.isEmpty());
        ModuleBean found = (ModuleBean) scan.found.get(0);
        assertEquals("ACCF23000064", found.getDevMacAddr());

        BindEvents bind = new BindEvents();
        sdk.bind(found, bind);
        until(() -> bind.bound != null);
        // Checked after the bind, so no late scan result for the type 49 beacon can have been
        // added while binding.
        assertEquals(1, scan.found.size());
        assertEquals(ROUTER_PASSWORD, lamp.heardPassword);
        // Two writes, the first exactly 20 bytes long: the 0x0090 frame is longer than one piece
        // and is split.
        assertEquals(2, lamp.peer.written.size());
        assertEquals(20, lamp.peer.written.get(0).length);
        // The bind code sent to the cloud must be the one the bridge received over GATT.
        assertEquals(lamp.bindCode, cloud.requestsTo("/device/bind").get(0).params.get("bindCode"));
        assertEquals("ACCF23000064", ((DeviceBean<?, ?>) bind.bound).getMacAddress());
        assertEquals(200, lamp.reported);
    }
}
