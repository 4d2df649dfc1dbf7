/*
 * Plays the device side of a GATT link on Robolectric's Bluetooth shadows by standing between the
 * app's BluetoothGatt and the app's callback. When the app connects, the interceptor registers the
 * services, remembers the app's callback for that link and installs this object as the shadow's
 * callback. Every GATT result then passes through the overrides below, which record writes and
 * subscriptions and repost the result to the app's callback on the main looper. Written values
 * also reach the Firmware, whose answers go out through notify. Tests drive all of it with until,
 * which moves the main looper's clock on.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A BLE device on Robolectric's shadows of android.bluetooth: it advertises to the LE scans of the
 * adapter, accepts the GATT link, serves its services and hands each value the app writes to its
 * firmware, which answers with notifications. GATT results reach the app on the main looper, after
 * the call that caused them, as they do from the Bluetooth stack.
 */
public final class BlePeer extends BluetoothGattCallback {

    /**
     * Client configuration descriptor that characteristic() adds to every notifying or indicating
     * characteristic, so the app can subscribe to it.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** What the device does with a value written by the app. */
    public interface Firmware {
        /**
         * Called on the main looper after the app's onCharacteristicWrite, with a copy of the
         * value taken when the write arrived.
         */
        void onWrite(BlePeer peer, UUID characteristic, byte[] value);
    }

    public final BluetoothDevice device;
    public final String mac;
    /** Values written by the app, in order. */
    public final List<byte[]> written = new CopyOnWriteArrayList<>();
    /** Characteristics on which the app switched notification or indication on, with the value. */
    public final List<String> subscribed = new CopyOnWriteArrayList<>();
    /** GATT links the app opened to this device. */
    public final List<BluetoothGatt> links = new CopyOnWriteArrayList<>();

    private final List<BluetoothGattService> services;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The app's callback of each link; the last link is the current one. */
    private final Map<BluetoothGatt, BluetoothGattCallback> apps = new ConcurrentHashMap<>();
    /**
     * The most recent link; notify and dropLink act on whichever link is current when they are
     * called.
     */
    private volatile BluetoothGatt gatt;
    /**
     * By default the firmware ignores every write.
     */
    private volatile Firmware firmware = (p, c, v) -> { };
    /**
     * Set by advertise and cleared when a link opens, which ends the advertising loop.
     */
    private volatile boolean advertising;

