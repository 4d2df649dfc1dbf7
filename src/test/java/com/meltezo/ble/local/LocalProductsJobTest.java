/*
 * Each test starts a fake cloud under an account, binds a simulated BLE peer to a product id and
 * opens its device page. It waits until the link is up and notifications are subscribed, then
 * feeds frames and reads back what the page showed and what the cloud stored. ClinkPage is
 * installed as a shadow, so page output is recorded; tearDown closes the page and resets those
 * records, and later tests depend on that. The last test skips the page and drives the product
 * factory and its manager directly.
 */
package com.meltezo.ble.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.BlePeer.until;

import cloud.ClinkRoutes;
import cloud.CloudServer;

import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.bean.ClassBean;
import com.meltezo.ClinkPage;
import com.meltezo.ClinkSession;
import com.meltezo.ble.base.manager.BaseBleNsdManager;
import com.meltezo.ble.base.model.ClinkBleLocalBean;
import com.meltezo.common.ble.factory.BaseClinkBleProductFactory;
import com.meltezo.common.ble.factory.ClinkBleLocalProductConfigImpl;
import com.meltezo.common.ble.ui.H5ComBleNon3AControlActivity;
import com.meltezo.common.manager.BindProductManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import testsupport.BlePeer;
import testsupport.Cloud;

