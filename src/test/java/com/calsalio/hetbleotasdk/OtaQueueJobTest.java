/*
 * Drives OtaManager through two start calls against a simulated BLE product. The first start uses
 * only a Nordic manager and starts a DFU service, which the test clears before it unregisters and
 * destroys that manager. The second start registers a fresh Nordic manager and an MCU manager,
 * with both configs pointing at the same device. The product's firmware lambda answers the MCU
 * commands. The test checks that no service starts before the session opens, that command 0x0044
 * is sent twice and that progress reads start, 25, 50. Only after that is the DFU intent started,
 * with the product's address and the chip image path.
 */
package com.calsalio.hetbleotasdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BlePeer.until;
import static testsupport.HetDevice.cmd;
import static testsupport.HetDevice.frame;

import android.content.Intent;

import com.calsalio.HLifeCycleManager;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothoperate.BluetoothLifeCycle;
import com.calsalio.hetbleotasdk.manager.OtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.mcuota.manager.McuOtaManager;
import com.calsalio.nordicupgrade.NordicOtaManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import no.nordicsemi.android.dfu.DfuBaseService;
import testsupport.Cloud;
import testsupport.HetDevice;
import testsupport.OtaEvents;

/**
 * C7 OTA queue: with an MCU image and a BLE chip image registered (the chip's first), OtaManager
 * upgrades the MCU first, reports each part as its half of the progress, and only after the MCU has
 * finished hands the chip's image to the Nordic DFU service; completion waits for the last part, also
 * when an earlier upgrade was left unfinished.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaQueueJobTest {

    private static final String MAC = "C8:FD:19:3A:00:41";

    /**
     * Both singletons outlive a single test in the same JVM, so they are released after each test
     * to keep state from leaking into the next.
     */
    @After
    public void release() {
        OtaManager.getInstance().release();
        ViseBluetooth.getInstance().clear();
    }

    @Test
    public void mcuGoesFirstThenTheChipImageIsHandedToDfu() throws Exception {
        // The Bluetooth lifecycle is registered and created through the lifecycle manager before
        // any device is advertised or OtaManager is initialised.
        HLifeCycleManager.getInstance().register(BluetoothLifeCycle.class);
        HLifeCycleManager.getInstance().onCreate(Cloud.app());
        File mcuImage = new File(Cloud.app().getFilesDir(), "mcu.bin");
        Files.write(mcuImage.toPath(), new byte[200]);
        File chipImage = new File(Cloud.app().getFilesDir(), "chip.zip");
        Files.write(chipImage.toPath(), new byte[]{0x50, 0x4B, 0x03, 0x04});
        HetDevice product = new HetDevice(MAC, false).firmware(f -> {
            // Commands 0x0042 and 0x0043 are answered with the command plus 0xA000 and a status of
            // 0. Command 0x0044 also echoes bytes 6 and 7 of its request. Any other command gets
            // no reply.
            switch (cmd(f)) {
                case 0x0042: return frame(0xA042, 0);
                case 0x0043: return frame(0xA043, 0);
                case 0x0044: return frame(0xA044, f[6], f[7], 0);
                default: return null;
            }
        });
        product.peer.advertise();

        OtaManager ota = OtaManager.getInstance().init(Cloud.app());
        // an earlier upgrade of the chip alone, left when its screen closed (SingleUpgradeModule.release)
        NordicOtaManager earlier = new NordicOtaManager();
        ota.registerManager(OtaType.OTHER, earlier);
        ota.setConfig(OtaType.OTHER, new OtaConfig().setOtaDevice(product.peer.device).setFilePath(chipImage.getPath()));
        ota.start(new OtaEvents());
        // Waits until the first upgrade has started some service, then empties the queue so the
        // later assertNull sees only what the second start does.
        until(() -> shadowOf(Cloud.app()).peekNextStartedService() != null);
        shadowOf(Cloud.app()).clearStartedServices();
        // The earlier manager is unregistered before it is destroyed, so the queue built next does
        // not hold it.
        ota.unRegisterManager(earlier);
        earlier.destroy();

        ota.registerManager(OtaType.OTHER, new NordicOtaManager());
        ota.registerManager(OtaType.MCU, new McuOtaManager().setIndication(true));
        ota.setConfig(OtaType.OTHER, new OtaConfig().setOtaDevice(product.peer.device).setFilePath(chipImage.getPath()));
        ota.setConfig(OtaType.MCU, new OtaConfig().setOtaDevice(product.peer.device).setFilePath(mcuImage.getPath()));
        OtaEvents screen = new OtaEvents();
        ota.start(screen);
        // Two subscriptions on the peer show that the managers have connected. No DFU service has
        // started yet, because the MCU part must finish first.
        until(() -> product.peer.subscribed.size() == 2);
        assertNull(shadowOf(Cloud.app()).peekNextStartedService());

        // Opening the session lets the firmware replies through, so the MCU upgrade can run to its
        // end and hand over to DFU.
        product.openSession();
        until(() -> shadowOf(Cloud.app()).peekNextStartedService() != null);
        assertEquals(2, product.count(0x0044));
        // Each part counts as half of the progress, so the finished MCU part reaches 50. There is
        // no "completed" event, because the chip part has not run.
        assertEquals(Arrays.asList("start", "25", "50"), screen.events);
        // This consumes the DFU intent, which the test inspects but never runs.
        Intent dfu = shadowOf(Cloud.app()).getNextStartedService();
        assertEquals(MAC, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(chipImage.getPath(), dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
    }
}
