/*
 * Checks the BLE layer against a simulated HetDevice through the SDK service. Each link helper
 * registers the Bluetooth lifecycle and connects through the SDK. It waits until both
 * notifications are subscribed and the session opens, and stores the address in the static mac
 * that send, history and disconnect then use. The firmware function gives each test's device its
 * answers, keyed by command. Waiting is done by polling with until rather than by blocking on
 * callbacks, and each test's links are cleared afterwards.
 */
package com.calsalio.bluetoothoperate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.calsalio.bluetoothoperate.parser.HetOpenPlatformParser;
import com.calsalio.bluetoothoperate.proxy.IHetHistoryListener;
import com.calsalio.library.ble2.IBluetoothSDK;
import com.calsalio.library.ble2.callback.BleConnectCallback;
import com.calsalio.sdk.HService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import testsupport.Cloud;
import testsupport.HetDevice;

/** Rules the BLE link rests on: 3A frames, the encrypted session and the history transfer. */
@RunWith(RobolectricTestRunner.class)
public class BleLinkRulesTest {

    @After
    public void closeLinks() {
        // Clears the links after each test, so the next test's connect starts without an earlier
        // device.
        ViseBluetooth.getInstance().clear();
    }

    @Test
    public void framesAreJoinedFromFragmentsAndBadCrcOrStrayBytesAreDropped() {
        HetOpenPlatformParser parser = new HetOpenPlatformParser();
        byte[] realTime = frame(0xA037, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25);
        // The first 20 bytes are only part of a frame, so the parser buffers them and returns null
        // until the rest arrives.
        assertNull(parser.parse(Arrays.copyOfRange(realTime, 0, 20)));
        CmdInfo joined = parser.parse(Arrays.copyOfRange(realTime, 20, realTime.length));
        assertEquals(0xA037, joined.getCmd());
        assertArrayEquals(payload(realTime), joined.getRawData());

        byte[] corrupted = frame(0xA041, 1, 2, 3);
        // Flipping one bit inside the frame makes its CRC fail; the frame is dropped and the next
        // good frame below still parses.
        corrupted[7] ^= 0x10;
        assertNull(parser.parse(corrupted));
        assertEquals(0xA022, parser.parse(frame(0xA022, 9)).getCmd());

        // Bytes that do not start a frame give null and leave the parser able to read the next
        // frame.
        assertNull(parser.parse(new byte[]{0x11, 0x22, 0x33, 0x44}));
        assertEquals(0xA022, parser.parse(frame(0xA022, 9)).getCmd());
    }

    @Test
    public void sessionKeyTravelsUnderRc4OfTheMacAndPayloadsUnderAes() {
        // The firmware answers commands 0x37, 0x40 and 0x32 with the same number plus 0xA000.
        HetDevice lock = linked("C8:FD:19:3A:00:02", true, f -> {
            switch (cmd(f)) {
                case 0x0037: return frame(0xA037, 1, 2, 3, 4, 5);
                case 0x0040: return frame(0xA040, 0);
                case 0x0032: return frame(0xA032, 0);
                default: return null;
            }
        });
        // the app's answer to AUTH_DEV 1 carries a fresh AES key, RC4-wrapped under its MAC's key
        byte[] wrapped = payload(lock.wire.get(0));
        // The first frame on the wire is the app's 0x0020 answer; its payload differs from the
        // 16-byte key it carries because it is wrapped.
        assertEquals(0x0020, cmd(lock.wire.get(0)));
        assertEquals(16, lock.sessionKey.length);
        assertFalse(Arrays.equals(wrapped, lock.sessionKey));

        // the device's payloads are decrypted, the app's go encrypted, bind frames stay clear
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Arrays.copyOf(send(55, null).getRawData(), 5));

        send(64, new byte[]{7, 8, 9});
        byte[] onAir = last(lock.wire);
        // 64 is 0x40; three bytes go out as one 16-byte block, while the device's decrypted frames
        // list still holds 7, 8, 9.
        assertEquals(16, payload(onAir).length);
        assertFalse(Arrays.equals(new byte[]{7, 8, 9}, Arrays.copyOf(payload(onAir), 3)));
        assertArrayEquals(new byte[]{7, 8, 9}, Arrays.copyOf(payload(last(lock.frames)), 3));

