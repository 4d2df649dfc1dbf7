/*
 * Checks the MQTT path from start-up to control. DeviceLifeCycle is registered with
 * HLifeCycleManager, whose onCreate makes an IMqttSDK reachable through HService. An
 * MqttDeviceControlSDK then loads the device's protocol, polls the cloud, receives a frame the
 * loopback broker publishes, and sends a command that the cloud stores. The nested Page records
 * every facade callback as a line of text, so the test waits on and searches a single list. The
 * broker accepts only the owner's account with the token from sign-in, and the cloud is told its
 * host and port before anything connects.
 */
package com.calsalio.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static testsupport.ControlPageView.has;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.HLifeCycleManager;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.sdk.MqttDeviceControlSDK;
import com.calsalio.device.sdk.bean.DevType;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.bean.DeviceParamBean;
import com.calsalio.device.sdk.callback.OnDeviceDataListener;
import com.calsalio.device.sdk.callback.OnProtocolLoadListener;
import com.calsalio.device.sdk.callback.OnSendListener;
import com.calsalio.library.mqtt.IMqttSDK;
import com.calsalio.library.mqtt.callback.OnDevBaseCallback;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;
import com.calsalio.sdk.HService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.Cloud;
import testsupport.DeviceOwner;
import testsupport.LoopbackMqttBroker;

/**
 * C8: DeviceLifeCycle brings in the MQTT life cycle, which offers the MQTT SDK; through it a push
 * requirement is registered, and the Wi-Fi + MQTT control facade loads the protocol,
 * polls the cloud, takes the frames the cloud pushes and sends a command through the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlSdkJobTest {

    private LoopbackMqttBroker broker;
    private MqttDeviceControlSDK sdk;

    /** Everything the facade tells its page, as "TYPE data" lines. */
    static final class Page extends OnDeviceDataListener implements OnProtocolLoadListener, OnSendListener {
        /**
         * CopyOnWriteArrayList lets callbacks append while the test thread reads and searches the
         * list.
         */
        final List<String> got = new CopyOnWriteArrayList<>();

        @Override
        protected void onDataRecv(DevType type, Object data) {
            got.add(type + " " + data);
        }

        @Override
        public void onDeviceOnLine() {
            got.add("online");
        }

        @Override
        public void onDeviceOffLine() {
            got.add("offline");
        }

        @Override
        public void onDeviceException(int code, Throwable throwable) {
            got.add("exception " + code + " " + throwable.getMessage());
        }

        @Override
        public void onLoadSucess(DeviceJsonBean json) {
            // Only the config JSON is recorded, and the test matches it against the all-zero
            // template.
            got.add("protocol " + json.getConfigJson());
        }

        @Override
        public void onLoadFailed(Throwable throwable) {
            got.add("protocol failed " + throwable);
        }

        @Override
        public void onSucess() {
            got.add("sent");
        }

        @Override
        public void onFailed(int code, Throwable throwable) {
            got.add("send failed " + code + " " + throwable.getMessage());
        }
    }

    @After
    public void tearDown() throws Exception {
        if (sdk != null) {
            sdk.onDestroy();
        }
        // HetMqttManager is reached through getInstances, so it outlives the test; destroying it
        // keeps this connection out of the next test.
        HetMqttManager.getInstances().destroy();
        broker.close();
    }

    @Test
    public void lifeCycleOffersTheSdksAndTheFacadePollsTakesPushesAndSends() throws Exception {
        CloudServer cloud = Cloud.start();
        String token = DeviceOwner.signIn(cloud, "c8owner");
        broker = new LoopbackMqttBroker().requireLogin("c8owner", token);
        // The cloud hands this host and port to clients, which is how the SDK reaches the loopback
        // broker.
        DeviceRoutes.mqttBroker(cloud, broker.host(), broker.port());
        DeviceBean<?, ?> device = WifiControlJobTest.wifiDevice(cloud, 58001, "wifi-c8", "ACCF23A80001", "c8owner");
        // A run report stored in advance; the facade's poll returns it, which is where temp 19
        // comes from.
        DeviceRoutes.report(cloud, "wifi-c8", "run", "{\"power\":1,\"temp\":19,\"humidity\":35}");

        // Registration has to come before onCreate; after onCreate the MQTT service can be looked
        // up from HService.
        HLifeCycleManager.getInstance().register(DeviceLifeCycle.class);
        HLifeCycleManager.getInstance().onCreate(Cloud.app());
        IMqttSDK mqtt = HService.getService(IMqttSDK.class);
        assertNotNull(mqtt);
        List<String> subscribed = new CopyOnWriteArrayList<>();
        // The reply echoes the requested transfer type together with isPush 1.
        mqtt.setSubscribe("1", "deviceData", new OnDevBaseCallback() {
            @Override
            public void onSubscribeSucess(String result) {
                subscribed.add(result);
            }

            @Override
            public void onSubscribeFailed(Throwable throwable) {
                subscribed.add("failed " + throwable);
            }
        });
        Cloud.until(() -> !subscribed.isEmpty());
        assertEquals("{\"transferType\":\"deviceData\",\"isPush\":1}", subscribed.get(0));

        Page page = new Page();
        sdk = new MqttDeviceControlSDK(device);
        DeviceParamBean params = new DeviceParamBean();
        // A 300 ms poll interval keeps the wait for the polled temp 19 short.
        params.interval = 300;
        sdk.onCreate(params, page, page);
        Cloud.until(() -> has(page.got, "protocol {\"power\":0,\"mode\":0,\"temp\":0,\"updateFlag\":0}")
                && has(page.got, "\"temp\":19"));

        String topic = "device/wifi-c8/TYPE_DEVICE_CONTROL";
        // The publish waits for the facade's subscription; a message sent earlier would reach no
        // subscriber.
        Cloud.until(() -> broker.hasSubscriber(topic));
        // The facade passes the data object of this code 100 frame on as DEV_CONFIG.
        broker.publish(topic, "{\"deviceId\":\"wifi-c8\",\"code\":100,\"data\":{\"power\":1,\"mode\":4}}");
        Cloud.until(() -> page.got.contains("DEV_CONFIG {\"power\":1,\"mode\":4}"));

        sdk.send("{\"mode\":2}", page);
        Cloud.until(() -> page.got.contains("sent"));
        // The cloud keeps the sent mode; its numbers come back as Long, hence 2L.
        assertEquals(2L, DeviceRoutes.config(cloud, "wifi-c8").get("mode"));
        // No callback of any kind, protocol or send, may have reported a failure.
        assertTrue(page.got.toString(), !has(page.got, "failed"));
    }
}
