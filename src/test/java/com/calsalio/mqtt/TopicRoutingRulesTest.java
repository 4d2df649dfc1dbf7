/*
 * Drives HetMqttManager, HeTDevMqttSDK and DeviceMqttControlDelegate against a loopback broker
 * that the fake cloud advertises. Each test signs in and points the cloud at the broker, then
 * registers devices and publishes frames. It then waits on the frames list, the broker's counters
 * or the page views. Registration is reference-counted per device and type. Frames are filtered by
 * topic, tagged with a device id and reshaped before listeners see them.
 */
package com.calsalio.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ControlPageView.has;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.control.DeviceMqttControlDelegate;
import com.calsalio.library.mqtt.callback.OnMqttDataListener;
import com.calsalio.mqtt.sdk.manager.HeTDevMqttSDK;
import com.calsalio.mqtt.sdk.manager.HetMqttManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.Cloud;
import testsupport.ControlPageView;
import testsupport.DeviceOwner;
import testsupport.LoopbackMqttBroker;

/** Which frames of the broker reach which listener (HetMqttManager, HeTDevMqttSDK, the MQTT delegate). */
@RunWith(RobolectricTestRunner.class)
public class TopicRoutingRulesTest {

    /**
     * Device topics are "device/<id>/" plus this type; control messages go to that topic plus
     * "/control".
     */
    private static final String TYPE = "TYPE_DEVICE_CONTROL";
    private LoopbackMqttBroker broker;
    /**
     * The listener runs on MQTT threads while the test thread polls, so the list must tolerate
     * concurrent reads.
     */
    private final List<String> frames = new CopyOnWriteArrayList<>();
    /**
     * Each frame becomes "deviceId code data", the text the assertions compare against.
     */
    private final OnMqttDataListener listener = f -> frames.add(f.getDeviceId() + " " + f.getCode() + " " + f.getJsonData());
    private final List<DeviceMqttControlDelegate> pages = new ArrayList<>();

    /**
     * Call this before registering devices: the broker accepts only this account's token, the
     * cloud must already name the broker, and the observer must be in place before frames arrive.
     */
    private CloudServer connectable(String account) throws Exception {
        CloudServer cloud = Cloud.start();
        String token = DeviceOwner.signIn(cloud, account);
        broker = new LoopbackMqttBroker().requireLogin(account, token);
        DeviceRoutes.mqttBroker(cloud, broker.host(), broker.port());
        HeTDevMqttSDK.getInstance().registerObserver(listener);
        return cloud;
    }

    @After
    public void tearDown() throws Exception {
        // Pages are destroyed first so they unregister their devices while the manager and broker
        // are still up.
        for (DeviceMqttControlDelegate page : pages) {
            page.onDestroy();
        }
        HeTDevMqttSDK.getInstance().unregisterObserver(listener);
        // Destroying the shared manager keeps its connection and registrations out of the next
        // test.
        HetMqttManager.getInstances().destroy();
        if (broker != null) {
            broker.close();
        }
    }

    @Test
    public void aDeviceRegisteredByTwoPagesStaysSubscribedUntilBothLeave() throws Exception {
        connectable("mq1owner");
        String topic = "device/mq-1/" + TYPE;
        HetMqttManager.getInstances().registerDevice("mq-1", TYPE);
        HetMqttManager.getInstances().registerDevice("mq-1", TYPE);
        // Two registrations of the same device and type produce only one control message.
        Cloud.until(() -> broker.count(topic + "/control") == 1);

        HetMqttManager.getInstances().unRegisterDevice("mq-1", TYPE);
        // After one unregister, the remaining registration keeps the subscription, so this frame
        // still arrives and no second control message is sent.
        broker.publish(topic, "{\"code\":101,\"data\":{\"temp\":1}}");
        Cloud.until(() -> frames.contains("mq-1 101 {\"temp\":1}"));
        assertEquals(1, broker.count(topic + "/control"));

        HetMqttManager.getInstances().unRegisterDevice("mq-1", TYPE);
        // Only the last unregister sends the second control message and drops the subscription.
        Cloud.until(() -> broker.count(topic + "/control") == 2 && !broker.hasSubscriber(topic));
        assertTrue(broker.published.get(1).payload.contains("\"action\":\"unregister\""));
    }

