/*
 * Tests which path a Wi-Fi device's commands and reports take: through the cloud, or straight to a
 * simulated device on the LAN. Each test calls device() first. It starts a cloud, signs in an
 * owner, puts up an MQTT broker that accepts only that owner and binds the device. It also starts
 * a LAN device that reports with a key. The test then opens a page through the polling delegate,
 * the MQTT delegate or the SDK facade. Assertions compare the cloud's stored config and request
 * log with what the LAN device received, refused or now holds. The fields keep what each test
 * started so tearDown can close it.
 */
package com.calsalio.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.ControlPageView.has;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.control.DeviceControlDelegate;
import com.calsalio.device.logic.control.DeviceMqttControlDelegate;
import com.calsalio.device.sdk.WiFiDeviceControlSDK;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Cloud;
import testsupport.CommandResult;
import testsupport.ControlPageView;
import testsupport.DeviceOwner;
import testsupport.LoopbackMqttBroker;
import testsupport.WifiLanDevice;

/** When a command or a report goes over the LAN and when through the cloud. */
@RunWith(RobolectricTestRunner.class)
public class LanOrCloudRulesTest {

    /**
     * Filled in by device() and the page helpers for the running test; tearDown closes only the
     * ones that are non-null.
     */
    private CloudServer cloud;
    private DeviceControlDelegate delegate;
    private DeviceMqttControlDelegate mqttDelegate;
    private WiFiDeviceControlSDK sdk;
    private WifiLanDevice lan;
    private LoopbackMqttBroker broker;

    /** A bound Wi-Fi device of the product with its protocols; its LAN side reports with the key given. */
    private DeviceBean<?, ?> device(int productId, String deviceId, String mac, String lanKey) throws Exception {
        // A fresh cloud for each device, so request counts and stored config start empty in every
        // test.
        cloud = Cloud.start();
        String account = deviceId + "-owner";
        String token = DeviceOwner.signIn(cloud, account);
        // The broker takes only the owner's account with the token the cloud issued at sign-in.
        broker = new LoopbackMqttBroker().requireLogin(account, token);
        // Points the cloud's MQTT route at the loopback broker's host and port.
        DeviceRoutes.mqttBroker(cloud, broker.host(), broker.port());
        DeviceBean<?, ?> device = WifiControlJobTest.wifiDevice(cloud, productId, deviceId, mac, account);
        // A null key gives the default "key-" plus the device id, e.g. "key-wifi-r1". Tests that
        // pass "another-key" get a LAN device whose key differs from that default. Once reporting,
        // its data shows on pages as "temp":20,"humidity":50.
        lan = new WifiLanDevice(mac, 11, 2, 1, lanKey == null ? "key-" + deviceId : lanKey).run(new byte[]{1, 0, 20, 50});
        return device;
    }

    /** A page shown through the MQTT delegate, as the Wi-Fi control page starts it. */
    private ControlPageView mqttPage(DeviceBean<?, ?> device) {
        ControlPageView page = new ControlPageView();
        mqttDelegate = new DeviceMqttControlDelegate();
        mqttDelegate.setDevProtocolComplete(page);
        mqttDelegate.onCreate(device, null);
        mqttDelegate.setOnUpdateInView(page);
        // Resumed only after both the protocol listener and the update listener are set.
        mqttDelegate.onResume();
        return page;
    }

    /** The polling page's delegate, once the device reports on the LAN. */
    private ControlPageView pollingPageOnTheLan(DeviceBean<?, ?> device) {
        ControlPageView page = new ControlPageView();
        delegate = new DeviceControlDelegate();
        delegate.setDevProtocolComplete(page);
        delegate.onCreate(device, null);
        delegate.setOnUpdateInView(page);
        // A short polling interval, so the cloud logs several polls within the tests' sub-second
        // waits.
        delegate.setInterval(300);
        delegate.onResume();
        // Waits for the protocol's config template to load before the LAN device starts reporting.
        Cloud.until(() -> page.configTemplate != null);
        lan.startReporting(200);
        // The delegate reports "poll UDP_ONLINE" once it has heard the device's LAN reports; the
        // tests treat the device as on the LAN from here.
        Cloud.until(() -> page.statuses.contains("poll UDP_ONLINE"));
        return page;
    }

