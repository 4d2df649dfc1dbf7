package com.calsalio.mcuota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static testsupport.BlePeer.until;
import static testsupport.HetDevice.cmd;
import static testsupport.HetDevice.frame;
import static testsupport.HetDevice.payload;

import com.calsalio.HLifeCycleManager;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothoperate.BluetoothLifeCycle;
import com.calsalio.hetbleotasdk.manager.OtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.hetbleotasdk.model.SpeedType;
import com.calsalio.mcuota.manager.McuOtaManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Cloud;
import testsupport.HetDevice;
import testsupport.OtaEvents;

/**
 * C7 MCU: started through OtaManager as the upgrade module does, the MCU upgrade connects, answers
 * the device's authentication, shakes hands (0x42), announces the image (0x43: length, frame count,
 * type, checksum) and sends it in numbered 128-byte frames (0x44), each after the device's ack.
 */
@RunWith(RobolectricTestRunner.class)
public class McuOtaJobTest {

    @After
    public void release() {
        OtaManager.getInstance().release();
        ViseBluetooth.getInstance().clear();
    }

    @Test
    public void handshakeTotalPackagesAndDataFramesThenCompleted() throws Exception {
        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7 + 3);
        }
        HetDevice mcu = upgraded("C8:FD:19:3A:00:11", new OtaConfig(), image);

        List<Integer> commands = new ArrayList<>();
        for (byte[] f : mcu.frames) {
            commands.add(cmd(f));
        }
        assertEquals(Arrays.asList(0x20, 0x42, 0x43, 0x44, 0x44, 0x44), commands);
        int sum = 0;
        for (byte b : image) {
            sum += b & 0xFF;
        }
        assertArrayEquals(new byte[]{0, 0, 1, 44, 0, 3, (byte) 0x89, (byte) (sum >> 8), (byte) sum}, payload(mcu.frames.get(2)));
        assertDataFrames(mcu, image);
    }

    @Test
    public void fastModeWritesTheDataFramesWithoutResponseThenCompleted() throws Exception {
        byte[] image = new byte[300];
        Arrays.fill(image, (byte) 0x5A);
        // OtaConfig has no speed setter; an app asks for fast mode with a config whose speed type is FAST.
        OtaConfig fast = new OtaConfig() {
            @Override
            public SpeedType getSpeedType() {
                return SpeedType.FAST;
            }
        };
        HetDevice mcu = upgraded("C8:FD:19:3A:00:12", fast, image);

        assertEquals(3, mcu.count(0x44));
        assertDataFrames(mcu, image);
    }

    /** Upgrades a device that acknowledges each step with the image, until the screen hears "completed". */
    private static HetDevice upgraded(String address, OtaConfig config, byte[] image) throws Exception {
        HLifeCycleManager.getInstance().register(BluetoothLifeCycle.class);
        HLifeCycleManager.getInstance().onCreate(Cloud.app());
        File file = new File(Cloud.app().getFilesDir(), "mcu.bin");
        Files.write(file.toPath(), image);

        HetDevice mcu = new HetDevice(address, false).firmware(f -> {
            switch (cmd(f)) {
                case 0x0042: return frame(0xA042, 0);
                case 0x0043: return frame(0xA043, 0);
                case 0x0044: return frame(0xA044, f[6], f[7], 0);
                default: return null;
            }
        });
        mcu.peer.advertise();
        OtaManager ota = OtaManager.getInstance().init(Cloud.app());
        ota.registerManager(OtaType.MCU, new McuOtaManager().setIndication(true));
        ota.setConfig(OtaType.MCU, config.setOtaDevice(mcu.peer.device).setFilePath(file.getPath()));
        OtaEvents screen = new OtaEvents();
        ota.start(screen);
        until(() -> mcu.peer.subscribed.size() == 2);
        mcu.openSession();
        until(() -> screen.events.contains("completed"));

        assertEquals(Arrays.asList("start", "33", "66", "100", "completed"), screen.events);
        return mcu;
    }

    /** The 0x44 frames after the two set-up frames carry the frame number and the image's next 128 bytes. */
    private static void assertDataFrames(HetDevice mcu, byte[] image) {
        for (int n = 1; n <= 3; n++) {
            byte[] data = payload(mcu.frames.get(2 + n));
            assertArrayEquals(new byte[]{0, (byte) n}, Arrays.copyOf(data, 2));
            assertArrayEquals(Arrays.copyOfRange(image, (n - 1) * 128, Math.min(300, n * 128)), Arrays.copyOfRange(data, 2, data.length));
        }
    }
}
