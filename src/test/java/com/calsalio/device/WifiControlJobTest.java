/*
 * Drives DeviceControlDelegate for a polling Wi-Fi device through both of its transports.
 * wifiDevice publishes the product's config and run protocols and binds a device that carries a
 * userKey. The test registers one ControlPageView as both the protocol-complete and the update
 * listener, polls every 300 units and sends once through the cloud. It then brings up a simulated
 * LAN device with the same MAC, type, subtype and key, and sends again. tearDown destroys the
 * delegate and closes the LAN device, so neither outlives the test.
 */
package com.calsalio.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ControlPageView.has;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.control.DeviceControlDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import testsupport.Cloud;
import testsupport.CommandResult;
import testsupport.ControlPageView;
import testsupport.DeviceOwner;
import testsupport.WifiLanDevice;

/**
 * C1: the polling Wi-Fi page's delegate loads the product protocol, polls the cloud while the
 * device is not on the LAN and sends through the cloud; once the device reports on the LAN it
 * takes the device's own reports and sends the command to it, signed with the device's key.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiControlJobTest {

    /**
     * Config protocol: one byte each for power and mode, a signed two-byte temp and a two-byte
     * updateFlag, six bytes in all. Six bytes is the length of the config frame the LAN device
     * receives at the end.
     */
    static final String CONFIG_XML = "<protocol><field name=\"power\" length=\"1\"/><field name=\"mode\" length=\"1\"/>"
            + "<field name=\"temp\" length=\"2\" signed=\"true\"/><field name=\"updateFlag\" length=\"2\"/></protocol>";
    /**
     * Run protocol: one-byte power, signed two-byte temp and one-byte humidity, four bytes in all.
     * Both the cloud report and the LAN device's run frame are read against this layout.
     */
    static final String RUN_XML = "<protocol><field name=\"power\" length=\"1\"/>"
            + "<field name=\"temp\" length=\"2\" signed=\"true\"/><field name=\"humidity\" length=\"1\"/></protocol>";

    private DeviceControlDelegate delegate;
    private WifiLanDevice lan;

    /** A Wi-Fi product with config and run protocols, and one of its devices bound to the account. */
    static DeviceBean<?, ?> wifiDevice(CloudServer cloud, int productId, String deviceId, String mac, String account) {
        DeviceRoutes.publishProtocol(cloud, productId, 1, 1, CONFIG_XML);
        DeviceRoutes.publishProtocol(cloud, productId, 1, 2, RUN_XML);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", deviceId);
        fields.put("macAddress", mac);
        fields.put("productId", productId);
        fields.put("deviceCode", "PURIFIER-" + productId);
        fields.put("deviceTypeId", 11);
        fields.put("deviceSubtypeId", 2);
        fields.put("userKey", "key-" + deviceId);
        DeviceRoutes.bind(cloud, account, fields);
        // Round-trips the server's device record through JSON, so the fields bound above arrive as
        // the app's DeviceBean.
        return GsonUtil.getInstance().toObject(GsonUtil.getInstance().toJson(DeviceRoutes.device(cloud, deviceId)), DeviceBean.class);
    }

    @After
    public void tearDown() {
        if (delegate != null) {
            delegate.onDestroy();
        }
        if (lan != null) {
            lan.close();
        }
    }

    @Test
    public void pollsAndSendsThroughTheCloudThenThroughTheLanOnceTheDeviceIsThere() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "c1owner");
        DeviceBean<?, ?> device = wifiDevice(cloud, 51001, "wifi-c1", "ACCF23A10001", "c1owner");
        DeviceRoutes.report(cloud, "wifi-c1", "run", "{\"power\":1,\"temp\":-5,\"humidity\":40}");

        ControlPageView page = new ControlPageView();
        delegate = new DeviceControlDelegate();
        delegate.setDevProtocolComplete(page);
        // Both listeners and the interval are set before onResume, so the first cycle after resume
        // already reports into the page.
        delegate.onCreate(device, null);
        delegate.setOnUpdateInView(page);
        delegate.setInterval(300);
        delegate.onResume();

        Cloud.until(() -> page.configTemplate != null && has(page.runs, "\"humidity\":40"));
        // The template lists every config field at zero, in protocol order: power, mode, temp,
        // updateFlag.
        assertEquals("{\"power\":0,\"mode\":0,\"temp\":0,\"updateFlag\":0}", page.configTemplate);

        CommandResult viaCloud = new CommandResult();
        delegate.send("{\"power\":1,\"mode\":2}", viaCloud);
        Cloud.until(viaCloud::done);
        assertEquals("ok", viaCloud.outcome);
        // The server stores numbers as longs, hence 2L. The command reached the cloud because the
        // device is not on the LAN yet.
        assertEquals(2L, DeviceRoutes.config(cloud, "wifi-c1").get("mode"));
        Cloud.until(() -> has(page.configs, "\"mode\":2"));

        // The run frame follows RUN_XML. It gives power 1, then temp 0xFFF4, which reads as -12
        // when taken as a signed 16-bit value, then humidity 55. These values differ from the
        // cloud report (temp -5, humidity 40), so seeing them proves the page is now fed by the
        // LAN device.
        lan = new WifiLanDevice("ACCF23A10001", 11, 2, 1, "key-wifi-c1")
                .run(new byte[]{1, (byte) 0xFF, (byte) 0xF4, 55}).startReporting(200);
        Cloud.until(() -> has(page.runs, "\"temp\":-12,\"humidity\":55"));
        // Waits for the delegate to report UDP_ONLINE before sending, so that the next command is
        // routed over the LAN.
        Cloud.until(() -> page.statuses.contains("poll UDP_ONLINE"));

        CommandResult viaLan = new CommandResult();
        delegate.send("{\"power\":0,\"mode\":3,\"temp\":-7}", viaLan);
        Cloud.until(viaLan::done);
        assertEquals("ok", viaLan.outcome);
        assertEquals(1, lan.count(0x0010));
        // The frame follows CONFIG_XML: power 0, mode 3, temp -7 as 0xFFF9, and updateFlag 0,
        // which the command left out. Power is sent even though its value is 0.
        assertArrayEquals(new byte[]{0, 3, (byte) 0xFF, (byte) 0xF9, 0, 0}, lan.config());
        // The cloud still holds mode 2 from the first send, which shows the second command did not
        // go through the cloud. The LAN device refused no frame.
        assertEquals(2L, DeviceRoutes.config(cloud, "wifi-c1").get("mode"));
        assertTrue(lan.refused.isEmpty());
    }
}
