/*
 * Opens each Wi-Fi page family against a local cloud, with a loopback MQTT broker or a simulated
 * LAN device where the family uses one, and checks what reaches the page and what the page's
 * commands reach. Each test binds a device, opens its activity with a local page, reports loading
 * finished so the delegate starts, waits for data to arrive as updata replies, then sends a
 * command through the bridge and checks the device or cloud received it. The protocols give
 * one-byte power and mode, a two-byte updateFlag for config, and one-byte power and temp for run
 * data, which fixes the byte layouts asserted below. tearDown closes every page, connection and
 * server a test left open.
 */
package com.calsalio.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.calsalio.h5.sdk.ui.H5ComGatewayActivity;
import com.calsalio.h5.sdk.ui.H5ComPollWifiControlActivity;
import com.calsalio.h5.sdk.ui.H5ComWifiControlActivity;
import com.calsalio.h5.sdk.ui.H5ComWifiControlActivityV5X;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;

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
import testsupport.LoopbackMqttBroker;
import testsupport.WifiLanDevice;

/**
 * B4, Wi-Fi families: each page opens from its start method with the device's pack, and once its
 * H5 page has loaded its delegate feeds the page (from the broker, the cloud or the device on the
 * LAN) and carries the page's commands to the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.class)
public class H5WifiPagesJobTest {

    /**
     * Field order and lengths set the byte layout of config sent over the LAN: power, mode, then
     * updateFlag in two bytes.
     */
    static final String CONFIG_XML = "<protocol><field name=\"power\" length=\"1\"/><field name=\"mode\" length=\"1\"/>"
            + "<field name=\"updateFlag\" length=\"2\"/></protocol>";
    /**
     * Run reports are two bytes, power then temp.
     */
    static final String RUN_XML = "<protocol><field name=\"power\" length=\"1\"/><field name=\"temp\" length=\"1\"/></protocol>";

    /**
     * Kept in fields so tearDown can close whatever a failed test left open.
     */
    private ActivityController<?> page;
    private LoopbackMqttBroker broker;
    private WifiLanDevice lan;

    @After
    public void tearDown() throws Exception {
        if (page != null) {
            // The page goes first so it stops using its connections before they close.
            page.pause().stop().destroy();
        }
        // The MQTT manager is a singleton, so its connections would otherwise carry into the next
        // test.
        HetMqttManager.getInstances().destroy();
        if (broker != null) {
            broker.close();
        }
        if (lan != null) {
            lan.close();
        }
    }

    /** A Wi-Fi product (config and run protocols) and one of its devices bound to the account. */
    static DeviceBean<?, ?> wifiDevice(CloudServer cloud, String account, int productId, String deviceId, String mac) {
        // Cleared here because every Wi-Fi test but the V5X one starts through this method.
        H5Page.reset();
        DeviceRoutes.publishProtocol(cloud, productId, 1, 1, CONFIG_XML);
        DeviceRoutes.publishProtocol(cloud, productId, 1, 2, RUN_XML);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", deviceId);
        fields.put("macAddress", mac);
        fields.put("productId", productId);
        fields.put("deviceTypeId", 11);
        fields.put("deviceSubtypeId", 2);
        // The mac, type 11, subtype 2 and userKey are the same values later given to WifiLanDevice
        // for this device.
        fields.put("userKey", "key-" + deviceId);
        DeviceRoutes.bind(cloud, account, fields);
        return H5Page.device(DeviceRoutes.device(cloud, deviceId));
    }

    private static boolean got(String prefix) {
        // Matched by prefix, so a reply with further fields after the asserted ones still counts.
        return H5Page.replies().stream().anyMatch(r -> r.startsWith(prefix));
    }

    @Test
    public void mqttPageShowsPushedDataAndSendsOverTheLan() throws Exception {
        CloudServer cloud = Cloud.start();
        String token = DeviceOwner.signIn(cloud, "b4mqtt");
        // The broker only accepts the signed-in account with its cloud token.
        broker = new LoopbackMqttBroker().requireLogin("b4mqtt", token);
        DeviceRoutes.mqttBroker(cloud, broker.host(), broker.port());
        DeviceBean<?, ?> device = wifiDevice(cloud, "b4mqtt", 64001, "wifi-b4m", "ACCF23B40001");

        H5ComWifiControlActivity.startH5ComWifiControlActivity(Cloud.app(), H5Page.pack(device, H5Page.localPage("m", "mqtt")));
        page = H5Page.open(H5ComWifiControlActivity.class);
        H5Page.finishLoading((Activity) page.get());
        // A message published before the page subscribes would be lost, so the test waits for the
        // subscription.
        H5Page.until(() -> broker.hasSubscriber("device/wifi-b4m/TYPE_DEVICE_CONTROL"));
        broker.publish("device/wifi-b4m/TYPE_DEVICE_CONTROL", "{\"deviceId\":\"wifi-b4m\",\"code\":101,\"data\":{\"power\":1,\"temp\":23}}");
        // Code 101 data reaches the page as run data, type 1, with power 1 and temp 23.
        H5Page.until(() -> H5Page.got("updataRunData(\"{\\\"data\\\":{\\\"power\\\":1,\\\"temp\\\":23},\\\"type\\\":1}\")"));

        // Run bytes {1, 24} read by RUN_XML as power 1 and temp 24, the values the next wait
        // expects.
        lan = new WifiLanDevice("ACCF23B40001", 11, 2, 1, "key-wifi-b4m").run(new byte[]{1, 24}).startReporting(200);
        H5Page.until(() -> got("updataRunData(\"{\\\"data\\\":{\\\"power\\\":1,\\\"temp\\\":24}"));
        H5NativeBridge bridge = H5Page.js((Activity) page.get(), "bindJavaScript");
        // s1 and e1 are the ids the page gets back on success or on error.
        bridge.send("{\"power\":0,\"mode\":3,\"updateFlag\":0}", "s1", "e1");
        H5Page.until(() -> H5Page.answer("success", "s1") != null || H5Page.answer("error", "e1") != null);
        assertEquals("0", H5Page.answer("success", "s1"));
        // Expected bytes: power 0, mode 3, then updateFlag as 0, 3 although the command sent 0.
        assertArrayEquals(new byte[]{0, 3, 0, 3}, lan.config());
    }

    @Test
    public void pollingPageShowsCloudDataThenSendsOverTheLan() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b4poll");
        DeviceBean<?, ?> device = wifiDevice(cloud, "b4poll", 64002, "wifi-b4p", "ACCF23B40002");
        // Stored as the device's run data on the cloud before the page opens, so the polling page
        // must show temp 19 from there.
        DeviceRoutes.report(cloud, "wifi-b4p", "run", "{\"power\":1,\"temp\":19}");

        H5ComPollWifiControlActivity.startH5ComWifiControlActivity(Cloud.app(), H5Page.pack(device, H5Page.localPage("p", "poll")));
        page = H5Page.open(H5ComPollWifiControlActivity.class);
        H5Page.finishLoading((Activity) page.get());
        H5Page.until(() -> got("updataRunData(\"{\\\"data\\\":{\\\"power\\\":1,\\\"temp\\\":19}"));

        // The LAN report of temp 21 must reach the page after the cloud's 19.
        lan = new WifiLanDevice("ACCF23B40002", 11, 2, 1, "key-wifi-b4p").run(new byte[]{1, 21}).startReporting(200);
        H5Page.until(() -> got("updataRunData(\"{\\\"data\\\":{\\\"power\\\":1,\\\"temp\\\":21}"));
        H5NativeBridge bridge = H5Page.js((Activity) page.get(), "bindJavaScript");
        bridge.send("{\"power\":1,\"mode\":1,\"updateFlag\":0}", "s1", "e1");
        H5Page.until(() -> H5Page.answer("success", "s1") != null || H5Page.answer("error", "e1") != null);
        assertEquals("0", H5Page.answer("success", "s1"));
        // Power 1 and mode 1, with the same 0, 3 updateFlag bytes as the MQTT test.
        assertArrayEquals(new byte[]{1, 1, 0, 3}, lan.config());
    }

    @Test
    public void gatewayPageShowsItsReportOnceAndItsOnlineState() throws Exception {
        CloudServer cloud = Cloud.start();
        String token = DeviceOwner.signIn(cloud, "b4gw");
        broker = new LoopbackMqttBroker().requireLogin("b4gw", token);
        DeviceRoutes.mqttBroker(cloud, broker.host(), broker.port());
        DeviceBean<?, ?> device = wifiDevice(cloud, "b4gw", 4760, "gw-b4", "ACCF23B40003");

        H5ComGatewayActivity.startH5ComMsgActivity(Cloud.app(), H5Page.pack(device, H5Page.localPage("g", "gateway")));
        page = H5Page.open(H5ComGatewayActivity.class);
        H5Page.finishLoading((Activity) page.get());
        String topic = "device/gw-b4/TYPE_DEVICE_CONTROL";
        H5Page.until(() -> broker.hasSubscriber(topic));
        // Two reports, then an online-status message with code 110 for the same device.
        broker.publish(topic, "{\"deviceId\":\"gw-b4\",\"code\":101,\"data\":{\"power\":1,\"temp\":30}}");
        broker.publish(topic, "{\"deviceId\":\"gw-b4\",\"code\":101,\"data\":{\"power\":1,\"temp\":31}}");
        broker.publish(topic, "{\"code\":110,\"data\":{\"deviceId\":\"gw-b4\",\"onlineStatus\":2}}");
        // Online status 2 must reach the page as "0"; it is published last, so waiting for it
        // covers both reports.
        H5Page.until(() -> H5Page.got("updataOnOffState(\"0\")"));

        // Only the first report, temp 30, becomes a control-data reply; the second is not shown.
        assertEquals(1, H5Page.replies().stream().filter(r -> r.startsWith("updataControlData(")).count());
        assertTrue(got("updataControlData(\"{\\\"data\\\":{\\\"power\\\":1,\\\"temp\\\":30}"));
    }

    @Test
    public void v5xPageShowsTheCloudsPropertiesAndSendsThroughTheV5xCloud() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b4v5x");
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", "wifi-b4v");
        fields.put("macAddress", "ACCF23B40004");
        fields.put("productId", 64004);
        fields.put("productFlag", 1);
        DeviceRoutes.bind(cloud, "b4v5x", fields);
        DeviceRoutes.report(cloud, "wifi-b4v", "run", "{\"power\":1,\"temp\":22}");
        // This test binds its own device instead of calling wifiDevice, so it clears the record
        // itself.
        H5Page.reset();

        H5ComWifiControlActivityV5X.startH5ComWifiControlActivity(Cloud.app(),
                H5Page.pack(H5Page.device(DeviceRoutes.device(cloud, "wifi-b4v")), H5Page.localPage("v", "v5x")));
        page = H5Page.open(H5ComWifiControlActivityV5X.class);
        H5Page.finishLoading((Activity) page.get());
        // For this family the cloud's run report must reach the page as control data.
        H5Page.until(() -> got("updataControlData(\"{\\\"data\\\":{\\\"power\\\":1,\\\"temp\\\":22}"));

        H5NativeBridge bridge = H5Page.js((Activity) page.get(), "bindJavaScript");
        // userId travels with the command, but the test expects the cloud's config to keep only
        // power.
        bridge.send("{\"power\":0,\"userId\":\"9\"}", "s1", "e1");
        H5Page.until(() -> H5Page.answer("success", "s1") != null || H5Page.answer("error", "e1") != null);
        assertEquals("0", H5Page.answer("success", "s1"));
        // The cloud's config holds power as a long, hence 0L.
        assertEquals(0L, DeviceRoutes.config(cloud, "wifi-b4v").get("power"));
        assertEquals(null, DeviceRoutes.config(cloud, "wifi-b4v").get("userId"));
    }
}
