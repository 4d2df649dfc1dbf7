/*
 * Runs the app's Clink setup against the test cloud and opens device pages the way the app does,
 * so tests drive the real SDK code. A test calls start first, then turns a cloud device into the
 * bean the app would hold and opens its page through ClinkSDK.startPage. BLE peers advertise until
 * the page links to them. started serves any step that expects the app to have launched an
 * activity.
 */
package com.meltezo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import cloud.CloudServer;
import cloud.DeviceRoutes;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.yl.b.standard.MyApplicationKt;
import com.meltezo.common.ClinkSDK;
import com.meltezo.common.ble.ui.H5ComBleNon3AControlActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import testsupport.BlePeer;
import testsupport.Cloud;
import testsupport.DeviceOwner;

/**
 * The Clink SDK as the app runs it: the cloud stand-in, a staff member logged in, and the app's
 * Clink start (MyApplication.kt's initClink: ClinkSDK.init, the BLE API off, the product registrations).
 * Device pages are opened the way ClinkSDK.startPage opens them, with the device as the cloud
 * lists it.
 */
public final class ClinkSession {

    private ClinkSession() {
    }

    /**
     * The cloud must run before the sign-in, which talks to it; initClink then runs on the app
     * context with the account already signed in.
     */
    public static CloudServer start(String account) throws Exception {
        CloudServer cloud = Cloud.start();
        DeviceOwner.signIn(cloud, account);
        MyApplicationKt.initClink(Cloud.app());
        return cloud;
    }

    /** The device as the cloud's device list hands it to the app. */
    public static DeviceBean<?, ?> device(CloudServer cloud, String deviceId) {
        // Round-tripped through the app's Gson so the bean has the fields the app's own parsing
        // would give from the cloud's device JSON.
        return GsonUtil.getInstance().toObject(GsonUtil.getInstance().toJson(DeviceRoutes.device(cloud, deviceId)),
                DeviceBean.class);
    }

    /**
     * A phone with Bluetooth LE, its Bluetooth permissions granted (the page asks for them on entry), the device
     * page opened by ClinkSDK.startPage from a list screen, and its H5 page loaded.
     */
    @SuppressWarnings("unchecked")
    public static ActivityController<H5ComBleNon3AControlActivity> openPage(DeviceBean<?, ?> device) {
        // Granted before the page opens, because the page asks for these permissions on entry.
        grantBluetooth();
        // A plain activity plays the list screen, giving startPage an activity to start from.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        H5PackParamBean pack = new H5PackParamBean();
        pack.setDeviceBean((DeviceBean<Object, Object>) device);
        pack.setH5OpenUrl("file:///data/h5/plugin" + device.getProductId() + "/page/index.html");
        ClinkSDK.getInstance().startPage(list, pack);
        return started(H5ComBleNon3AControlActivity.class);
    }

    /** The activity the app just started, created from that intent and shown. */
    public static <T extends Activity> ActivityController<T> started(Class<T> type) {
        // Takes the app's next started intent off its queue, so each call matches one launch, in
        // order.
        Intent intent = shadowOf(Cloud.app()).getNextStartedActivity();
        // Fails when nothing was started or a different activity was.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        // setup takes the activity built from the intent through create, start and resume.
        ActivityController<T> page = Robolectric.buildActivity(type, intent).setup();
        if (page.get() instanceof H5ComBleNon3AControlActivity) {
            // A device page only counts as loaded once its chrome client hears progress 100, so
            // that is done here for every device page.
            ClinkPage.finishLoading(page.get());
        }
        return page;
    }

    public static void grantBluetooth() {
        // LE present, the adapter on, and both the newer scan and connect permissions and the
        // location ones that older Android versions require for scans.
        shadowOf(Cloud.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(Cloud.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A GATT service of one notify (or indicate) and one write characteristic. */
    public static BlePeer peer(String mac, String name, String service, String notify, boolean indicate, String write) {
        // The flag picks which property the first characteristic has, and so how the page must
        // subscribe to it.
        return new BlePeer(mac, name, BlePeer.service(service,
                BlePeer.characteristic(notify, indicate ? BluetoothGattCharacteristic.PROPERTY_INDICATE
                        : BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                BlePeer.characteristic(write, BluetoothGattCharacteristic.PROPERTY_WRITE)));
    }

    /**
     * The devices advertise to the LE scans (BluetoothLeScanner) every 50 ms until the app opens a
     * link to them, as BlePeer.advertise does for the legacy LE scans.
     */
    public static void advertiseLe(BlePeer... peers) {
        // Posted to the main looper, so advertising only happens as that looper runs, such as
        // while a test waits.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                boolean linked = true;
                for (BlePeer p : peers) {
                    // linked stays true only if every peer has a link; with no peers the loop body
                    // never runs and nothing is reposted.
                    linked &= !p.links.isEmpty();
                    if (p.links.isEmpty() && adapter.getBluetoothLeScanner() != null) {
                        // Copied because a callback may stop its scan and change the registered
                        // list while it is walked.
                        for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                            // Each unlinked peer is reported to every registered LE scan with RSSI
                            // -55 and no scan record.
                            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(p.device, null, -55, 0));
                        }
                    }
                }
                // Repeats every 50 ms until all peers are linked; a linked peer stops advertising
                // while the others go on.
                if (!linked) {
                    main.postDelayed(this, 50);
                }
            }
        });
    }
}
