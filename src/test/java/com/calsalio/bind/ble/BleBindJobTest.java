/*
 * Runs the BLE bind module end to end against simulated advertising devices and a local cloud
 * server. Each test scans for a product's devices, binds the one found, and then inspects both the
 * device the cloud returns and the requests the cloud received. The Before method starts the
 * session and a real Activity for the scan. After releases the SDK and clears the ViseBluetooth
 * singleton so that beacons and links do not leak into the next test.
 */
package com.calsalio.bind.ble;

import static org.junit.Assert.assertEquals;
import static testsupport.BindSession.until;
import static testsupport.BleBindDevice.hetRecord;

import android.app.Activity;

import cloud.CloudServer;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.ble.bean.BelDetailBean;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.module.bean.ModuleBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import testsupport.BindEvents;
import testsupport.BindSession;
import testsupport.BleBindDevice;

/**
 * D5 BLE modules: 1/16/31 find the product's devices by their advertised name, by the product's
 * broadcast rule where it has one, and bind them through the cloud alone (a BLE device is online
 * through the phone); BLE 1.8 (35) connects first, reads the MCU and Bluetooth versions from
 * the device information service and sends them to the cloud with the bind.
 */
@RunWith(RobolectricTestRunner.class)
public class BleBindJobTest {
    private CloudServer cloud;
    private IBindSDK<ModuleBean, ?> sdk;
    private Activity activity;

    @Before
    public void start() throws Exception {
        cloud = BindSession.start();
        sdk = BindSession.sdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void release() {
        sdk.release();
        ViseBluetooth.getInstance().clear();
    }

    /**
     * Starts a scan for the product's module and returns once at least one device was found;
     * events keep arriving afterwards into the returned BindEvents.
     */
    private BindEvents scan(int productId) {
        BindEvents scan = new BindEvents();
        sdk.scan(activity, BindSession.moduleFor(BindSession.product(productId), null, null), scan);
        until(() -> !scan.found.isEmpty());
        return scan;
    }

    @Test
    public void broadcastRuleSelectsTheProductsDevicesWhichBindThroughTheCloud() {
        // The three beacons differ in type and subtype in both name and record; only the 00:16 one
        // is expected to match product 1008.
        BleBindDevice.beacon("C8:FD:19:3A:00:16", "het-t-9-4", hetRecord(65535, 1, 9, 4, "C8:FD:19:3A:00:16")).advertise();
        BleBindDevice.beacon("C8:FD:19:3A:00:15", "het-t-9-5", hetRecord(65535, 1, 9, 5, "C8:FD:19:3A:00:15")).advertise();
        BleBindDevice.beacon("C8:FD:19:3A:00:07", "het-s-7-2", hetRecord(65535, 1, 7, 2, "C8:FD:19:3A:00:07")).advertise();

        BindEvents scan = scan(1008);
        // Waiting for a progress event as well gives the scan time to report any further match, so
        // the check that exactly one device was found is meaningful.
        until(() -> scan.progress.size() >= 1);
        ModuleBean found = (ModuleBean) scan.found.get(0);
        assertEquals(1, scan.found.size());
        // The MAC is reported without colons and in upper case.
        assertEquals("C8FD193A0016", found.getDevMacAddr());

        BindEvents bind = new BindEvents();
        sdk.bind(found, bind);
        until(() -> bind.bound != null);
        DeviceBean<?, ?> device = (DeviceBean<?, ?>) bind.bound;
        assertEquals(1008, device.getProductId());
        assertEquals("C8FD193A0016", device.getMacAddress());
        // The bind reports exactly these two state codes, in this order.
        assertEquals(Arrays.asList(23, 24), bind.states);
    }

    @Test
    public void moduleOneFindsItsProductByTheTypeInTheName() {
        // This beacon's record says type 7 subtype 2 while its name says 9-4; the other beacon's
        // name says 7-2 with an empty record. Product 1007 picks the second, so module 1 goes by
        // the name.
        BleBindDevice.beacon("C8:FD:19:3A:00:16", "het-t-9-4", hetRecord(65535, 1, 7, 2, "C8:FD:19:3A:00:16")).advertise();
        BleBindDevice.beacon("C8:FD:19:3A:00:07", "het-s-7-2", new byte[0]).advertise();

        BindEvents scan = scan(1007);
        until(() -> scan.progress.size() >= 1);
        assertEquals(1, scan.found.size());
        assertEquals("C8FD193A0007", ((ModuleBean) scan.found.get(0)).getDevMacAddr());
    }

    @Test
    public void ble18ReadsTheVersionsOverGattAndSendsThemWithTheBind() {
        BleBindDevice.withDeviceInfo("C8:FD:19:3A:00:35", "het-m-21-5", new byte[0], "V1.2.3", "V2.0.1").advertise();

        ModuleBean found = (ModuleBean) scan(1010).found.get(0);
        BindEvents bind = new BindEvents();
        sdk.bind(found, bind);
        until(() -> bind.bound != null);

        BelDetailBean module = (BelDetailBean) found.getModule();
        assertEquals("V1.2.3", module.getMcuVersion());
        assertEquals("V2.0.1", module.getBluetoothVersion());
        // Two setBleVersion requests are expected: the MCU version first with versionType 2, then
        // the Bluetooth version with versionType 1.
        assertEquals(Arrays.asList("V1.2.3 2", "V2.0.1 1"), Arrays.asList(
                version(0), version(1)));
        assertEquals(1010, ((DeviceBean<?, ?>) bind.bound).getProductId());
    }

    /**
     * Formats the i-th setBleVersion request as extVersion and versionType joined by a space.
     */
    private String version(int i) {
        CloudServer.Request r = cloud.requestsTo("/device/setBleVersion").get(i);
        return r.params.get("extVersion") + " " + r.params.get("versionType");
    }
}
