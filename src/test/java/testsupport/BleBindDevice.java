/*
 * Builds BLE devices for the bind tests on top of BlePeer: each factory sets up the GATT services
 * one module type expects, and wifiBridge also installs firmware that parses the app's frame and
 * records what it heard. The constructor reports Bluetooth LE support from the package manager.
 * advertise posts a task on the main looper that reschedules itself and hands the scan record to
 * every registered LE scan until stop is called or the app opens a link. hetRecord and macBytes
 * build the advertised bytes, and tests read the public volatile fields after BlePeer.until has
 * driven the looper.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * A BLE device of the bind modules on Robolectric's Bluetooth shadows (GATT through
 * {@link BlePeer}), advertising its name and a scan record with the HeT manufacturer data
 * (vendor 2, brand 4, type 2, subtype 1, serial 1, WeChat 3, MAC 6).
 * <ul>
 * <li>{@link #beacon}: a device the BLE modules (1/16/31) bind without connecting;</li>
 * <li>{@link #withDeviceInfo}: serves the MCU (0x2A28) and Bluetooth (0x2A26) versions in
 * service 0x180A, read by the BLE 1.8 module (35);</li>
 * <li>{@link #wifiBridge}: the BLE-to-Wi-Fi module (64), service D001: it takes the 0x0090 frame
 * the app writes to 0001 in pieces once subscribed to 0002, answers 0xA090 on 0002
 * with its MAC, joins the router when the SSID and password in the frame are the router's, and
 * reports in to its cloud with the bind code.</li>
 * </ul>
 */
public final class BleBindDevice {
    /**
     * The wifiBridge firmware appends every write to one buffer without checking which
     * characteristic it came from, so the app's frame may arrive here in several pieces.
     */
    public static final UUID BRIDGE_WRITE = UUID.fromString("00000001-0000-1000-8000-00805F9B34FB");
    public static final UUID BRIDGE_NOTIFY = UUID.fromString("00000002-0000-1000-8000-00805F9B34FB");

    public final BlePeer peer;
    /**
     * bindCode, heardSsid and heardPassword are set only by the wifiBridge firmware once a
     * complete 0x0090 frame arrives, and stay null for the other factories.
     */
    public volatile String bindCode;
    public volatile String heardSsid;
    public volatile String heardPassword;
    /**
     * Holds what LanWifiDevice.report returned; it is set only when the heard SSID and password
     * equal the router's, and stays 0 otherwise.
     */
    public volatile int reported;

    private final byte[] scanRecord;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Cleared by stop; the advertise task checks it each round and stops rescheduling once it is
     * false.
     */
    private volatile boolean advertising;

    private BleBindDevice(BlePeer peer, byte[] scanRecord) {
        this.peer = peer;
        this.scanRecord = scanRecord;
        // Every device marks Bluetooth LE as a system feature, so app code that checks for that
        // feature finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    public static BleBindDevice beacon(String mac, String name, byte[] scanRecord) {
        return new BleBindDevice(new BlePeer(mac, name), scanRecord);
    }

    public static BleBindDevice withDeviceInfo(String mac, String name, byte[] scanRecord, String mcuVersion,
                                               String bleVersion) {
        // Both version strings are served as the US-ASCII bytes of readable characteristics in
        // service 0x180A.
        BluetoothGattCharacteristic mcu = BlePeer.characteristic("00002a28-0000-1000-8000-00805f9b34fb",
                BluetoothGattCharacteristic.PROPERTY_READ);
        mcu.setValue(mcuVersion.getBytes(StandardCharsets.US_ASCII));
        BluetoothGattCharacteristic ble = BlePeer.characteristic("00002a26-0000-1000-8000-00805f9b34fb",
                BluetoothGattCharacteristic.PROPERTY_READ);
        ble.setValue(bleVersion.getBytes(StandardCharsets.US_ASCII));
        return new BleBindDevice(new BlePeer(mac, name,
                BlePeer.service("0000180a-0000-1000-8000-00805f9b34fb", mcu, ble)), scanRecord);
    }

