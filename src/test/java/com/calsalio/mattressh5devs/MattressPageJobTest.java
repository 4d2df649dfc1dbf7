/*
 * Drives the old mattress H5 page end to end against a fake cloud and a fake BLE peer that speaks
 * csleep frames. The test binds the device in the cloud, opens the page with the device's pack,
 * and calls the page's native bridge for real-time data. It then checks three things: the JSON
 * answer the page receives, the state and power callbacks it was sent, and the raw-data upload the
 * cloud gets. tearDown walks the activity through its lifecycle so the next test starts without a
 * live page.
 */
package com.calsalio.mattressh5devs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.h5.H5Page;
import com.calsalio.h5.sdk.biz.H5NativeBridge;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import testsupport.BlePeer;
import testsupport.Cloud;
import testsupport.DeviceOwner;

/**
 * B4, the old mattress page: opened with the device's pack, it links to the mattress through the
 * csleep helper when the page asks for real-time data, tells the page the link is up, and answers
 * with the decoded reading (and the battery), uploading it as raw data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = H5Page.class)
public class MattressPageJobTest {

    /**
     * Write and notify characteristics of the peer's 6e400001 service; the firmware below answers
     * through NOTIFY.
     */
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Kept as a field so tearDown can close the page; it stays null if the test fails before the
     * page is opened.
     */
    private ActivityController<MattressOldH5Activity> page;

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
    }

    /** A csleep frame: A5, protocol version, terminal version (BE), command, length (BE), payload, sum. */
    static byte[] frame(int version, int terminal, int command, int... payload) {
        // Seven header bytes, the payload, then one checksum byte, so an empty payload gives an
        // 8-byte frame.
        byte[] f = new byte[8 + payload.length];
        // Terminal and payload length are split big-endian; for example, terminal 3139 (0x0C43)
        // becomes 0x0C, 0x43.
        int[] head = {0xA5, version, terminal >> 8, terminal & 0xFF, command, payload.length >> 8, payload.length & 0xFF};
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            f[i] = (byte) (i < 7 ? head[i] : payload[i - 7]);
            // Unlike the LAN checksum, this sum includes the 0xA5 start byte; only its low 8 bits
            // are stored.
            sum += f[i] & 0xFF;
        }
        f[f.length - 1] = (byte) sum;
        return f;
    }

    @Test
    public void pageLinksToTheMattressAndShowsItsReading() throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, "b4bed");
        H5Page.reset();
        String mac = "D0:B5:C2:B4:00:08";
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("deviceId", "bed-b4");
        fields.put("macAddress", mac);
        fields.put("productId", 64008);
        fields.put("deviceTypeId", 6);
        fields.put("deviceSubtypeId", 1);
        fields.put("moduleType", 2);
        DeviceRoutes.bind(cloud, "b4bed", fields);
        new BlePeer(mac, "csleep", BlePeer.service("6e400001-b5a3-f393-e0a9-e50e24dcca9e",
                BlePeer.characteristic(WRITE.toString(), BluetoothGattCharacteristic.PROPERTY_WRITE),
                BlePeer.characteristic(NOTIFY.toString(), BluetoothGattCharacteristic.PROPERTY_NOTIFY)))
                .firmware((peer, c, value) -> {
                    // Byte 4 is the command byte in the frame layout above, so the peer replies
                    // only to command 0x01 writes and ignores any other write.
                    if ((value[4] & 0xFF) == 0x01) {
                        // Payload bytes 62, 15, 4 and 87 reappear below as heart rate, breath
                        // rate, turnovers and battery; the asserted status fields come from the
                        // 0x23 byte.
                        peer.notify(NOTIFY, frame(2, 3139, 0x01, 62, 15, 0x23, 4, 87));
                    }
                });

        // The page must scan for and connect to the peer, so both Bluetooth runtime permissions
        // are granted on the app's shadow first.
        shadowOf(Cloud.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);

        MattressOldH5Activity.startH5BleControlActivity(Cloud.app(),
                H5Page.pack(H5Page.device(DeviceRoutes.device(cloud, "bed-b4")), H5Page.localPage("bed", "mattress")));
        page = H5Page.open(MattressOldH5Activity.class);
        H5Page.finishLoading(page.get());
        H5NativeBridge bridge = H5Page.js((Activity) page.get(), "bindJavaScript");
        bridge.getBLERealTimeData("r1", "r2");
        // The page answers asynchronously; "r1" is the key the answer is stored under.
        H5Page.until(() -> H5Page.answer("getBLERealTimeDataResponse", "r1") != null);

        JsonObject reading = JsonParser.parseString(H5Page.answer("getBLERealTimeDataResponse", "r1")).getAsJsonObject();
        assertEquals(62, reading.get("heartRate").getAsInt());
        assertEquals(15, reading.get("breathRate").getAsInt());
        assertEquals(1, reading.get("snoreTimes").getAsInt());
        assertEquals(1, reading.get("hasAnybody").getAsInt());
        assertEquals(2, reading.get("sleepStatus").getAsInt());
        assertEquals(4, reading.get("turnOverTimes").getAsInt());
        assertEquals(87, reading.get("batteryPower").getAsInt());
        // The reply list is the failure message, so a missed state callback shows everything the
        // page was sent.
        assertTrue(H5Page.replies().toString(), H5Page.got("sendBLEStateType(\"6\")"));
        assertTrue(H5Page.got("sendBLEPower(\"87\")"));
        // The upload is sent after the reply, so the test waits for it instead of reading the
        // request list at once.
        H5Page.until(() -> !cloud.requestsTo("/device/data/raw/upload").isEmpty());
        CloudServer.Request upload = cloud.requestsTo("/device/data/raw/upload").get(0);
        // Expected to match the version byte (2) of the notified frame.
        assertEquals("2", upload.params.get("protocolVersion"));
        // The uploaded data must be the same JSON object the page was given.
        assertEquals(reading, JsonParser.parseString(upload.params.get("data")));
    }
}
