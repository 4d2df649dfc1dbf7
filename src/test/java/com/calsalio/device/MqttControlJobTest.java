/*
 * Follows one DeviceMqttControlDelegate through the page life cycle against a loopback broker that
 * accepts only the owner's sign-in token. Messages on the device's control subtopic mark register
 * and unregister, and pushes on the device topic feed a ControlPageView. onDestroy must both
 * unregister and drop the subscription, all over a single broker login.
 */
package com.calsalio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ControlPageView.has;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.control.DeviceMqttControlDelegate;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Cloud;
import testsupport.ControlPageView;
import testsupport.DeviceOwner;
import testsupport.LoopbackMqttBroker;

/**
 * C2: the Wi-Fi page's MQTT delegate fetches the broker from the cloud, logs in with what the
 * cloud handed out, registers its device and shows what the cloud pushes for it; leaving the page
 * unregisters the device.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttControlJobTest {

    private LoopbackMqttBroker broker;
    private DeviceMqttControlDelegate delegate;

    @After
    public void tearDown() throws Exception {
        if (delegate != null) {
            delegate.onDestroy();
        }
        HetMqttManager.getInstances().destroy();
        broker.close();
    }

    @Test
    public void registersWithTheBrokerShowsPushedFramesAndUnregistersOnLeaving() throws Exception {
        CloudServer cloud = Cloud.start();
        String token = DeviceOwner.signIn(cloud, "c2owner");
        broker = new LoopbackMqttBroker().requireLogin("c2owner", token);
        DeviceRoutes.mqttBroker(cloud, broker.host(), broker.port());
        DeviceBean<?, ?> device = WifiControlJobTest.wifiDevice(cloud, 52001, "wifi-c2", "ACCF23A20001", "c2owner");

        ControlPageView page = new ControlPageView();
        delegate = new DeviceMqttControlDelegate();
        delegate.setDevProtocolComplete(page);
        delegate.onCreate(device, null);
        delegate.setOnUpdateInView(page);
        delegate.onResume();

        String topic = "device/wifi-c2/TYPE_DEVICE_CONTROL";
        // Waiting for one control message means registration is done; the login and the register
        // payload are checked next.
        Cloud.until(() -> broker.count(topic + "/control") == 1);
        assertTrue(broker.logins.get(0).accepted);
        assertTrue(broker.published.get(0).payload.contains("\"action\":\"register\",\"deviceId\":\"wifi-c2\""));

        // Code 101 pushes become run data; a code 110 push with onlineStatus 2 shows as OFFLINE.
        broker.publish(topic, "{\"deviceId\":\"wifi-c2\",\"code\":101,\"data\":{\"power\":1,\"temp\":21}}");
        Cloud.until(() -> has(page.runs, "{\"power\":1,\"temp\":21}"));
        broker.publish(topic, "{\"code\":110,\"data\":{\"deviceId\":\"wifi-c2\",\"onlineStatus\":2}}");
        Cloud.until(() -> page.statuses.contains("OFFLINE"));

        delegate.onDestroy();
        // Cleared so that tearDown does not destroy the delegate a second time.
        delegate = null;
        // Leaving publishes a second control message, the unregister, and removes the
        // subscription; only one login was made for the whole test.
        Cloud.until(() -> broker.count(topic + "/control") == 2 && !broker.hasSubscriber(topic));
        assertTrue(broker.published.get(1).payload.contains("\"action\":\"unregister\""));
        assertEquals(1, broker.logins.size());
    }
}
