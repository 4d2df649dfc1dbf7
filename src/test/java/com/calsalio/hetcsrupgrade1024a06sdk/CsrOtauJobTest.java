/*
 * Runs a full CSR upgrade through OtaManager against a simulated earbud that speaks GAIA over one
 * write and one notify characteristic. OtauBleService is set up directly and registered as the
 * bind target, so that the manager's bind reaches this instance. Once the manager reports ready,
 * the listener starts the upgrade. The firmware lambda acknowledges every command, answers the
 * upgrade messages carried in command 0x0642, collects the image bytes it receives and drops the
 * link on one message to force a reconnect. The test then compares the collected bytes, the
 * progress events and the number of links.
 */
package com.calsalio.hetcsrupgrade1024a06sdk;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BlePeer.until;

import android.content.ComponentName;

import com.calsalio.hetbleotasdk.manager.OtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau.Csr1024a06Manager;
import com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau.OtauBleService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;

import testsupport.BlePeer;
import testsupport.Cloud;
import testsupport.OtaEvents;

/**
 * C7 CSR: Csr1024a06Manager binds OtauBleService, which connects over GAIA and reports the device
 * ready; the upgrade then syncs, sends the image in upgrade data packets as the device asks for
 * them, confirms the transfer, waits for the reboot into the new image, reconnects, and confirms the
 * commit.
 */
@RunWith(RobolectricTestRunner.class)
public class CsrOtauJobTest {

    /**
     * The GAIA service, plus its command characteristic, which the app writes, and its response
     * characteristic, which the device notifies.
     */
    private static final String GAIA = "00001100-d102-11e1-9b23-00025b00a5a5";
    private static final UUID COMMAND = UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5");
    private static final UUID RESPONSE = UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5");

    @After
    public void release() {
        OtaManager.getInstance().release();
    }

    @Test
    public void imageGoesOverGaiaThenTheDeviceRebootsAndCommits() throws Exception {
        // The bytes run upward from 0xC0, so any missing, repeated or reordered byte shows in the
        // final comparison.
        byte[] image = new byte[40];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (0xC0 + i);
        }
        File file = new File(Cloud.app().getFilesDir(), "csr.bin");
        Files.write(file.toPath(), image);
        OtauBleService service = Robolectric.setupService(OtauBleService.class);
        // Maps the service's component to its binder, so a bind from Csr1024a06Manager connects to
        // this instance.
        shadowOf(Cloud.app()).setComponentNameAndServiceForBindService(
                new ComponentName(Cloud.app(), OtauBleService.class), service.onBind(null));

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // An array is used so the lambda can change it. It is set once the device is told to
        // reboot.
        boolean[] rebooted = {false};
        BlePeer earbud = new BlePeer("C8:FD:19:3A:00:31", "CSR1024", BlePeer.service(GAIA,
                BlePeer.characteristic(COMMAND.toString(), PROPERTY_WRITE),
                BlePeer.characteristic(RESPONSE.toString(), PROPERTY_NOTIFY)));
        earbud.firmware((peer, c, v) -> {
            // Bytes 2 and 3 hold the command, big-endian, in the same layout that gaia() writes.
            int command = ((v[2] & 0xFF) << 8) | (v[3] & 0xFF);
            if ((command & 0x8000) != 0) {
                return; // the app's acknowledgement of an event
            }
            // Every command from the app is acknowledged first, with the command plus 0x8000 and a
            // status of 0, before any upgrade reply.
            peer.notify(RESPONSE, gaia(command | 0x8000, 0));
            if (command != 0x0642) {
                return;
            }
            // The upgrade message follows the 4-byte GAIA header. The opcode is at v[4], two
            // length bytes follow, and the data starts at v[7]. For 0x04 the first data byte is
            // the last-packet flag, so the image starts at v[8].
            switch (v[4]) { // upgrade message: opcode, length (2), data
                // The sync reply carries 3 instead of 0 once the device has rebooted, so the
                // session after the reconnect gets a different answer from the first one.
                case 0x13: vmu(peer, 0x14, rebooted[0] ? 3 : 0, 1, 2, 3, 4, 3); break;
                case 0x01: vmu(peer, 0x02, 0); break;
                // Asks for all 40 bytes with nothing skipped: four big-endian bytes of count, then
                // four of skip.
                case 0x15: vmu(peer, 0x03, 0, 0, 0, image.length, 0, 0, 0, 0); break;
                case 0x04: received.write(v, 8, v.length - 8); break;
                case 0x16: vmu(peer, 0x0B); break;
                // Drops the link, so the app has to reconnect; the check below expects two links
                // in all.
                case 0x0C: rebooted[0] = true; peer.dropLink(); break;
                case 0x0E: vmu(peer, 0x0F); break;
                case 0x10: vmu(peer, 0x12); break;
                default: break;
            }
        });

        OtaManager ota = OtaManager.getInstance().init(Cloud.app());
        Csr1024a06Manager csr = new Csr1024a06Manager();
        OtaEvents screen = new OtaEvents();
        csr.setUpgradePrepareListener(ready -> ota.start(screen));
        ota.registerManager(OtaType.OTHER, csr);
        ota.setConfig(OtaType.OTHER, new OtaConfig().setOtaDevice(earbud.device).setFilePath(file.getPath()));
        // The prepare listener starts the upgrade, so the test only registers and configures the
        // manager before it waits.
        until(() -> screen.events.contains("completed"));

        assertArrayEquals(image, received.toByteArray());
        assertEquals(Arrays.asList("start", "30", "60", "90", "100", "completed"), screen.events);
        // One link is made before the reboot and one after it.
        assertEquals(2, earbud.links.size());
    }

    /**
     * Builds a GAIA packet. Byte 0 is zero, byte 1 is 0x0A, bytes 2 and 3 hold the command
     * big-endian, and each payload int follows, cut to 8 bits. For example, gaia(0x8642, 0) gives
     * {0, 0x0A, 0x86, 0x42, 0}.
     */
    private static byte[] gaia(int command, int... payload) {
        byte[] packet = new byte[4 + payload.length];
        packet[1] = 0x0A;
        packet[2] = (byte) (command >> 8);
        packet[3] = (byte) command;
        for (int i = 0; i < payload.length; i++) {
            packet[4 + i] = (byte) payload[i];
        }
        return packet;
    }

    /** A VM upgrade message from the device, in a GAIA VMU_PACKET event. */
    private static void vmu(BlePeer peer, int opcode, int... data) {
        // Lays out the event with 0x12, then the opcode, then a zero, then the data length in byte
        // 3, followed by the data. It is sent as GAIA event 0x4003. For example, vmu(peer, 0x0B)
        // sends {0x12, 0x0B, 0, 0}.
        int[] event = new int[4 + data.length];
        event[0] = 0x12;
        event[1] = opcode;
        event[3] = data.length;
        System.arraycopy(data, 0, event, 4, data.length);
        peer.notify(RESPONSE, gaia(0x4003, event));
    }
}