/**
 * E6: the local BLE products of ClinkBleLocalProduct.json (service FFF0, notify FFF1, write FFF2,
 * linked by MAC) on their device page, each decoded by the module its product name selects:
 * Brookstone (its number: measuring steps, or a reading x 0.01), the XS scale (the page's user
 * profile written as an A5 10 command; weight, fat/water, muscle/bone, calories/score frames with
 * a sum) and the GaoMu thermometer (FF, tenths of a degree, XOR check). Measurements are shown and
 * uploaded; steps, profiles and frames failing their check are not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClinkPage.class)
public class LocalProductsJobTest {
    /**
     * Notify characteristic that every device() peer exposes; all test frames are sent through it.
     */
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

    /**
     * Held so tearDown can close the page open() created; it stays null in tests that never call
     * open().
     */
    private ActivityController<H5ComBleNon3AControlActivity> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        // Clears what the shadow page recorded, so showed() and calls() in the next test see only
        // that test's output.
        ClinkPage.reset();
    }

    /** The device bound to the account, advertising; its page opened and linked. Returns the deviceId. */
    private String open(CloudServer cloud, String account, int productId, BlePeer device) {
        // Binding records the MAC on the account, and the page links to the device by that MAC.
        String deviceId = ClinkRoutes.bind(cloud, account, productId, device.mac);
        ClinkSession.advertiseLe(device);
        page = ClinkSession.openPage(ClinkSession.device(cloud, deviceId));
        // Because this also waits for the subscription, the notify() calls that follow reach a
        // listening decoder.
        until(() -> ClinkPage.showed("{\"Base_Null_Status_Connect\":1}") && device.subscribed.size() > 0);
        return deviceId;
    }

    private static BlePeer device(String mac, String name) {
        return ClinkSession.peer(mac, name, "0000fff0-0000-1000-8000-00805f9b34fb", NOTIFY.toString(), false,
                "0000fff2-0000-1000-8000-00805f9b34fb");
    }

    @Test
    public void brookstoneShowsItsStepsAndUploadsTheReading() throws Exception {
        CloudServer cloud = ClinkSession.start("e6brook");
        BlePeer brookstone = device("C8:FD:19:12:50:01", "Brookstone");
        String deviceId = open(cloud, "e6brook", 12501, brookstone);

        // 00 03 is expected to show step 4 on the page and is not uploaded.
        brookstone.notify(NOTIFY, new byte[]{0x00, 0x03});
        until(() -> ClinkPage.showed("{\"Base_Null_Step_Null\":4}"));
        // 8F B5 is 36789; times 0.01 gives 367.89, and the upload holds 367, so the fraction is
        // dropped.
        brookstone.notify(NOTIFY, new byte[]{(byte) 0x8F, (byte) 0xB5});
        until(() -> !ClinkRoutes.readings(cloud, deviceId).isEmpty());

        assertEquals("{\"Base_Null_Percent_Null\":367}", ClinkRoutes.readings(cloud, deviceId).get(0));
        // The first updataControlData call sent to the page carries the connection state.
        assertTrue(ClinkPage.calls("updataControlData").get(0).contains("Base_Null_OnOff_Connect"));
    }

    @Test
    public void xsScaleTakesTheProfileAndUploadsTheWholeResult() throws Exception {
        CloudServer cloud = ClinkSession.start("e6xs");
        BlePeer scale = device("C8:FD:19:12:50:02", "XS-Scale");
        String deviceId = open(cloud, "e6xs", 12502, scale);

        // The page sends the profile, which becomes the command checked below: age 25 and height
        // 170 appear as bytes 3 and 4.
        ClinkPage.send(page.get(), "{\"Base_Null_TypeSet_Gender\":0,\"Base_Null_ValueSet_Age\":25,\"Base_Null_ValueSet_Height\":170}",
                "s1", "f1");
        until(() -> !scale.written.isEmpty());
        assertArrayEquals(new byte[]{(byte) 0xA5, 0x10, 0x01, 25, (byte) 170, 0, 0, (byte) 0xD4}, scale.written.get(0));

        // 0x02BC = 700 becomes the weight.
        scale.notify(NOTIFY, xs(0x02, 0xBC, 0x00, 0x00, 0xAA));
        // 0x00DC = 220 is the fat rate and 0x0226 = 550 is the moisture.
        scale.notify(NOTIFY, xs(0x00, 0xDC, 0x02, 0x26, 0xB0));
        // 0x019A = 410 is the muscle; the bone expected is 28, the value of 0x1C.
        scale.notify(NOTIFY, xs(0x01, 0x9A, 0x1C, 0x00, 0xC0));
        byte[] corrupt = xs(0x07, 0xD0, 0x00, 0xE1, 0xD0);
        // The good check byte is 0x88 (7+208+0+225+208 = 648, low byte 0x88); raising it to 0x89
        // makes the frame fail its sum and be dropped.
        corrupt[7]++;
        scale.notify(NOTIFY, corrupt);
        // The same frame with a good sum, 0x07D0 = 2000 calories and 0x00E1 = 225 score, completes
        // the result.
        scale.notify(NOTIFY, xs(0x07, 0xD0, 0x00, 0xE1, 0xD0));
        until(() -> !ClinkRoutes.readings(cloud, deviceId).isEmpty());

        List<String> readings = ClinkRoutes.readings(cloud, deviceId);
        // A single upload holds every frame's values; the corrupt frame added no reading of its
        // own.
        assertEquals(1, readings.size());
        String r = readings.get(0);
        assertTrue(r, r.contains("\"Base_Measure_Value_Weight\":700") && r.contains("\"Base_Measure_Percent_BodyFatRate\":220")
                && r.contains("\"Base_Measure_Value_Moisture\":550") && r.contains("\"Base_Measure_Value_Muscle\":410")
                && r.contains("\"Base_Measure_Value_Bone\":28") && r.contains("\"Base_Measure_Value_Consumption\":2000")
                && r.contains("\"Base_Measure_Value_Score\":225") && r.contains("\"Base_Measure_Status_Null\":0"));
    }

    @Test
    public void xsScaleDropsAShortFrameAndGoesOnDecoding() throws Exception {
        CloudServer cloud = ClinkSession.start("e6xsshort");
        BlePeer scale = device("C8:FD:19:12:50:04", "XS-Scale");
        String deviceId = open(cloud, "e6xsshort", 12502, scale);

        // Four bytes is shorter than the eight-byte frame; it must be skipped without stopping the
        // decoding of later frames.
        scale.notify(NOTIFY, new byte[]{(byte) 0xFF, 0x00, 0x01, 0x02});
        // 0x01+0x01+0+0+0xF0 = 0xF2 is its check byte; this frame alone yields the one upload.
        scale.notify(NOTIFY, xs(0x01, 0x01, 0x00, 0x00, 0xF0));
        until(() -> !ClinkRoutes.readings(cloud, deviceId).isEmpty());

        List<String> readings = ClinkRoutes.readings(cloud, deviceId);
        assertEquals(1, readings.size());
        assertTrue(readings.get(0), readings.get(0).contains("\"Base_Measure_Status_Null\":0"));
    }

    @Test
    public void gaoMuUploadsATemperatureThatPassesItsCheck() throws Exception {
        CloudServer cloud = ClinkSession.start("e6gaomu");
        BlePeer thermometer = device("C8:FD:19:12:50:03", "GaoMu");
        String deviceId = open(cloud, "e6gaomu", 12503, thermometer);

        // Both frames carry 0x016F = 367 tenths, which is 36.7 degrees, and differ only in the
        // check byte, so at most one of them can pass.
        thermometer.notify(NOTIFY, new byte[]{(byte) 0xFF, 0x01, 0x6F, 0x6F});
        thermometer.notify(NOTIFY, new byte[]{(byte) 0xFF, 0x01, 0x6F, 0x6E});
        until(() -> !ClinkRoutes.readings(cloud, deviceId).isEmpty());

        List<String> readings = ClinkRoutes.readings(cloud, deviceId);
        assertEquals(1, readings.size());
        assertTrue(readings.get(0), readings.get(0).contains("\"Base_Null_String_Temp\":\"36.7\""));
        // The page must not show a 36.8 reading from either frame.
        assertFalse(ClinkPage.showed("\"Base_Null_String_Temp\":\"36.8\""));
    }

    @Test
    public void aProductWithoutItsModuleClassStartsNoConnection() throws Exception {
        // Starts the fake cloud only; no page is opened, so tearDown finds page null.
        ClinkSession.start("e6nomodule");
        // Registered as ClinkSDK registers each entry of ClinkBleLocalProduct.json; no "NolanModule" exists.
        BindProductManager.getInstance().registerProduct(new ClassBean(ClinkBleLocalProductConfigImpl.class)
                .parmType(ClinkBleLocalBean.class).args(GsonUtil.getInstance().toObject("{\"productId\":12505,"
                        + "\"productName\":\"Nolan\",\"deviceName\":\"Nolan\",\"scanType\":0,\"macType\":1,"
                        + "\"services\":\"fff0\",\"notifyChars\":\"fff1\"}", ClinkBleLocalBean.class)));
        BlePeer nolan = device("C8:FD:19:12:50:05", "Nolan");
        ClinkSession.advertiseLe(nolan);

        // The manager as the device page gets and starts it, then connects it to the device.
        BaseClinkBleProductFactory product = BindProductManager.getInstance().getProduct(12505);
        DevArgsBean args = new DevArgsBean();
        args.setProductId(12505);
        args.setContext(Cloud.app());
        product.init(args, false);
        BaseBleNsdManager manager = product.getBleManager();
        manager.init(Cloud.app());
        manager.connect(nolan.mac);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // a product with its module links in this time

        // No link attempt reached the peer, so the missing module stopped the connection before it
        // began.
        assertTrue(nolan.links.isEmpty());
    }

    /** An XS frame: FF, 0, two 16-bit values (hi, lo), the frame type, low byte of the sum of bytes 2-6. */
    private static byte[] xs(int hi1, int lo1, int hi2, int lo2, int type) {
        // Byte 7 is filled after the array is built because the sum covers bytes 2-6 only.
        byte[] f = {(byte) 0xFF, 0, (byte) hi1, (byte) lo1, (byte) hi2, (byte) lo2, (byte) type, 0};
        // The byte cast keeps the low eight bits; for example 0x02+0xBC+0+0+0xAA = 360 is kept as
        // 0x68.
        f[7] = (byte) (hi1 + lo1 + hi2 + lo2 + type);
        return f;
    }
}