    @After
    public void tearDown() throws Exception {
        if (delegate != null) {
            delegate.onDestroy();
        }
        if (mqttDelegate != null) {
            mqttDelegate.onDestroy();
        }
        if (sdk != null) {
            sdk.onDestroy();
        }
        // The MQTT manager is a shared instance, so it is destroyed after every test along with
        // the delegates.
        HetMqttManager.getInstances().destroy();
        if (broker != null) {
            broker.close();
        }
        if (lan != null) {
            lan.close();
        }
    }

    @Test
    public void afterLogoutCommandsGoThroughTheCloudThoughTheDeviceIsOnTheLan() throws Exception {
        pollingPageOnTheLan(device(61001, "wifi-r1", "ACCF23C10001", null));

        // Posting "loginout" on the bus and idling the main looper runs the logout handlers before
        // the command is sent.
        RxBus.getInstance().post("loginout", "");
        ShadowLooper.idleMainLooper();
        CommandResult sent = new CommandResult();
        delegate.send("{\"mode\":4}", sent);
        Cloud.until(sent::done);

        assertEquals("ok", sent.outcome);
        // The command reached the cloud's stored config, where the number reads back as a Long.
        // The LAN device counted no 0x0010 frames, so the command did not go over the LAN.
        assertEquals(4L, DeviceRoutes.config(cloud, "wifi-r1").get("mode"));
        assertEquals(0, lan.count(0x0010));
    }

    @Test
    public void aProductWithoutALanChannelIsControlledThroughTheCloudAndPolledOnlyForWhatItReports() throws Exception {
        DeviceBean<?, ?> device = device(61005, "wifi-r5", "ACCF23C10005", null);
        // The product's device-data params are set before the delegate starts. This test gives no
        // protocol listener and starts LAN reporting before the delegate runs.
        DeviceRoutes.setProductParams(cloud, 61005, "{\"devicedata\":{\"configdata\":1,\"rundata\":0,\"errordata\":1,\"datatype\":1}}");
        lan.startReporting(200);
        ControlPageView page = new ControlPageView();
        delegate = new DeviceControlDelegate();
        delegate.onCreate(device, null);
        delegate.setOnUpdateInView(page);
        delegate.setInterval(300);
        delegate.onResume();
        Cloud.until(() -> delegate.getDeviceConfig() != null);
        // Lets the first fetches settle before the three counts are taken as a baseline.
        Thread.sleep(500);
        int configPolls = cloud.requestsTo("/device/config/get").size();
        int errorPolls = cloud.requestsTo("/device/data/getErrorData").size();
        int runPolls = cloud.requestsTo("/device/data/get").size();
        // At least three more run-data polls (at interval 300) prove polling is still going, while
        // the config and error counts must not move.
        Cloud.until(() -> cloud.requestsTo("/device/data/get").size() >= runPolls + 3);

        CommandResult sent = new CommandResult();
        delegate.send("{\"mode\":5}", sent);
        Cloud.until(sent::done);

        assertEquals("ok", sent.outcome);
        assertEquals(5L, DeviceRoutes.config(cloud, "wifi-r5").get("mode"));
        assertEquals(0, lan.count(0x0010));
        // The LAN device is reporting, yet the delegate never marks it UDP_ONLINE.
        assertTrue(page.statuses.toString(), !page.statuses.contains("poll UDP_ONLINE"));
        assertEquals(configPolls, cloud.requestsTo("/device/config/get").size());
        assertEquals(errorPolls, cloud.requestsTo("/device/data/getErrorData").size());
    }

    @Test
    public void aLanCommandTheDeviceDoesNotAcknowledgeFailsAndPollingOfTheCloudResumes() throws Exception {
        pollingPageOnTheLan(device(61002, "wifi-r2", "ACCF23C10002", "another-key"));
        // While the device is on the LAN, cloud config polling stops: the count after 300 ms is
        // unchanged a second later.
        Thread.sleep(300);
        int pollsOnTheLan = cloud.requestsTo("/device/config/get").size();
        Thread.sleep(1000);
        assertEquals(pollsOnTheLan, cloud.requestsTo("/device/config/get").size());

        CommandResult sent = new CommandResult();
        delegate.send("{\"mode\":4}", sent);
        Cloud.until(sent::done);

        assertTrue(sent.outcome, sent.outcome.startsWith("failed: no answer from ACCF23C10002"));
        // The LAN device refused the command at least three times before the send failed.
        assertTrue(lan.refused.size() >= 3);
        Cloud.until(() -> cloud.requestsTo("/device/config/get").size() >= pollsOnTheLan + 2);
        // Config polling of the cloud resumes after the failure, and the command is not resent
        // there: the cloud's config stays empty.
        assertTrue(DeviceRoutes.config(cloud, "wifi-r2").isEmpty());
    }

