/*
 * Runs Bioland meters end to end. An account binds a product and a meter SN in the test cloud, and
 * the real device page opens. Simulated meters advertise and answer the wake command with an SN
 * frame. Once the page reports a connection, a result is pushed with notify, and the test waits
 * until the page shows the converted value and the cloud stores it. ClinkPage, installed as the
 * WebView shadow, records what the page received and is reset after each test.
 */
package com.meltezo.bioland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BlePeer.until;

import cloud.ClinkRoutes;
import cloud.CloudServer;

import com.meltezo.ClinkPage;
import com.meltezo.ClinkSession;
import com.meltezo.bioland.impl.BiolandProductConfigImpl;
import com.meltezo.common.ble.ui.H5ComBleNon3AControlActivity;
import com.meltezo.common.manager.BindProductManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import testsupport.BlePeer;

/**
 * E4: Bioland meters on their device page. The page searches for the product's meters by name,
 * links each, wakes it with command 0 (0x5A, 0x0A, 0, time, sum + 2) and keeps the one whose SN
 * (in its 0x00 reply) is the identifier the cloud keeps; its result (0x03) is shown and uploaded:
 * glucose in mmol/L (mg/dL / 18), temperature from the newer thermometer (service FFF0), blood
 * pressure. A meter with another SN is let go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClinkPage.class)
public class BiolandJobTest {
    /**
     * The older meters' GATT service and its characteristics; the NEW_ ones are the newer
     * thermometer's FFF0 service.
     */
    private static final String SERVICE = "00001000-0000-1000-8000-00805f9b34fb";
    private static final String WRITE = "00001001-0000-1000-8000-00805f9b34fb";
    private static final String INDICATE = "00001002-0000-1000-8000-00805f9b34fb";
    private static final String NEW_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
    private static final String NEW_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
    private static final String NEW_INDICATE = "0000fff1-0000-1000-8000-00805f9b34fb";

    /**
     * The open device page, paused, stopped and destroyed after each test.
     */
    private ActivityController<H5ComBleNon3AControlActivity> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        ClinkPage.reset();
    }

    /** The meter's information reply: 0x55, length 18, command 0, 5 bytes, the SN (9 ASCII bytes), sum. */
    static byte[] snReply(String sn) {
        // Bytes 2 to 7 stay zero, which makes the command 0 and the five bytes before the SN zero;
        // the SN starts at byte 8, cut to nine bytes.
        byte[] f = new byte[18];
        f[0] = 0x55;
        f[1] = 18;
        byte[] ascii = sn.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, f, 8, Math.min(9, ascii.length));
        f[17] = sum(f);
        return f;
    }

    /** A result: 0x55, length 14, command 3, date and time (24-12-15 08:30), 0, then the values. */
    static byte[] result(int... values) {
        // Values start at byte 9, after the zero at byte 8, with room for four before the checksum
        // at byte 13.
        byte[] f = new byte[14];
        f[0] = 0x55;
        f[1] = 14;
        f[2] = 0x03;
        f[3] = 24;
        f[4] = 12;
        f[5] = 15;
        f[6] = 8;
        f[7] = 30;
        for (int i = 0; i < values.length; i++) {
            f[9 + i] = (byte) values[i];
        }
        f[13] = sum(f);
        return f;
    }

    /**
     * Sums every byte but the last as unsigned and keeps the low eight bits: bytes adding up to
     * 300 give 44.
     */
    private static byte sum(byte[] f) {
        int s = 0;
        for (int i = 0; i < f.length - 1; i++) {
            s += f[i] & 0xFF;
        }
        return (byte) s;
    }

    /** A meter that answers the wake-up command (0x5A, 0x0A, 0) with its SN. */
    private static BlePeer meter(String mac, String name, String sn, boolean newModel) {
        // Both models answer the same way; only the service and characteristics differ.
        BlePeer m = newModel ? ClinkSession.peer(mac, name, NEW_SERVICE, NEW_INDICATE, true, NEW_WRITE)
                : ClinkSession.peer(mac, name, SERVICE, INDICATE, true, WRITE);
        UUID indicate = UUID.fromString(newModel ? NEW_INDICATE : INDICATE);
        UUID write = UUID.fromString(newModel ? NEW_WRITE : WRITE);
        return m.firmware((peer, c, v) -> {
            // Only a 10-byte write to the write characteristic starting 5A 0A 00 counts as the
            // wake command; anything else gets no reply.
            if (write.equals(c) && v.length == 10 && v[0] == 0x5A && v[1] == 0x0A && v[2] == 0x00) {
                peer.notify(indicate, snReply(sn));
            }
        });
    }

    /** Whether the cloud got a reading of the device holding the text. */
    private static boolean uploaded(CloudServer cloud, String deviceId, String text) {
        for (String reading : ClinkRoutes.readings(cloud, deviceId)) {
            if (reading.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private String open(CloudServer cloud, String account, int productId, String sn) {
        // The cloud binds the SN to the product for the account, and the page opens with the
        // device as the cloud lists it.
        String deviceId = ClinkRoutes.bind(cloud, account, productId, sn);
        page = ClinkSession.openPage(ClinkSession.device(cloud, deviceId));
        return deviceId;
    }

    @Test
    public void glucoseMeterWithTheBoundSnUploadsMmolPerLitre() throws Exception {
        CloudServer cloud = ClinkSession.start("e4glu");
        // Both meters have the same name, so only the SN each one reports can tell them apart.
        BlePeer other = meter("C8:FD:19:11:28:01", "Bioland-BGM", "BGM999999", false);
        BlePeer mine = meter("C8:FD:19:11:28:02", "Bioland-BGM", "BGM000123", false);
        ClinkSession.advertiseLe(other, mine);
        String deviceId = open(cloud, "e4glu", 11282, "BGM000123");

        until(() -> ClinkPage.showed("\"Base_Null_Status_Connect\":1"));
        until(() -> !mine.links.isEmpty());
        // Read low byte first, 0x005A = 90 mg/dL, and 90 / 18 is the 5.0 mmol/L expected on the
        // page and in the cloud.
        mine.notify(UUID.fromString(INDICATE), result(0x5A, 0x00));
        until(() -> uploaded(cloud, deviceId, "\"Base_Null_ValueChar_Glu\":\"5.0\""));

        assertTrue(ClinkPage.showed("\"Base_Null_ValueChar_Glu\":\"5.0\""));
        // The first write to the kept meter is the wake command; its byte 9 must equal the low
        // byte of the sum of bytes 0 to 8, plus 2.
        byte[] wake = mine.written.get(0);
        assertEquals(0x5A, wake[0] & 0xFF);
        int s = 0;
        for (int i = 0; i < 9; i++) {
            s += wake[i] & 0xFF;
        }
        assertEquals((s + 2) & 0xFF, wake[9] & 0xFF);
        // The other meter was written to as well, answered with the wrong SN and has been
        // disconnected, while the matching one stays linked.
        until(() -> !other.written.isEmpty() && !shadowOf(other.links.get(0)).isConnected());
        assertTrue(shadowOf(mine.links.get(0)).isConnected());
    }

    @Test
    public void meterReplyingWithAFifteenByteSnFrameIsKeptAndUploads() throws Exception {
        CloudServer cloud = ClinkSession.start("e4sn15");
        // The shorter SN reply: 0x55, length 15, command 0, 5 bytes, a 6-byte SN, sum.
        byte[] reply = Arrays.copyOf(snReply("BGM456"), 15);
        // Byte 1 is set to the new length, and byte 14, zero after the copy, becomes the checksum
        // of the first fourteen bytes.
        reply[1] = 15;
        reply[14] = sum(reply);
        BlePeer meter = ClinkSession.peer("C8:FD:19:11:28:03", "Bioland-BGM", SERVICE, INDICATE, true, WRITE)
                .firmware((peer, c, v) -> {
                    // This firmware does not check byte 1 of the wake command.
                    if (v.length == 10 && v[0] == 0x5A && v[2] == 0x00) {
                        peer.notify(UUID.fromString(INDICATE), reply);
                    }
                });
        ClinkSession.advertiseLe(meter);
        String deviceId = open(cloud, "e4sn15", 11282, "BGM456");

        until(() -> ClinkPage.showed("\"Base_Null_Status_Connect\":1"));
        meter.notify(UUID.fromString(INDICATE), result(0x5A, 0x00));
        until(() -> uploaded(cloud, deviceId, "\"Base_Null_ValueChar_Glu\":\"5.0\""));
        assertTrue(shadowOf(meter.links.get(0)).isConnected());
    }

    @Test
    public void newerThermometerUploadsTheTemperature() throws Exception {
        CloudServer cloud = ClinkSession.start("e4temp");
        BlePeer thermometer = meter("C8:FD:19:11:25:07", "Bioland-IT", "IT0000777", true);
        ClinkSession.advertiseLe(thermometer);
        String deviceId = open(cloud, "e4temp", 11257, "IT0000777");

        until(() -> ClinkPage.showed("\"Base_Null_Status_Connect\":1"));
        // 0x0EA6 = 3750, which the page shows and uploads as 37.5.
        thermometer.notify(UUID.fromString(NEW_INDICATE), result(0xA6, 0x0E));
        until(() -> uploaded(cloud, deviceId, "\"Base_Null_Value_Temp\":\"37.5\""));
        assertTrue(ClinkPage.showed("\"Base_Null_Value_Temp\":\"37.5\""));
    }

    @Test
    public void pressureMeterUploadsSystolicDiastolicAndPulse() throws Exception {
        CloudServer cloud = ClinkSession.start("e4bp");
        // The app registers the glucose meter and the thermometer; the pressure meter (11281) joins here.
        BindProductManager.getInstance().registerProduct(BiolandProductConfigImpl.class, 11281);
        BlePeer meter = meter("C8:FD:19:11:28:81", "Bioland-BPM", "BPM004242", false);
        ClinkSession.advertiseLe(meter);
        String deviceId = open(cloud, "e4bp", 11281, "BPM004242");

        until(() -> ClinkPage.showed("\"Base_Null_Status_Connect\":1"));
        // Systolic 0x0078 = 120 from the first two value bytes, then 80 diastolic and 72 pulse as
        // single bytes.
        meter.notify(UUID.fromString(INDICATE), result(0x78, 0x00, 80, 72));
        until(() -> uploaded(cloud, deviceId,
                "\"Base_Null_ValueChar_SP\":\"120\",\"Base_Null_ValueChar_DP\":\"80\",\"Base_Null_ValueChar_HeartRate\":\"72\""));
    }
}