        send(50, new byte[]{9, 9});
        // 50 is 0x32, a bind frame, so its payload travels unencrypted.
        assertArrayEquals(new byte[]{9, 9}, payload(last(lock.wire)));
    }

    @Test
    public void historyPacketsAreJoinedInOrderAndCutToTheAnnouncedLength() {
        // With 3 packets, packet n+1 answers an ack for n and holds 3n+1..3n+3, giving nine bytes
        // that are cut to the seven announced; progress is 100*k/3, so 33, 66, 100.
        int[] packets = {3}; // packet n carries bytes 3n-2..3n; 7 bytes announced; 9 packets: silent
        HetDevice band = linked("C8:FD:19:3A:00:03", false, f -> {
            switch (cmd(f)) {
                case 0x0030: return frame(0xA030, 0, 0, 0, 7, 0, packets[0]);
                case 0x0031: return packets[0] < 9 ? frame(0xA031, 0, 1, 1, 2, 3) : null;
                case 0x0033: return f[7] < packets[0] ? frame(0xA031, 0, f[7] + 1, 3 * f[7] + 1, 3 * f[7] + 2, 3 * f[7] + 3) : null;
                default: return null;
            }
        });
        History run = history();
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7}, run.data);
        assertEquals(Arrays.asList(33, 66, 100), run.progress);
        // The app asks for the start with 0x0031 once and acks with 0x0033 three times, once per
        // packet.
        until(() -> band.count(0x0033) == 3);
        assertEquals(1, band.count(0x0031));

        packets[0] = 0;
        // Announcing zero packets ends the transfer with null data rather than a failure.
        assertNull(history().data);

        packets[0] = 9;
        // With nine packets the device never answers the start request, so the transfer ends in
        // the timeout failure.
        assertEquals("timeout", history().failure);
    }

    @Test
    public void aDisconnectAskedForIsReportedOnce() {
        List<String> disconnects = new CopyOnWriteArrayList<>();
        linked("C8:FD:19:3A:00:04", false, new BleConnectCallback() {
            @Override public void onConnectSuccess(BluetoothGatt gatt, int status) { }
            @Override public void onConnectFailure(String msg) { }
            @Override public void onDisconnect(String address) { disconnects.add(address); }
        }, f -> null);

        sdk().disconnect(mac);
        until(() -> !disconnects.isEmpty());
        // One disconnect asked for by the app gives exactly one onDisconnect with that address.
        assertEquals(Arrays.asList(mac), disconnects);
    }

    @Test
    public void theGmtTimeCarriesTheStandardOffsetOfANamedZone() {
        TimeZone phone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // "EST"
        try {
            HetDevice clock = linked("C8:FD:19:3A:00:05", false, f -> cmd(f) == 0x0023 ? frame(0xA023, 0) : null);
            send(35, new byte[]{0});
            byte[] set = payload(last(clock.frames));
            assertEquals(0x0023, cmd(last(clock.frames)));
            assertEquals(0, set[0]);
            // set[8] holds -5 for this zone, the standard offset, whichever daylight saving
            // applies on the test's date.
            assertEquals(-5, set[8]);
        } finally {
            // The phone's zone is put back so later tests see the default zone again.
            TimeZone.setDefault(phone);
        }
    }

    // ------------------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static IBluetoothSDK<BluetoothLeDevice, CmdInfo> sdk() {
        return HService.getService(IBluetoothSDK.class);
    }

    /**
     * Written by linked and read by send, history and the disconnect test, so a test must link
     * before using those helpers.
     */
    private static String mac;

    /** Connects through the SDK and waits until the device's authentication is answered. */
    private static HetDevice linked(String address, boolean encrypting, Function<byte[], byte[]> firmware) {
        return linked(address, encrypting, null, firmware);
    }

    private static HetDevice linked(String address, boolean encrypting, BleConnectCallback callback,
            Function<byte[], byte[]> firmware) {
        mac = address;
        HLifeCycleManager.getInstance().register(BluetoothLifeCycle.class);
        HLifeCycleManager.getInstance().onCreate(Cloud.app());
        HetDevice device = new HetDevice(address, encrypting).firmware(firmware);
        device.peer.advertise();
        List<Integer> states = new CopyOnWriteArrayList<>();
        // -55 is the simulated signal strength; connection states are collected so the wait below
        // can see READY.
        sdk().connectMonitor(new BluetoothLeDevice(device.peer.device, -55, new byte[0], 0), callback, states::add);
        // Both notification subscriptions must be in place before the device opens its session, or
        // its first frames could be missed.
        until(() -> device.peer.subscribed.size() == 2);
        device.openSession();
        until(() -> states.contains(ConnectState.READY.getCode()));
        return device;
    }

    private static HetOpenPlatformCmdInfo send(int cmd, byte[] data) {
        // A one-element array lets the callback hand its reply back to this thread.
        HetOpenPlatformCmdInfo[] reply = new HetOpenPlatformCmdInfo[1];
        sdk().write(new HetOpenPlatformCmdInfo(new IBleCallback<HetOpenPlatformCmdInfo>() {
            @Override public void onSuccess(HetOpenPlatformCmdInfo got, int status) { reply[0] = got; }
            // A failed write throws from the callback, so the test fails instead of waiting for a
            // reply.
            @Override public void onFailure(BleException e) { throw new AssertionError(e.getDescription()); }
        }).setMac(mac).setCmd(cmd).setSendParameter(data));
        until(() -> reply[0] != null);
        return reply[0];
    }

    private static History history() {
        History run = new History();
        // The result arrives through the History listener; the IBleCallback ignores both outcomes.
        BluetoothDeviceManager.getInstance().getHistoryData(mac, new IBleCallback<HetOpenPlatformCmdInfo>() {
            @Override public void onSuccess(HetOpenPlatformCmdInfo data, int status) { }
            @Override public void onFailure(BleException e) { }
        }, run);
        until(() -> run.done);
        return run;
    }

    private static byte[] last(List<byte[]> frames) {
        return frames.get(frames.size() - 1);
    }

    /**
     * Fields are volatile because the SDK's callback thread writes them while the test thread
     * polls done.
     */
    static class History implements IHetHistoryListener {
        volatile boolean done;
        volatile byte[] data;
        volatile String failure;
        final List<Integer> progress = new CopyOnWriteArrayList<>();

        @Override public void receiveFinish(byte[] bytes) { data = bytes; done = true; }
        @Override public void onFail(String msg) { failure = msg; done = true; }
        @Override public void onProgress(int p) { progress.add(p); }
    }
}
