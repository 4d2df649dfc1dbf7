/*
 * Runs three meters of the BloLightProductConfigImpl group (7214, 6920, 7063) on their device page
 * against a fake cloud and a fake BLE peer. Each test binds the meter's MAC, creates the peer,
 * opens the page and waits for the connect status. The test then sends step 0 to start a
 * measurement and checks that the start frame 0x10 was written. It feeds frames built by frame(),
 * watches what the page shows and when readings reach the cloud. open() stores the peer in a
 * shared field that each test reads right after calling it, and tearDown closes the page and
 * resets the ClinkPage shadow.
 */
package com.meltezo.blolight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.BlePeer.until;

import cloud.ClinkRoutes;
import cloud.CloudServer;

import com.meltezo.ClinkPage;
import com.meltezo.ClinkSession;
import com.meltezo.blolight.accessnet.impl.BloLightProductConfigImpl;
import com.meltezo.common.ble.ui.H5ComBleNon3AControlActivity;
import com.meltezo.common.manager.BindProductManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import testsupport.BlePeer;

/**
 * E3: BloLight meters on their device page (opened as ClinkSDK.startPage opens it, the meter
 * connected by the identifier the cloud keeps for it). The page starts and stops a measurement;
 * the meter's frames (0xAA, command, length, payload, sum) reach the page as run data, and the
 * readings go to the cloud: the oximeter 7214 (registered to upload on stop) sends its last reading
 * only when stopped; the WT1 thermometer sends the reading after a stop; the blood-pressure meter
 * 7063 shows the cuff pressure and sends a measurement stopped on the meter or failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClinkPage.class)
public class BloLightJobTest {
    /**
     * The same service, notify and write UUIDs as the local BLE products; NOTIFY_UUID is the
     * parsed form that BlePeer.notify takes.
     */
    static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    static final String NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";
    static final String WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    static final UUID NOTIFY_UUID = UUID.fromString(NOTIFY);

    private ActivityController<H5ComBleNon3AControlActivity> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        ClinkPage.reset();
    }

    /** A BloLight frame: 0xAA, command, payload length, payload, low byte of the sum after 0xAA. */
    static byte[] frame(int command, int... payload) {
        // Four bytes besides the payload (header, command, length, sum), so frame(0x10) is AA 10
        // 00 10.
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0xAA;
        f[1] = (byte) command;
        f[2] = (byte) payload.length;
        // The sum starts from the command and the length and leaves out the 0xAA header. For
        // example, frame(0x06, 97, 72) sums 6 + 2 + 97 + 72 = 177, so its last byte is 0xB1.
        int sum = command + payload.length;
        for (int i = 0; i < payload.length; i++) {
            f[3 + i] = (byte) payload[i];
            sum += payload[i];
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /**
     * Set by open() for each test; a test copies it into a local under a clearer name.
     */
    private BlePeer meter;

    /** The meter bound to the account, its page opened and linked; returns the deviceId. */
    private String open(CloudServer cloud, String account, int productId, String mac, String name) {
        String deviceId = ClinkRoutes.bind(cloud, account, productId, mac);
        meter = ClinkSession.peer(mac, name, SERVICE, NOTIFY, false, WRITE);
        page = ClinkSession.openPage(ClinkSession.device(cloud, deviceId));
        // Only the connect status is awaited here, not a subscription as in the local-product
        // tests; frames are sent only after the start write has been seen.
        until(() -> ClinkPage.showed("\"Base_Null_Status_Connect\":1"));
        return deviceId;
    }

    /**
     * Byte arrays compare by identity, so Arrays.equals is needed. The whole written list is
     * scanned because other writes may come before or after the frame looked for.
     */
    private static boolean wrote(BlePeer meter, byte[] frame) {
        for (byte[] w : meter.written) {
            if (Arrays.equals(w, frame)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void oximeterUploadsItsLastReadingWhenStopped() throws Exception {
        CloudServer cloud = ClinkSession.start("e3spo2");
        String deviceId = open(cloud, "e3spo2", 7214, "C8:FD:19:72:14:01", "M70C-1");
        BlePeer oximeter = meter;

        // Step 0 starts a measurement, which the page turns into the start frame 0x10.
        ClinkPage.send(page.get(), "{\"Base_Null_Step_Null\":0}", "s1", "f1");
        until(() -> wrote(oximeter, frame(0x10)));
        oximeter.notify(NOTIFY_UUID, frame(0x06, 97, 72));
        until(() -> ClinkPage.showed("\"Base_Null_Percent_SPO2H\":97"));
        // 0x7F (127) must not be shown, as asserted at the end; the next frame, 98/70, replaces
        // 97/72 as the last good reading.
        oximeter.notify(NOTIFY_UUID, frame(0x06, 0x7F, 72));
        oximeter.notify(NOTIFY_UUID, frame(0x06, 98, 70));
        until(() -> ClinkPage.showed("\"Base_Null_Percent_SPO2H\":98"));
        // For 7214, nothing is uploaded while measuring, however many readings arrive.
        assertTrue(ClinkRoutes.readings(cloud, deviceId).isEmpty());

        // Step 1 stops the measurement: the stop frame 0x11 is written and the last shown reading,
        // 98 and 70, is uploaded once.
        ClinkPage.send(page.get(), "{\"Base_Null_Step_Null\":1}", "s2", "f2");
        until(() -> !ClinkRoutes.readings(cloud, deviceId).isEmpty());
        assertTrue(wrote(oximeter, frame(0x11)));
        List<String> readings = ClinkRoutes.readings(cloud, deviceId);
        assertEquals(1, readings.size());
        assertTrue(readings.get(0), readings.get(0).contains("\"Base_Null_Percent_SPO2H\":98,\"Base_Null_ValueChar_HeartRate\":70"));
        assertTrue(!ClinkPage.showed("\"Base_Null_Percent_SPO2H\":127"));
    }

    @Test
    public void thermometerUploadsTheReadingAfterAStop() throws Exception {
        CloudServer cloud = ClinkSession.start("e3wt1");
        // The app registers 7063 and 7214 only; the WT1 (6920) joins the same BloLight config here.
        BindProductManager.getInstance().registerProduct(BloLightProductConfigImpl.class, 6920);
        String deviceId = open(cloud, "e3wt1", 6920, "C8:FD:19:69:20:01", "WT1-77");
        BlePeer thermometer = meter;

        ClinkPage.send(page.get(), "{\"Base_Null_Step_Null\":0}", "s1", "f1");
        until(() -> wrote(thermometer, frame(0x10)));
        // 0x0E44 is 3652 hundredths, shown as "36.52"; the next frame, 0x0E4D (3661), is shown as
        // "36.61".
        thermometer.notify(NOTIFY_UUID, frame(0x05, 0x0E, 0x44));
        until(() -> ClinkPage.showed("\"Base_Null_String_Temp\":\"36.52\""));
        thermometer.notify(NOTIFY_UUID, frame(0x05, 0x0E, 0x4D));
        until(() -> ClinkPage.showed("\"Base_Null_String_Temp\":\"36.61\""));
        // Readings during the measurement are only shown, never uploaded.
        assertTrue(ClinkRoutes.readings(cloud, deviceId).isEmpty());

        ClinkPage.send(page.get(), "{\"Base_Null_Step_Null\":1}", "s2", "f2");
        until(() -> wrote(thermometer, frame(0x11)));
        // After the stop, one more reading frame is needed; that frame is what gets uploaded.
        thermometer.notify(NOTIFY_UUID, frame(0x05, 0x0E, 0x4D));
        until(() -> !ClinkRoutes.readings(cloud, deviceId).isEmpty());
        assertTrue(ClinkRoutes.readings(cloud, deviceId).get(0).contains("\"Base_Null_String_Temp\":\"36.61\""));
    }

    @Test
    public void pressureMeterShowsTheCuffAndSendsAStopOrAnError() throws Exception {
        CloudServer cloud = ClinkSession.start("e3bp");
        String deviceId = open(cloud, "e3bp", 7063, "C8:FD:19:70:63:01", "WBP202");

        ClinkPage.send(page.get(), "{\"Base_Null_Step_Null\":0}", "s1", "f1");
        until(() -> wrote(meter, frame(0x10)));
        // Cuff-pressure frame: 0x008C is 140, shown together with environment status 1.
        meter.notify(NOTIFY_UUID, frame(0x01, 0x00, 0x8C));
        until(() -> ClinkPage.showed("\"Base_Null_ValueChar_Null\":140,\"Base_ExtEnvironment_Status_Null\":1"));
        // Command 0x04 with an empty payload (a stop on the meter) uploads status 3.
        meter.notify(NOTIFY_UUID, frame(0x04));
        until(() -> ClinkRoutes.readings(cloud, deviceId).size() == 1);
        // The two 0x03 frames together add exactly one more upload, status 0, so one of them must
        // produce no reading.
        meter.notify(NOTIFY_UUID, frame(0x03, 0x00));
        meter.notify(NOTIFY_UUID, frame(0x03, 0x05));
        until(() -> ClinkRoutes.readings(cloud, deviceId).size() == 2);

        // Exactly these two readings, in this order: the pressure shown on the page is not
        // uploaded.
        assertEquals(Arrays.asList("{\"Base_ExtEnvironment_Status_Null\":3}", "{\"Base_ExtEnvironment_Status_Null\":0}"),
                ClinkRoutes.readings(cloud, deviceId));
        // The last write is still the start frame, so neither the meter's stop nor its error makes
        // the page write a stop frame.
        assertArrayEquals(frame(0x10), meter.written.get(meter.written.size() - 1));
    }
}
