/*
 * Runs the full path from the H5 route to an upload, against the cloud and a BLE meter set up in
 * the test. The H5 life cycle is registered and created, and the common package and the 7063
 * plug-in are published. The meter is then bound and given a peer, and the route is called with
 * the device as JSON. The test drains started services until an activity start appears, then
 * drives the page through ClinkPage. It sends a step command and notifies two frames from the
 * meter. Last, it checks the one reading the cloud stored and the upload's data type.
 */
package com.meltezo.common.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BlePeer.until;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import cloud.ClinkRoutes;
import cloud.CloudServer;
import cloud.H5Routes;

import com.calsalio.HLifeCycleManager;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.sdk.HeTHFiveLifeCycle;
import com.calsalio.h5.sdk.biz.H5PlugManager;
import com.calsalio.sdk.ArgsBean;
import com.calsalio.yl.base.utils.H5Utils;
import com.meltezo.ClinkPage;
import com.meltezo.ClinkSession;
import com.meltezo.common.ble.ui.H5ComBleNon3AControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import testsupport.BlePeer;
import testsupport.Cloud;

/**
 * E2: the H5 route "common/toDeviceControlPage" (H5Utils.toH5ControlPage with the device the page
 * hands over) fetches the product's H5 plug-in and, the product being a Clink BLE product, opens
 * H5ComBleNon3AControlActivity on the plug-in's page. BleNsdControlDelegate links the meter by the
 * identifier the cloud keeps; a measurement the page starts ends in a result that is shown and
 * uploaded as the device's data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClinkPage.class)
public class H5RouteBlePageJobTest {
    /**
     * The app sign names both the H5 life cycle's argument and the common package published for
     * it, so the two must match.
     */
    private static final String APP_SIGN = "com.calsalio.sleep.common";
    private static final String MAC = "C8:FD:19:70:63:22";
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * Kept so tearDown can close the page even when an assertion fails.
     */
    private ActivityController<H5ComBleNon3AControlActivity> page;

    @After
    public void tearDown() {
        if (page != null) {
            // The page is paused, stopped and destroyed in that order, as a real close would do.
            // ClinkPage is then reset so the next test starts with no recorded calls.
            page.pause().stop().destroy();
        }
        ClinkPage.reset();
    }

    /**
     * Builds a meter frame: 0xAA, the command, the payload length, the payload, then the low byte
     * of command + length + payload. For example, frame(0x01, 0x00, 0x64) sums 1 + 2 + 0 + 100 =
     * 103, giving AA 01 02 00 64 67.
     */
    private static byte[] frame(int command, int... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xAA;
        f[1] = (byte) command;
        f[2] = (byte) payload.length;
        int sum = command + payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
            sum += payload[i];
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /** The services the app started run as Android runs them. */
    @SuppressWarnings("unchecked")
    private static void runServices() {
        // Robolectric only records startService, so this loop takes each recorded start and runs
        // it. It builds the named service with its intent and calls create and startCommand, until
        // the queue is empty.
        for (Intent i; (i = shadowOf(Cloud.app()).getNextStartedService()) != null; ) {
            try {
                Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A started service whose class cannot be loaded fails the test instead of being
                // skipped.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void routeOpensTheClinkPageWhichUploadsTheMeasurement() throws Exception {
        CloudServer cloud = ClinkSession.start("e2nurse");
        HLifeCycleManager.getInstance().register(new ArgsBean(HeTHFiveLifeCycle.class).argsTypes(String.class).args(APP_SIGN));
        HLifeCycleManager.getInstance().onCreate(Cloud.app());
        // With the common version check off, the plug-in opens against the published common
        // package without that check.
        H5PlugManager.getInstance().setComVersionCheck(false);
        H5Routes.publishCommon(cloud, APP_SIGN, "3", Collections.singletonMap("het.js", "v3"));
        H5Routes.publishPlugin(cloud, 7063, "1", false, null, Collections.singletonMap("index.html", "<html>bp</html>"));
        String deviceId = ClinkRoutes.bind(cloud, "e2nurse", 7063, MAC);
        BlePeer meter = ClinkSession.peer(MAC, "WBP202", "0000fff0-0000-1000-8000-00805f9b34fb",
                NOTIFY.toString(), false, "0000fff2-0000-1000-8000-00805f9b34fb");
        // The device is sent through JSON and back, in the same form the route receives it from
        // the page.
        String routeContent = GsonUtil.getInstance().toJson(ClinkSession.device(cloud, deviceId));
        ClinkSession.grantBluetooth();

        Activity h5 = Robolectric.buildActivity(Activity.class).setup().get();
        H5Utils.INSTANCE.toH5ControlPage(h5, GsonUtil.getInstance().toObject(routeContent, DeviceBean.class));
        // Each round drains the started services before peeking, so any service the route starts
        // runs before the test looks for the control page.
        until(() -> {
            runServices();
            return shadowOf(Cloud.app()).peekNextStartedActivity() != null;
        });
        page = ClinkSession.started(H5ComBleNon3AControlActivity.class);
        // Waits until the page has shown the connected status (1) before it sends any command.
        until(() -> ClinkPage.showed("\"Base_Null_Status_Connect\":1"));
        assertTrue(ClinkPage.calls("updataControlData").size() > 0);
        String opened = ClinkPage.loaded().get(0);
        // The page must have loaded the unpacked plug-in from a file: URL under the product's
        // folder, ending at index.html.
        assertTrue(opened, opened.startsWith("file:") && opened.contains("7063") && opened.endsWith("/index.html"));

        // "s1" and "f1" are the page's success and failure callback names; the wait below needs
        // both the success call and a write to the meter.
        ClinkPage.send(page.get(), "{\"Base_Null_Step_Null\":0}", "s1", "f1");
        until(() -> ClinkPage.calls("success").size() > 0 && meter.written.size() > 0);
        // A command-1 frame with payload 00 64 is expected to show on the page as the value 100.
        meter.notify(NOTIFY, frame(0x01, 0x00, 0x64));
        until(() -> ClinkPage.showed("\"Base_Null_ValueChar_Null\":100"));
        // A command-2 frame with payload 00 80 52 42 00 should give SP 128, DP 82 and heart rate
        // 66, which the asserts below read from the stored reading.
        meter.notify(NOTIFY, frame(0x02, 0x00, 0x80, 82, 66, 0x00));
        until(() -> !ClinkRoutes.readings(cloud, deviceId).isEmpty());

        List<String> readings = ClinkRoutes.readings(cloud, deviceId);
        assertEquals(1, readings.size());
        assertTrue(readings.get(0), readings.get(0).startsWith(
                "{\"Base_Null_ValueChar_SP\":128,\"Base_Null_ValueChar_DP\":82,\"Base_Null_ValueChar_HeartRate\":66,\"Base_ExtEnvironment_Status_Null\":2"));
        assertTrue(ClinkPage.showed("\"Base_Null_ValueChar_SP\":128"));
        // The first upload request carries the data type "2".
        assertEquals("2", cloud.requestsTo("/device/data/common/upload").get(0).params.get("dataType"));
    }
}