    public BlePeer(String mac, String name, BluetoothGattService... services) {
        // Gets the phone ready before the device is taken from the adapter, so a scan the app
        // starts finds Bluetooth, location and the permission in place.
        phoneReady();
        this.mac = mac;
        this.services = Arrays.asList(services);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Runs on each connectGatt to this device; every new link gets the services and the
        // notification permission again, so a reconnect behaves like the first connection.
        shadowOf(device).setGattConnectionInterceptor(newGatt -> {
            ShadowBluetoothGatt shadow = shadowOf(newGatt);
            for (BluetoothGattService service : this.services) {
                shadow.addDiscoverableService(service);
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    shadow.allowCharacteristicNotification(c);
                }
            }
            // The app's callback has to be saved before setGattCallback replaces it with this
            // peer; the overrides below forward to it through this map.
            apps.put(newGatt, shadow.getGattCallback());
            gatt = newGatt;
            links.add(newGatt);
            shadow.setGattCallback(this);
            advertising = false;
            // The device accepts the link.
            main.post(() -> shadow.notifyConnection(mac));
        });
    }

    /** Bluetooth on, location on and the location permission granted, as on a phone ready to scan. */
    private static void phoneReady() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public BlePeer firmware(Firmware firmware) {
        this.firmware = firmware;
        return this;
    }

    /** Advertises every 50 ms to the running LE scans until a link is opened. */
    public BlePeer advertise() {
        advertising = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                // Checked each round, so the loop ends in the first round after a link opens.
                if (!advertising) {
                    return;
                }
                try {
                    for (BluetoothAdapter.LeScanCallback scan
                            : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                        // Advertises an empty scan record at RSSI -55; BleBindDevice runs its own
                        // loop when a record is needed.
                        scan.onLeScan(device, -55, new byte[0]);
                    }
                } catch (RuntimeException concurrentScanChange) {
                    // a scan started or stopped on another thread meanwhile: next round
                }
                // Reposts after every round, including one whose callbacks threw.
                main.postDelayed(this, 50);
            }
        });
        return this;
    }

    /** The device notifies (or indicates) the value on the characteristic. */
    public void notify(UUID characteristic, byte[] value) {
        // Takes the link at call time, so a value notified before a reconnect goes to the link
        // that was current then.
        BluetoothGatt g = gatt;
        main.post(() -> {
            // find throws IllegalArgumentException, inside the posted task, for a UUID that none
            // of the services has.
            BluetoothGattCharacteristic c = find(characteristic);
            c.setValue(value);
            // The app receives a clone of the value, so changes the caller makes to its array
            // afterwards do not reach the app.
            apps.get(g).onCharacteristicChanged(g, c, value.clone());
        });
    }

    /** The device drops the link, as when it reboots. */
    public void dropLink() {
        BluetoothGatt g = gatt;
        // The disconnection goes through the shadow, so the app hears of it through the forwarded
        // onConnectionStateChange.
        main.post(() -> shadowOf(g).notifyDisconnection(mac));
    }

    /**
     * Searches the services in order and returns the first characteristic that has the UUID.
     */
    private BluetoothGattCharacteristic find(UUID uuid) {
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic c = s.getCharacteristic(uuid);
            if (c != null) {
                return c;
            }
        }
        throw new IllegalArgumentException("no characteristic " + uuid);
    }

    // ------------------------------------------------------------------ GATT, seen from the device

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        // Each override looks up the app's callback for the link and posts the call to it, so the
        // app hears of the result only after its own GATT call has returned, as it would from the
        // Bluetooth stack.
        BluetoothGattCallback to = apps.get(g);
        main.post(() -> to.onConnectionStateChange(g, status, newState));
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        BluetoothGattCallback to = apps.get(g);
        main.post(() -> to.onServicesDiscovered(g, status));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        // Clones the value now because the characteristic's value can change before the posted
        // task runs; written keeps the writes in arrival order.
        byte[] value = c.getValue().clone();
        written.add(value);
        BluetoothGattCallback to = apps.get(g);
        main.post(() -> {
            // The app hears that the write went through before the firmware reacts, so any
            // notification the firmware posts comes after the write callback.
            to.onCharacteristicWrite(g, c, status);
            firmware.onWrite(this, c.getUuid(), value);
        });
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
        BluetoothGattCallback to = apps.get(g);
        main.post(() -> to.onCharacteristicRead(g, c, value, status));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        // Records a subscription by the descriptor's value; a write of the disable value is not
        // recorded and removes nothing.
        byte[] value = d.getValue();
        if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
            subscribed.add(d.getCharacteristic().getUuid() + " indication");
        } else if (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            subscribed.add(d.getCharacteristic().getUuid() + " notification");
        }
        BluetoothGattCallback to = apps.get(g);
        main.post(() -> to.onDescriptorWrite(g, d, status));
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
        // Forwarded at once rather than posted, unlike the other callbacks.
        apps.get(g).onMtuChanged(g, mtu, status);
    }

    // ------------------------------------------------------------------ building blocks

    public static BluetoothGattService service(String uuid, BluetoothGattCharacteristic... characteristics) {
        // Every service built here is primary.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) {
            service.addCharacteristic(c);
        }
        return service;
    }

    /** A characteristic; one that notifies or indicates gets its client configuration descriptor. */
    public static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        // Every characteristic gets read and write permission whatever its properties.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Either notify or indicate is enough to add the descriptor.
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    /**
     * Runs the main looper, moving its clock on by 10 ms a round, until the condition holds; the
     * upgrade tasks wait on their own threads meanwhile.
     */
    public static void until(BooleanSupplier condition) {
        // The 30 s timeout is wall-clock time, while looper time moves on 10 ms per round; the 2
        // ms sleep each round lets the other threads run.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