    public static BleBindDevice wifiBridge(String mac, String name, byte[] scanRecord, String routerSsid,
                                           String routerPassword, String cloud) {
        BluetoothGattService service = BlePeer.service("0000D001-0000-1000-8000-00805F9B34FB",
                BlePeer.characteristic(BRIDGE_WRITE.toString(), BluetoothGattCharacteristic.PROPERTY_WRITE),
                BlePeer.characteristic(BRIDGE_NOTIFY.toString(), BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        BleBindDevice d = new BleBindDevice(new BlePeer(mac, name, service), scanRecord);
        // Collects the pieces of one frame across writes on the link; it is reset only after a
        // complete 0x0090 frame has been taken out.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        d.peer.firmware((p, c, value) -> {
            frame.write(value, 0, value.length);
            byte[] f = frame.toByteArray();
            // Handles the bytes only when the buffer holds the length in bytes 1-2 plus 3 and the
            // command is 0x0090; for a header of 00 0E it waits for 17 bytes.
            if (f.length < 3 || f.length < (((f[1] & 0xFF) << 8) | (f[2] & 0xFF)) + 3 || HetDevice.cmd(f) != 0x0090) {
                return;
            }
            frame.reset();
            byte[] body = HetDevice.payload(f);
            // Payload layout read here: bytes 0-7 are the bind code, byte 9 the SSID length, byte
            // 10 the password length, the SSID starts at byte 11 and the password follows it.
            d.bindCode = new String(body, 0, 8, StandardCharsets.US_ASCII);
            int ssidLen = body[9] & 0xFF;
            d.heardSsid = new String(body, 11, ssidLen, StandardCharsets.UTF_8);
            d.heardPassword = new String(body, 11 + ssidLen, body[10] & 0xFF, StandardCharsets.UTF_8);
            // Answers on 0002 with a 0xA090 frame carrying the six MAC bytes before the router
            // check, so the app gets the reply even with wrong credentials.
            p.notify(BRIDGE_NOTIFY, HetDevice.frame(0xA090, macBytes(mac)));
            if (d.heardSsid.equals(routerSsid) && d.heardPassword.equals(routerPassword)) {
                // Reports the MAC without colons together with the heard bind code.
                d.reported = LanWifiDevice.report(cloud, "mac", mac.replace(":", ""), "bindCode", d.bindCode);
            }
        });
        return d;
    }

    /** The scan record: flags, then the HeT manufacturer data. */
    public static byte[] hetRecord(int vendor, int brand, int type, int subType, String mac) {
        // 24 bytes: a 3-byte flags structure, then a manufacturer-specific structure of length 20,
        // which is type 0xFF plus 19 data bytes.
        ByteBuffer b = ByteBuffer.allocate(3 + 21);
        b.put(new byte[]{2, 0x01, 0x06});
        b.put((byte) 20).put((byte) 0xFF);
        // Vendor takes 2 bytes, brand 4, type 2 and subtype 1, then a fixed serial byte of 1; only
        // the low bytes of each int are kept.
        b.putShort((short) vendor).putInt(brand).putShort((short) type).put((byte) subType).put((byte) 1);
        // Three zero bytes, then the six MAC bytes, make up the rest of the 19 data bytes.
        b.put(new byte[3]).put(macBytes(mac));
        return b.array();
    }

    /**
     * Parses a colon-separated MAC such as AA:BB:CC:DD:EE:FF into six bytes with 0xAA first; fewer
     * than 12 hex digits throw.
     */
    static byte[] macBytes(String mac) {
        String hex = mac.replace(":", "");
        byte[] m = new byte[6];
        for (int i = 0; i < 6; i++) {
            m[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return m;
    }

    /** Advertises every 50 ms to the running LE scans until stopped or linked. */
    public BleBindDevice advertise() {
        advertising = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                // Stops rescheduling once stopped or once the app has opened any GATT link to the
                // peer.
                if (!advertising || !peer.links.isEmpty()) {
                    return;
                }
                for (BluetoothAdapter.LeScanCallback scan
                        : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                    // Each scan gets its own copy of the record at RSSI -52, so a listener that
                    // changes the bytes cannot alter later rounds.
                    scan.onLeScan(peer.device, -52, Arrays.copyOf(scanRecord, scanRecord.length));
                }
                // Reposts itself after 50 ms of looper time; rounds run only while something such
                // as BlePeer.until moves the clock on.
                main.postDelayed(this, 50);
            }
        });
        return this;
    }

    public void stop() {
        advertising = false;
    }
}