    @Test
    public void framesNameTheTopicsDeviceUnlessTheyNameTheirOwnAndStatusObjectsBecomeKeyValueText() throws Exception {
        connectable("mq2owner");
        String topic = "device/mq-2/" + TYPE;
        List<Object> posted = new CopyOnWriteArrayList<>();
        RxManage.getInstance().register("mq-2" + TYPE, posted::add);
        HetMqttManager.getInstances().registerDevice("mq-2", TYPE);
        Cloud.until(() -> broker.hasSubscriber(topic));

        // Non-JSON text is dropped and never reaches the listener.
        broker.publish(topic, "not a frame");
        // An object data is handed on as a map's key=value text, not as JSON.
        broker.publish(topic, "{\"code\":110,\"data\":{\"deviceId\":\"mq-2\",\"onlineStatus\":1}}");
        // A frame naming its own deviceId keeps it over the topic's id; string data passes through
        // unchanged.
        broker.publish(topic, "{\"deviceId\":\"mq-2b\",\"code\":100,\"data\":\"raw text\"}");
        // mq-3 was never registered, so this frame is not expected in frames.
        broker.publish("device/mq-3/" + TYPE, "{\"code\":101,\"data\":{}}");
        // Array data stays JSON text; three listener frames in all, from five publishes.
        broker.publish(topic, "{\"code\":102,\"data\":[1,2]}");
        Cloud.until(() -> frames.size() == 3);

        assertEquals("mq-2 110 {deviceId=mq-2, onlineStatus=1}", frames.get(0));
        assertEquals("mq-2b 100 raw text", frames.get(1));
        assertEquals("mq-2 102 [1,2]", frames.get(2));
        // Two posts reach the RxManage key of device id plus type; the key is unregistered
        // afterwards so it does not outlive the test.
        Cloud.until(() -> posted.size() == 2);
        RxManage.getInstance().unregister("mq-2" + TYPE);
    }

    @Test
    public void afterTheBrokerDropsTheLinkTheAppReconnectsAndSubscribesItsDevicesAgain() throws Exception {
        connectable("mq4owner");
        String topic = "device/mq-4/" + TYPE;
        HetMqttManager.getInstances().registerDevice("mq-4", TYPE);
        Cloud.until(() -> broker.count(topic + "/control") == 1);

        // After the broker drops every client, the app logs in again and re-sends the control
        // message for each device it had registered.
        broker.dropClients();
        Cloud.until(() -> broker.count(topic + "/control") == 2);
        broker.publish(topic, "{\"code\":101,\"data\":{\"temp\":4}}");
        Cloud.until(() -> frames.contains("mq-4 101 {\"temp\":4}"));
        // Exactly one reconnect: the first login plus one more.
        assertEquals(2, broker.logins.size());
    }

    @Test
    public void eachControlPageShowsOnlyTheFramesOfItsOwnDevice() throws Exception {
        CloudServer cloud = connectable("mq5owner");
        ControlPageView first = page(cloud, "mq5owner", "mq-5a", "ACCF23D50001");
        ControlPageView second = page(cloud, "mq5owner", "mq-5b", "ACCF23D50002");
        Cloud.until(() -> broker.hasSubscriber("device/mq-5a/" + TYPE) && broker.hasSubscriber("device/mq-5b/" + TYPE));

        broker.publish("device/mq-5a/" + TYPE, "{\"deviceId\":\"mq-5a\",\"code\":101,\"data\":{\"temp\":51}}");
        broker.publish("device/mq-5b/" + TYPE, "{\"deviceId\":\"mq-5b\",\"code\":101,\"data\":{\"temp\":52}}");
        Cloud.until(() -> has(first.runs, "\"temp\":51") && has(second.runs, "\"temp\":52"));

        // The failure message prints everything the page ran.
        assertTrue(first.runs.toString(), !has(first.runs, "\"temp\":52"));
        assertTrue(second.runs.toString(), !has(second.runs, "\"temp\":51"));
    }

    /**
     * Binds a device of product 62001 to the account, rebuilds it as a DeviceBean by JSON round
     * trip, and attaches a view to a new delegate; the delegate is kept for tearDown.
     */
    private ControlPageView page(CloudServer cloud, String account, String deviceId, String mac) {
        DeviceRoutes.bind(cloud, account, GsonUtil.getInstance().toObject(
                "{\"deviceId\":\"" + deviceId + "\",\"macAddress\":\"" + mac + "\",\"productId\":62001}", java.util.Map.class));
        DeviceBean<?, ?> device = GsonUtil.getInstance().toObject(
                GsonUtil.getInstance().toJson(DeviceRoutes.device(cloud, deviceId)), DeviceBean.class);
        ControlPageView view = new ControlPageView();
        DeviceMqttControlDelegate delegate = new DeviceMqttControlDelegate();
        delegate.onCreate(device, null);
        delegate.setOnUpdateInView(view);
        pages.add(delegate);
        return view;
    }
}