    @Test
    public void theFacadeSendsThroughTheCloudWhenItsLanCommandFails() throws Exception {
        DeviceBean<?, ?> device = device(61003, "wifi-r3", "ACCF23C10003", "another-key");
        ControlSdkJobTest.Page page = new ControlSdkJobTest.Page();
        sdk = new WiFiDeviceControlSDK(device);
        sdk.onCreate(new DeviceParamBean(), page, page);
        Cloud.until(() -> has(page.got, "protocol "));
        lan.startReporting(200);
        Cloud.until(() -> page.got.contains("online"));

        sdk.send("{\"mode\":6}", page);
        Cloud.until(() -> Long.valueOf(6L).equals(DeviceRoutes.config(cloud, "wifi-r3").get("mode")));
        // Waits another 500 ms after the cloud has the mode, so any late outcome from the resend
        // has time to reach the page before the asserts.
        long settled = System.currentTimeMillis() + 500;
        Cloud.until(() -> System.currentTimeMillis() > settled);

        // One command, one outcome: the LAN failure; the cloud resend reports nothing.
        assertTrue(page.got.toString(), has(page.got, "send failed -1 no answer from ACCF23C10003"));
        assertFalse(page.got.toString(), page.got.contains("sent"));
    }

    @Test
    public void whileTheDeviceIsOnTheLanItsCloudPushesAreNotShownButItsOnlineStatusIs() throws Exception {
        DeviceBean<?, ?> device = device(61004, "wifi-r4", "ACCF23C10004", null);
        ControlPageView page = mqttPage(device);
        String topic = "device/wifi-r4/TYPE_DEVICE_CONTROL";
        Cloud.until(() -> broker.count(topic + "/control") == 1);

        // A code 101 push is shown while the device is not yet reporting on the LAN.
        broker.publish(topic, "{\"code\":101,\"data\":{\"power\":1,\"temp\":33,\"humidity\":1}}");
        Cloud.until(() -> has(page.runs, "\"temp\":33"));
        lan.startReporting(200);
        Cloud.until(() -> has(page.runs, "\"temp\":20,\"humidity\":50"));
        broker.publish(topic, "{\"code\":101,\"data\":{\"power\":1,\"temp\":44,\"humidity\":1}}");
        broker.publish(topic, "{\"code\":110,\"data\":{\"deviceId\":\"wifi-r4\",\"onlineStatus\":2}}");
        // Waiting for OFFLINE, published after the temp 44 push, gives that push time to be
        // handled before its absence is checked.
        Cloud.until(() -> page.statuses.contains("OFFLINE"));

        assertTrue(page.runs.toString(), !has(page.runs, "\"temp\":44"));
    }

    @Test
    public void rawBytesFromTheByteOverloadReachTheDeviceOnTheLanAsItsNewConfig() throws Exception {
        DeviceBean<?, ?> device = device(61006, "wifi-r6", "ACCF23C10006", null);
        ControlPageView page = mqttPage(device);
        lan.startReporting(200);
        Cloud.until(() -> has(page.runs, "\"temp\":20,\"humidity\":50"));

        CommandResult sent = new CommandResult();
        // The byte overload sends the raw bytes; the LAN device then holds exactly those bytes as
        // its config, and the cloud config stays empty.
        mqttDelegate.send(0, new byte[]{1, 4, 0, 25, 0, 2}, sent, false);
        Cloud.until(sent::done);

        assertEquals("ok", sent.outcome);
        assertArrayEquals(new byte[]{1, 4, 0, 25, 0, 2}, lan.config());
        assertTrue(DeviceRoutes.config(cloud, "wifi-r6").isEmpty());
    }

    @Test
    public void rawBytesFromThePollingDelegatesByteOverloadReachTheDeviceOnTheLan() throws Exception {
        pollingPageOnTheLan(device(61007, "wifi-r7", "ACCF23C10007", null));

        CommandResult sent = new CommandResult();
        // The same byte overload on the polling delegate, with the device already marked
        // UDP_ONLINE.
        delegate.send(0, new byte[]{1, 4, 0, 26, 0, 3}, sent, false);
        Cloud.until(sent::done);

        assertEquals("ok", sent.outcome);
        assertArrayEquals(new byte[]{1, 4, 0, 26, 0, 3}, lan.config());
    }
}
