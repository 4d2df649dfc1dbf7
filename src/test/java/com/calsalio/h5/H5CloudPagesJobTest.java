/*
 * Opens the Zigbee and NB-IoT H5 control activities against a local cloud, with H5Page shadowing
 * the web page. device() publishes the product's config and run protocols, binds the device with
 * extra fields and returns a DeviceBean read back from the cloud. Each test reports data to the
 * cloud, starts the activity with a pack and a local page, then finishes loading. It checks the
 * script calls recorded in H5Page.replies() and the parameters of the page's command as it arrives
 * at /device/config/set.
 */
package com.calsalio.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.calsalio.h5.sdk.ui.H5ComNbControlActivity;
import com.calsalio.h5.sdk.ui.H5ComZigbeeControlActivity;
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

/**
 * B4, families reached only through the cloud: a Zigbee sub-device (through its gateway) and an
 * NB-IoT device, which sleeps between its reports. Each page opens with its pack, shows what the
 * cloud holds once its page has loaded and hands the page's command to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.class)
public class H5CloudPagesJobTest {

    /**
     * The activity a test opened, kept so tearDown can take it through pause, stop and destroy.
     */
    private ActivityController<?> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        HetMqttManager.getInstances().destroy();
    }

    private static DeviceBean<?, ?> device(CloudServer cloud, String account, int productId, String deviceId,
                                           Map<String, Object> extra) {
        // Clears recorded replies so got() cannot match a reply from an earlier test.
        H5Page.reset();
        // Config and run protocols for the product, reusing the Wi-Fi page tests' XML.
        DeviceRoutes.publishProtocol(cloud, productId, 1, 1, H5WifiPagesJobTest.CONFIG_XML);
        DeviceRoutes.publishProtocol(cloud, productId, 1, 2, H5WifiPagesJobTest.RUN_XML);
        // The caller's map is copied; the fixed ids are put after the extras, so they replace any
        // same-named extra key.
        Map<String, Object> fields = new LinkedHashMap<>(extra);
        fields.put("deviceId", deviceId);
        fields.put("productId", productId);
        fields.put("deviceTypeId", 11);
        fields.put("deviceSubtypeId", 2);
        DeviceRoutes.bind(cloud, account, fields);
        // Built from the cloud's own record of the bound device.
        return H5Page.device(DeviceRoutes.device(cloud, deviceId));
    }

    /**
     * Matches by prefix, so a reply whose JSON carries more fields after the given ones still
     * counts.
     */
    private static boolean got(String prefix) {
        return H5Page.replies().stream().anyMatch(r -> r.startsWith(prefix));
    }

    @Test
    public void zigbee3PageShowsRunDataAsRunAndSendsThroughTheCloud() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b4zb");
        Map<String, Object> zigbee3 = new LinkedHashMap<>();
        zigbee3.put("macAddress", "00124B00B4050001");
        zigbee3.put("bindType", 8);
        zigbee3.put("moduleId", 190);
        DeviceBean<?, ?> device = device(cloud, "b4zb", 64005, "zb-b4", zigbee3);
        DeviceRoutes.report(cloud, "zb-b4", "run", "{\"power\":1,\"temp\":17}");

        H5ComZigbeeControlActivity.startH5ComZigbeeControlActivity(Cloud.app(), H5Page.pack(device, H5Page.localPage("z", "zigbee")));
        page = H5Page.open(H5ComZigbeeControlActivity.class);
        H5Page.finishLoading((Activity) page.get());
        // The JSON is passed to the page as a quoted string. In Java source each inner quote is
        // written as \\\", so the page sees updataRunData("{\"data\":{...".
        H5Page.until(() -> got("updataRunData(\"{\\\"data\\\":{\\\"power\\\":1,\\\"temp\\\":17}"));
        // Run data goes only to the run handler, never to the control one.
        assertFalse(got("updataControlData(\"{\\\"data\\\":{\\\"power\\\":1,\\\"temp\\\":17}"));

        H5NativeBridge bridge = H5Page.js((Activity) page.get(), "bindJavaScript");
        bridge.send("{\"power\":0,\"mode\":2,\"updateFlag\":5}", "s1", "e1");
        H5Page.until(() -> !cloud.requestsTo("/device/config/set").isEmpty());
        // The page's updateFlag is left out of the json sent to the cloud; only power and mode
        // arrive.
        assertEquals("{\"power\":0,\"mode\":2}", cloud.requestsTo("/device/config/set").get(0).params.get("json"));
    }

    @Test
    public void zigbeePageOfADeviceListedOfflineShowsItOnlineOnceTheCloudAnswersItsRunData() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b4zo");
        Map<String, Object> listedOffline = new LinkedHashMap<>();
        listedOffline.put("macAddress", "00124B00B4050002");
        // Bound with onlineStatus 2, which the test name describes as listed offline.
        listedOffline.put("onlineStatus", 2);
        DeviceBean<?, ?> device = device(cloud, "b4zo", 64007, "zb-b4o", listedOffline);
        DeviceRoutes.report(cloud, "zb-b4o", "run", "{\"power\":1,\"temp\":18}");

        H5ComZigbeeControlActivity.startH5ComZigbeeControlActivity(Cloud.app(), H5Page.pack(device, H5Page.localPage("z", "zigbee")));
        page = H5Page.open(H5ComZigbeeControlActivity.class);
        H5Page.finishLoading((Activity) page.get());
        H5Page.until(() -> got("updataOnOffState(\"1\")"));
        // The cloud's run data is enough for the page to show it on ("1"), with no "0" at any
        // point.
        assertFalse(got("updataOnOffState(\"0\")"));
    }

    @Test
    public void nbPageShowsTheCloudsDataAndLeavesCommandsForTheSleepingDevice() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b4nb");
        Map<String, Object> nb = new LinkedHashMap<>();
        nb.put("macAddress", "860000B4000601");
        DeviceBean<?, ?> device = device(cloud, "b4nb", 64006, "nb-b4", nb);
        DeviceRoutes.report(cloud, "nb-b4", "config", "{\"power\":1,\"mode\":4}");
        DeviceRoutes.report(cloud, "nb-b4", "run", "{\"power\":1,\"temp\":36}");
        // The cloud holds data but marks the device with status 2. Offline sending is switched on
        // for product 64006, so the page should show the data as off ("0") and still send.
        DeviceRoutes.setOnlineStatus(cloud, "nb-b4", 2);
        DeviceApi.setProductOfflineSend("64006", "1");

        H5ComNbControlActivity.startH5ComNbControlActivity(Cloud.app(), H5Page.pack(device, H5Page.localPage("n", "nb")));
        page = H5Page.open(H5ComNbControlActivity.class);
        H5Page.finishLoading((Activity) page.get());
        H5Page.until(() -> got("updataControlData(\"{\\\"data\\\":{\\\"power\\\":1,\\\"mode\\\":4}")
                && got("updataOnOffState(\"0\")"));

        H5NativeBridge bridge = H5Page.js((Activity) page.get(), "bindJavaScript");
        bridge.send("{\"power\":0,\"mode\":1}", "s1", "e1");
        H5Page.until(() -> !cloud.requestsTo("/device/config/set").isEmpty());
        CloudServer.Request set = cloud.requestsTo("/device/config/set").get(0);
        // The command is marked for offline sending. The json may carry more after mode, so only
        // its start is checked.
        assertEquals("1", set.params.get("isOfflineSend"));
        assertTrue(set.params.get("json"), set.params.get("json").startsWith("{\"power\":0,\"mode\":1"));
    }
}
