/*
 * Opens two BLE-capable H5 control activities against a simulated HetDevice and the local cloud.
 * Each test publishes the product's protocol or physical model, binds the device and grants
 * BLUETOOTH_SCAN and BLUETOOTH_CONNECT. It then opens the page with a pack built from the server's
 * device record and a local page. The test waits for the link and the READY state before reading
 * device data through H5NativeBridge. tearDown destroys the page and clears the ViseBluetooth
 * singleton, so a link cannot carry into the next test.
 */
package com.calsalio.h5;

import static org.junit.Assert.assertEquals;
import static testsupport.HetDevice.cmd;
import static testsupport.HetDevice.frame;

import android.Manifest;
import android.app.Activity;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.common.ConnectState;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.sdk.ui.BleWifiControlActivity;
import com.calsalio.h5.sdk.ui.H5ComBle3AControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import testsupport.Cloud;
import testsupport.DeviceOwner;
import testsupport.HetDevice;

import static org.robolectric.Shadows.shadowOf;

/**
 * B4, BLE families: the page opens with the device's pack, asks for the Bluetooth permissions and
 * links to the device; the page hears the link state, and its requests go to the device over the
 * link, come back into the page and (real-time data) up to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.class)
public class H5BlePagesJobTest {

    /**
     * Config layout: one byte each for power and mode, a signed two-byte temp and a two-byte
     * updateFlag.
     */
    static final String CONFIG_XML = "<protocol><field name=\"power\" length=\"1\"/><field name=\"mode\" length=\"1\"/>"
            + "<field name=\"temp\" length=\"2\" signed=\"true\"/><field name=\"updateFlag\" length=\"2\"/></protocol>";
    /**
     * Run layout, which the meter's reply is read against: one-byte power, signed two-byte temp,
     * one-byte humidity.
     */
    static final String RUN_XML = "<protocol><field name=\"power\" length=\"1\"/>"
            + "<field name=\"temp\" length=\"2\" signed=\"true\"/><field name=\"humidity\" length=\"1\"/></protocol>";

    private ActivityController<?> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        // ViseBluetooth is a process-wide instance, so it is cleared even when no page was opened.
        ViseBluetooth.getInstance().clear();
    }

    @Test
    public void page3aLinksReadsRealTimeDataAndUploadsIt() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b4ble");
        H5Page.reset();
        String mac = "C8:FD:19:3A:B4:07";
        DeviceRoutes.publishProtocol(cloud, 64007, 3, 1, CONFIG_XML);
        DeviceRoutes.publishProtocol(cloud, 64007, 3, 2, RUN_XML);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", "ble-b4");
        fields.put("macAddress", mac);
        fields.put("productId", 64007);
        fields.put("deviceTypeId", 20);
        fields.put("deviceSubtypeId", 1);
        fields.put("moduleType", 2);
        DeviceRoutes.bind(cloud, "b4ble", fields);
        // The meter answers only frames whose command is 0x0037, and every other frame gets no
        // reply. The reply carries power 1, temp bytes 0x00 0xF5 and humidity 61. Read as a signed
        // two-byte field, 0x00F5 is 245, the temp expected below.
        HetDevice meter = new HetDevice(mac, false).firmware(f -> cmd(f) == 0x0037 ? frame(0xA037, 1, 0x00, 0xF5, 61) : null);
        // Advertised before the page opens, so the page can find the meter and link to it at
        // start.
        meter.peer.advertise();
        shadowOf(Cloud.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);

        H5ComBle3AControlActivity.startH5Ble3AControlActivity(Cloud.app(),
                H5Page.pack(H5Page.device(DeviceRoutes.device(cloud, "ble-b4")), H5Page.localPage("b", "meter")));
        page = H5Page.open(H5ComBle3AControlActivity.class);
        H5Page.finishLoading((Activity) page.get());
        // The link comes up first, and the page hears READY only after openSession. Waiting on
        // READY's code keeps the data request off a link that cannot be used yet.
        H5Page.until(() -> !meter.peer.links.isEmpty());
        meter.openSession();
        H5Page.until(() -> H5Page.got("sendBLEStateType(\"" + ConnectState.READY.getCode() + "\")"));

        H5NativeBridge bridge = H5Page.js((Activity) page.get(), "bindJavaScript");
        bridge.getBLERealTimeData("r1", "r2");
        // Waits for both the page's answer to r1 and the cloud upload, since the two can arrive in
        // either order.
        H5Page.until(() -> H5Page.answer("getBLERealTimeDataResponse", "r1") != null
                && !H5Page.answer("getBLERealTimeDataResponse", "r1").isEmpty()
                && !cloud.requestsTo("/device/data/common/upload").isEmpty());
        assertEquals("{\"power\":1,\"temp\":245,\"humidity\":61}", H5Page.answer("getBLERealTimeDataResponse", "r1"));
        CloudServer.Request upload = cloud.requestsTo("/device/data/common/upload").get(0);
        assertEquals("ble-b4", upload.params.get("deviceId"));
        // The same JSON the page received is uploaded under the device's id.
        assertEquals("{\"power\":1,\"temp\":245,\"humidity\":61}", upload.params.get("json"));
    }

    @Test
    public void bleWifiPageSendsThroughTheCloudUntilLinkedThenOverBle() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b4blewifi");
        H5Page.reset();
        String mac = "C8:FD:19:5A:B4:09";
        // A two-property model: power is u8 with dataPointId 1, and brightness is u16 with
        // dataPointId 2. The lamp's reply below is read against these ids and types.
        DeviceRoutes.publishPhysicalModel(cloud, 64009, "{\"profile\":{\"productKey\":\"lamp\"},\"properties\":["
                + "{\"identifier\":\"power\",\"dataPointId\":1,\"dataType\":{\"type\":\"u8\"},\"accessMode\":\"rw\",\"length\":1},"
                + "{\"identifier\":\"brightness\",\"dataPointId\":2,\"dataType\":{\"type\":\"u16\"},\"accessMode\":\"rw\",\"length\":2}]}");
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", "blewifi-b4");
        fields.put("productId", 64009);
        fields.put("productFlag", 1);
        fields.put("physicalAddr", mac);
        fields.put("macAddress", mac);
        DeviceRoutes.bind(cloud, "b4blewifi", fields);
        // The lamp answers only command 0x0057. Its reply ends in 0x00 0x64, the u16 value 100
        // that comes back as brightness.
        HetDevice lamp = new HetDevice(mac, false).firmware(f -> cmd(f) == 0x0057
                ? frame(0xA057, 0x01, 0x00, 0x01, 0x01, 0x02, 0x00, 0x02, 0x00, 0x64) : null);
        // The lamp is not advertising yet, so the first send has no BLE link to use.
        shadowOf(Cloud.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);

        BleWifiControlActivity.startBleWifiControlActivity(Cloud.app(),
                H5Page.pack(H5Page.device(DeviceRoutes.device(cloud, "blewifi-b4")), H5Page.localPage("bw", "lamp")));
        page = H5Page.open(BleWifiControlActivity.class);
        H5Page.finishLoading((Activity) page.get());
        H5NativeBridge bridge = H5Page.js((Activity) page.get(), "bindJavaScript");
        // With no link, the send goes to the cloud. Callback s1 answers "0", and the cloud's
        // config holds brightness 30 as a long.
        bridge.send("{\"brightness\":30}", "s1", "e1");
        H5Page.until(() -> H5Page.answer("success", "s1") != null || H5Page.answer("error", "e1") != null);
        assertEquals("0", H5Page.answer("success", "s1"));
        assertEquals(30L, DeviceRoutes.config(cloud, "blewifi-b4").get("brightness"));

        lamp.peer.advertise();
        H5Page.until(() -> !lamp.peer.links.isEmpty());
        lamp.openSession();
        H5Page.until(() -> H5Page.got("sendBLEStateType(\"" + ConnectState.READY.getCode() + "\")"));
        // Each requested key carries an empty value, and the answer fills in the values read from
        // the lamp.
        bridge.getBleData("{\"power\":\"\",\"brightness\":\"\"}", "g1", "g2");
        H5Page.until(() -> H5Page.answer("success", "g1") != null || H5Page.answer("error", "g2") != null);
        // Both sides are parsed into maps before comparing, so key order and number formatting in
        // the answer's JSON do not matter.
        assertEquals(GsonUtil.getInstance().toObject("{\"power\":1,\"brightness\":100}", Map.class),
                GsonUtil.getInstance().toObject(H5Page.answer("success", "g1"), Map.class));
    }
}
