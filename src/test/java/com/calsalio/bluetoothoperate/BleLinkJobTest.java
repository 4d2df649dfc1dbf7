/*
 * Walks one open-platform device through the whole BLE SDK. Registering BluetoothLifeCycle and
 * calling onCreate makes HService return the SDK. The SDK then scans, connects with a state
 * listener, and completes the authentication the device opens. After that it serves
 * BluetoothDeviceManager's real-time, time and history requests plus a raw control write. The
 * simulated device answers through a firmware function that maps each request frame's command to a
 * reply frame or to nothing. Each step waits with until before the next, since every callback
 * arrives on another thread.
 */
package com.calsalio.bluetoothoperate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.BlePeer.until;
import static testsupport.HetDevice.cmd;
import static testsupport.HetDevice.frame;
import static testsupport.HetDevice.payload;

import android.bluetooth.BluetoothGatt;

import com.calsalio.HLifeCycleManager;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.common.ConnectState;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.model.BluetoothLeDevice;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.CmdInfo;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.library.ble2.IBluetoothSDK;
import com.calsalio.library.ble2.callback.BleConnectCallback;
import com.calsalio.library.ble2.callback.BleScanCallback;
import com.calsalio.sdk.HService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import testsupport.Cloud;
import testsupport.HetDevice;

/**
 * C3: through the BLE SDK that BluetoothLifeCycle registers, the app finds a device of the open
 * platform protocol, connects, answers its authentication, and then gets real-time data, the
 * device time and the history, and writes a control command.
 */
@RunWith(RobolectricTestRunner.class)
public class BleLinkJobTest {

    private static final String MAC = "C8:FD:19:3A:00:01";

    @After
    public void closeLinks() {
        // ViseBluetooth is a singleton holding the links, so it is cleared for the next test.
        ViseBluetooth.getInstance().clear();
    }

    @Test
    public void connectsAuthenticatesReceivesRealTimeTimeAndHistoryAndWritesACommand() {
        HLifeCycleManager.getInstance().register(BluetoothLifeCycle.class);
        HLifeCycleManager.getInstance().onCreate(Cloud.app());
        @SuppressWarnings("unchecked")
        IBluetoothSDK<BluetoothLeDevice, CmdInfo> sdk = HService.getService(IBluetoothSDK.class);

        // Each reply's command is the request's plus 0xA000. 0x0030 announces the history as 5
        // bytes in 2 packets, and 0x0031 sends packet 1. 0x0033 with packet number 1 at byte 7
        // sends packet 2, while 0x0033 for packet 2 gets no reply.
        HetDevice meter = new HetDevice(MAC, false).firmware(f -> {
            switch (cmd(f)) {
                case 0x0037: return frame(0xA037, 0x00, 0x48, 0x12);
                case 0x0022: return frame(0xA022, 1, 25, 3, 14, 9, 30, 5, 5, 8);
                case 0x0030: return frame(0xA030, 0, 0, 0, 5, 0, 2);
                case 0x0031: return frame(0xA031, 0, 1, 0x61, 0x62, 0x63);
                case 0x0033: return f[7] == 1 ? frame(0xA031, 0, 2, 0x64, 0x65) : null;
                case 0x0040: return frame(0xA040, 0x00);
                default: return null;
            }
        });
        meter.peer.advertise();

        AtomicReference<BluetoothLeDevice> found = new AtomicReference<>();
        sdk.startLeScan(10000, new BleScanCallback<BluetoothLeDevice>() {
            // compareAndSet keeps the first device found and ignores later repeats of the same
            // advertisement.
            @Override public void onDeviceFound(BluetoothLeDevice d) { found.compareAndSet(null, d); }
            @Override public void scanTimeout() { }
            @Override public void onScanFail(String msg) { }
        });
        until(() -> found.get() != null);
        sdk.stopLeScan();
        assertEquals(MAC, found.get().getAddress());

        List<Integer> states = new CopyOnWriteArrayList<>();
        AtomicReference<BluetoothGatt> link = new AtomicReference<>();
        sdk.connectMonitor(found.get(), new BleConnectCallback() {
            @Override public void onConnectSuccess(BluetoothGatt gatt, int status) { link.set(gatt); }
            @Override public void onConnectFailure(String msg) { }
            @Override public void onDisconnect(String mac) { }
        }, states::add);
        until(() -> link.get() != null);
        // Connect success is reported only after two characteristics were subscribed on the
        // device.
        assertEquals(2, meter.peer.subscribed.size());

        // The device starts the authentication; the app answers with exactly one 0x0020 frame, and
        // only then does the state listener reach READY.
        meter.openSession();
        until(() -> states.contains(ConnectState.READY.getCode()));
        // The connection reports exactly these four state codes, in this order.
        assertEquals(Arrays.asList(0, 1, 2, 4), states);
        assertEquals(1, meter.count(0x0020));
        assertTrue(sdk.isConnected(MAC));

        Reply realTime = new Reply();
        BluetoothDeviceManager.getInstance().getRealData(MAC, realTime);
        until(() -> realTime.got != null);
        assertEquals(0xA037, realTime.got.getCmd());
        // Raw data is the reply's payload without the frame header: the three bytes that follow
        // 0xA037.
        assertArrayEquals(new byte[]{0x00, 0x48, 0x12}, realTime.got.getRawData());

        Reply time = new Reply();
        BluetoothDeviceManager.getInstance().getDeviceTime(MAC, time);
        until(() -> time.got != null);
        assertArrayEquals(new byte[]{1, 25, 3, 14, 9, 30, 5, 5, 8}, time.got.getRawData());

        AtomicReference<byte[]> history = new AtomicReference<>();
        // The history result comes through the listener, not the Reply: packets 1 and 2 are joined
        // into five bytes.
        BluetoothDeviceManager.getInstance().getHistoryData(MAC, new Reply(), new IHetHistoryListener() {
            @Override public void receiveFinish(byte[] data) { history.set(data); }
            @Override public void onFail(String msg) { }
            @Override public void onProgress(int progress) { }
        });
        until(() -> history.get() != null);
        assertArrayEquals(new byte[]{0x61, 0x62, 0x63, 0x64, 0x65}, history.get());
        // The app acknowledges the last packet with a second 0x0033 after receiveFinish; waiting
        // for it makes the control frame the last one the device sees.
        until(() -> meter.count(0x0033) == 2);

        Reply control = new Reply();
        // Command 64 is 0x0040; its reply 0xA040 is delivered to control's onSuccess.
        sdk.write(new HetOpenPlatformCmdInfo(control).setMac(MAC).setCmd(64).setSendParameter(new byte[]{0x01, 0x03, 0x1E}));
        until(() -> control.got != null);
        byte[] config = meter.frames.get(meter.frames.size() - 1);
        assertEquals(0x0040, cmd(config));
        assertArrayEquals(new byte[]{0x01, 0x03, 0x1E}, payload(config));
        assertEquals(0xA040, control.got.getCmd());
    }

    /** Result of one command: the device's reply. */
    static class Reply implements IBleCallback<HetOpenPlatformCmdInfo> {
        /**
         * Written on the callback thread and polled by until, hence volatile.
         */
        volatile HetOpenPlatformCmdInfo got;

        @Override
        public void onSuccess(HetOpenPlatformCmdInfo data, int status) {
            got = data;
        }

        @Override
        public void onFailure(BleException exception) {
            throw new AssertionError(exception.getDescription());
        }
    }
}
