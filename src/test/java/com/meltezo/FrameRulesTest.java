/*
 * Feeds a BloLight thermometer manager hand-built frames through a simulated BLE peer and checks
 * the temperatures and connect states it reports. The manager connects first, and frames are sent
 * only after it has reported state 1. Notifications then split, join and corrupt the frames. The
 * listener sorts each JSON report into a temperature or a state.
 */
package com.meltezo;

import static org.junit.Assert.assertEquals;
import static testsupport.BlePeer.until;

import com.calsalio.basic.model.DeviceBean;
import com.meltezo.blolight.manager.BloLightBleDeviceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.BlePeer;
import testsupport.Cloud;

/**
 * Frame rules of the meters: BloLight frames (0xAA, command, length, payload, sum of command,
 * length and payload) are found in the notified bytes whatever the notifications' boundaries, with
 * bytes before a head and frames whose sum is wrong skipped; the temperature is signed, in 0.01 °C.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameRulesTest {
    /**
     * Characteristic the thermometer notifies on; every frame below is sent on it.
     */
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * A field so tearDown can destroy it however the test ended.
     */
    private BloLightBleDeviceManager manager;

    @After
    public void tearDown() {
        if (manager != null) {
            manager.onDestroy();
        }
    }

    /**
     * For example, frame(0x05, 0x0E, 0x44) is AA 05 02 0E 44 59, since 5 + 2 + 0x0E + 0x44 = 89 =
     * 0x59, and the sum is cut to one byte.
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

    private static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) {
            n += p.length;
        }
        byte[] all = new byte[n];
        int at = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, all, at, p.length);
            at += p.length;
        }
        return all;
    }

    @Test
    public void bloLightFramesAreFoundAcrossNotificationsAndBadSumsSkipped() throws Exception {
        BlePeer thermometer = ClinkSession.peer("C8:FD:19:69:20:99", "WT1-9", "0000fff0-0000-1000-8000-00805f9b34fb",
                NOTIFY.toString(), false, "0000fff2-0000-1000-8000-00805f9b34fb");
        ClinkSession.grantBluetooth();
        manager = new BloLightBleDeviceManager();
        DeviceBean<?, ?> device = new DeviceBean<>();
        device.setProductId(6920);
        manager.setDeviceBean(device);
        manager.init(Cloud.app());
        List<String> temps = new CopyOnWriteArrayList<>();
        List<Integer> states = new CopyOnWriteArrayList<>();
        // Each report is JSON; one with a non-null temperature goes to temps, and any other is
        // read as a connect state.
        manager.setReadListener(device, json -> {
            try {
                JSONObject o = new JSONObject(json);
                if (o.has("Base_Null_String_Temp") && !o.isNull("Base_Null_String_Temp")) {
                    temps.add(o.getString("Base_Null_String_Temp"));
                } else {
                    states.add(o.getInt("Base_Null_Status_Connect"));
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        });
        manager.connect("C8FD19692099");
        // No frame is sent until the listener has seen state 1.
        until(() -> states.contains(1));

        byte[] first = frame(0x05, 0x0E, 0x44);
        // Two stray bytes come before the head, and the frame is cut after its length byte, its
        // rest arriving next: 0x0E44 = 3652, shown as 36.52.
        thermometer.notify(NOTIFY, concat(new byte[]{0x00, 0x12}, Arrays.copyOf(first, 3)));
        thermometer.notify(NOTIFY, Arrays.copyOfRange(first, 3, first.length));
        // Two whole frames in one notification: 0x0E4D = 3661 gives 36.61, and 0xFFCE read as
        // signed 16 bits is -50, giving -0.50.
        thermometer.notify(NOTIFY, concat(frame(0x05, 0x0E, 0x4D), frame(0x05, 0xFF, 0xCE)));
        byte[] corrupt = frame(0x05, 0x0E, 0xD8);
        // Bumping the checksum makes this 38.00 frame (0x0ED8 = 3800) invalid, so only the 37.00
        // frame after it (0x0E74 = 3700) is reported.
        corrupt[corrupt.length - 1]++;
        thermometer.notify(NOTIFY, concat(corrupt, frame(0x05, 0x0E, 0x74)));
        until(() -> temps.size() == 4);

        assertEquals(Arrays.asList("36.52", "36.61", "-0.50", "37.00"), new ArrayList<>(temps));
        // The whole state history: 2 and then 1, with no further state report while the frames
        // were parsed.
        assertEquals(Arrays.asList(2, 1), new ArrayList<>(states));
    }
}
