/*
 * Runs the Nordic upgrade path under Robolectric with simulated BLE peers. The first test drives a
 * whole job through OtaManager: the application-mode peer answers the enter-bootloader write by
 * indicating, dropping its link and letting a second peer advertise. The test then checks the
 * service Intent built for that second peer. The second test runs ScanDfuTask alone against a peer
 * it never matches, stops it mid-scan and checks that no LE scan callback stays registered.
 */
package com.calsalio.nordicupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.BlePeer.until;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.net.Uri;

import com.calsalio.hetbleotasdk.manager.OtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.nordicupgrade.bletask.BaseBleTask;
import com.calsalio.nordicupgrade.bletask.ScanDfuTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuBaseService;
import testsupport.BlePeer;
import testsupport.Cloud;
import testsupport.OtaEvents;

/**
 * C7 Nordic: started through OtaManager, Nordic52840Manager connects to the device in application
 * mode, switches indication on for the buttonless DFU characteristic, writes "enter bootloader",
 * then scans for the device's bootloader (DfuTarg) and hands the zip to the DFU service for it.
 */
@RunWith(RobolectricTestRunner.class)
public class NordicOtaJobTest {

    /**
     * Buttonless DFU characteristic: the manager must switch its indication on and write to it
     * before the device restarts.
     */
    private static final String BUTTONLESS = "8ec90003-f315-4f60-9fb8-838830daea50";

    @After
    public void release() {
        // Releases the singleton so the next test can init and register managers again.
        OtaManager.getInstance().release();
        // the tasks keep the first adapter they fetched in a static; each test has a new one
        ReflectionHelpers.setStaticField(BaseBleTask.class, "mBluetoothAdapter", null);
    }

    @Test
    public void buttonlessSwitchThenDfuServiceStartedForTheBootloader() throws Exception {
        File zip = new File(Cloud.app().getFilesDir(), "ble.zip");
        // Only the four-byte ZIP local header signature; the test checks where the path goes, not
        // what the archive holds.
        Files.write(zip.toPath(), new byte[]{0x50, 0x4B, 0x03, 0x04});
        // Not advertising yet: it appears only after the bed's firmware handles the write, so a
        // scan can find it only after the switch.
        BlePeer bootloader = new BlePeer("C8:FD:19:3A:00:22", "DfuTarg");
        BlePeer bed = new BlePeer("C8:FD:19:3A:00:21", "Mattress", BlePeer.service("0000fe59-0000-1000-8000-00805f9b34fb",
                BlePeer.characteristic(BUTTONLESS, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE)))
                .firmware((peer, c, value) -> {
                    // enter bootloader: indicate success, restart as DfuTarg
                    peer.notify(c, new byte[]{0x20, 0x01, 0x01});
                    // The link drops before the bootloader advertises, so the manager has to scan
                    // for a new address instead of reusing the bed's link.
                    peer.dropLink();
                    bootloader.advertise();
                });

        OtaManager ota = OtaManager.getInstance().init(Cloud.app());
        ota.registerManager(OtaType.OTHER, new Nordic52840Manager());
        ota.setConfig(OtaType.OTHER, new OtaConfig().setOtaDevice(bed.device).setFilePath(zip.getPath()));
        OtaEvents screen = new OtaEvents();
        ota.start(screen);
        // A started service is the only outward sign that the job reached the DFU hand-off, so the
        // assertions below wait for it.
        until(() -> shadowOf(Cloud.app()).peekNextStartedService() != null);

        assertEquals(Collections.singletonList(BUTTONLESS + " indication"), bed.subscribed);
        assertArrayEquals(new byte[]{0x01}, bed.written.get(0));
        Intent dfu = shadowOf(Cloud.app()).getNextStartedService();
        assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
        // The bootloader's address and name, not the bed's, show that the scan result was handed
        // on.
        assertEquals("C8:FD:19:3A:00:22", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals("DfuTarg", dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_NAME));
        assertEquals(zip.getPath(), dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
        assertEquals(Uri.fromFile(zip), dfu.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI));
        assertTrue(dfu.getBooleanExtra(DfuBaseService.EXTRA_DISABLE_NOTIFICATION, false));
        // No callback has reached the screen yet: the job has been handed off, not finished.
        assertTrue(screen.events.toString(), screen.events.isEmpty());
    }

    @Test
    public void dfuScanStoppedWhileWaitingLeavesNoScanRunning() throws Exception {
        // Its name is not DfuTarg, so the scan has nothing to match and is still waiting when
        // stopped.
        new BlePeer("C8:FD:19:3A:00:21", "Mattress").advertise();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanDfuTask scan = new ScanDfuTask(Cloud.app(), new Nordic52840Manager());
        scan.work();
        // Waits until the scan has really begun, that is, until a callback is registered on the
        // shadow adapter.
        until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());

        scan.stopSyncTask();
        // the task's run has ended once the executor it ran on takes the next job
        BleManager.getInstance().getExecutorService().submit(() -> { }).get(5, TimeUnit.SECONDS);

        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
