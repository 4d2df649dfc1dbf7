/*
 * Drives one product's BLE device. initConvert loads the product's module by reflection, builds
 * the converter, and copies the characteristic UUIDs and the scan and connect settings from the
 * bean. scan hands ViseBle a callback that matches devices by name or by address and reports
 * matches through scanCallback. connect goes by name or by MAC, and onConnectSuccess binds write,
 * notify and read channels on the first matching service. Notifications go to module.onNotifyData,
 * and the module's state is set to 2 on connect, 1 once channels are bound, 3 on failure and 0 on
 * disconnect.
 */
package com.meltezo.ble.base.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.text.TextUtils;

import com.meltezo.ble.base.ClinkBleLocalModule;
import com.meltezo.ble.base.convert.ClinkBleConvert;
import com.meltezo.ble.base.event.NotifyDataEvent;
import com.meltezo.ble.base.model.BleScanDevice;
import com.meltezo.ble.base.model.ClinkBleLocalBean;
import com.meltezo.ble.base.util.Util;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.log.Logc;
import com.vise.baseble.ViseBle;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.common.PropertyType;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;
import com.vise.log.ViseLog;
import com.vise.log.inner.LogcatTree;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.UUID;

public class ClinkBleLocalManager extends BaseBleNsdManager {
    private String deviceName;
    /**
     * 0 matches found devices by advertised name and 3 by address against identifier; any other
     * value matches nothing.
     */
    private int scanType;
    /**
     * 0 connects by deviceName and 1 by the formatted identifier; other values start no
     * connection.
     */
    private int macType;
    private ClinkBleLocalModule module;
    /**
     * The UUIDs belong to this instance and are set by initConvert. A missing
     * or bad value leaves the previous one in place.
     */
    private UUID readUUID = null;
    private UUID writeUUID = null;
    private UUID notifyUUID = null;
    /**
     * Compared in onConnectSuccess, ignoring case, as a substring of each service UUID string to
     * pick the service whose channels are bound.
     */
    private String services = "";

    public ClinkBleLocalManager(ClinkBleLocalBean localBean) {
        super(localBean);
    }

    @Override
    public void initBleCallback() {
    }

    @Override
    public final void initConvert() {
        if (localBean != null) {
            try {
                // Loads "com.meltezo.ble.local.module." + product name + "Module"; product "GaoMu"
                // loads GaoMuModule. The class needs a constructor taking this manager. On a
                // reflection failure only the stack trace is printed, and module, convert and the
                // settings below stay unset, so connect starts nothing.
                Class<?> aClass = Class.forName("com.meltezo.ble.local.module." + localBean.getProductName() + "Module");
                Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(ClinkBleLocalManager.class);
                declaredConstructor.setAccessible(true);
                module = (ClinkBleLocalModule) declaredConstructor.newInstance(this);
                convert = new ClinkBleConvert(module, this);

                String readChars = localBean.getReadChars();
                if (TextUtils.isEmpty(readChars)) {
                    Logc.hetMobLogError("ble local====: readUUID is null...");
                } else {
                    // A 4-character value is a 16-bit short UUID, widened with the Bluetooth base
                    // UUID; for example "fff1" gives 0000fff1-0000-1000-8000-00805f9b34fb.
                    if (readChars.length() == 4) {
                        readUUID = UUID.fromString("0000" + readChars + "-0000-1000-8000-00805f9b34fb");
                    } else if (readChars.length() == 36) {
                        readUUID = UUID.fromString(readChars);
                    } else {
                        Logc.hetMobLogError("ble local====: unknown readUUID...");
                    }
                }
                // The notify UUID follows the same empty, 4-character and 36-character rules as
                // the read UUID.
                String notifyChars = localBean.getNotifyChars();
                if (TextUtils.isEmpty(notifyChars)) {
                    Logc.hetMobLogError("ble local====: notifyUUID is null...");
                } else {
                    if (notifyChars.length() == 4) {
                        notifyUUID = UUID.fromString("0000" + notifyChars + "-0000-1000-8000-00805f9b34fb");
                    } else if (notifyChars.length() == 36) {
                        notifyUUID = UUID.fromString(notifyChars);
                    } else {
                        Logc.hetMobLogError("ble local====: unknown notifyUUID...");
                    }
                }
                // The write UUID follows the same rules too.
                String writeChars = localBean.getWriteChars();

                if (TextUtils.isEmpty(writeChars)) {
                    Logc.hetMobLogError("ble local====: writeUUID is null...");
                } else {
                    if (writeChars.length() == 4) {
                        writeUUID = UUID.fromString("0000" + writeChars + "-0000-1000-8000-00805f9b34fb");
                    } else if (writeChars.length() == 36) {
                        writeUUID = UUID.fromString(writeChars);
                    } else {
                        Logc.hetMobLogError("ble local====: unknown writeUUID...");
                    }
                }
                // These settings are copied only after the module, the converter and all three
                // UUID steps have run without a reflection exception.
                deviceName = localBean.getDeviceName();
                scanType = localBean.getScanType();
                macType = localBean.getMacType();
                services = localBean.getServices();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initData() {
        // Turns on ViseLog output and routes it to logcat.
        ViseLog.getLogConfig().configAllowLog(true);
        ViseLog.plant(new LogcatTree());
    }

    @Override
    public void scan(int timeout) {
        // -1 selects the default 10 s scan timeout (10 * 1000 ms); any other value, including 0,
        // goes to ViseBle unchanged.
        if (timeout == -1) {
            timeout = 10 * 1000;
        }
        ViseBle.config().setScanTimeout(timeout);
        ViseBle.getInstance().startScan(periodScanCallback);
    }

    /**
     * One shared callback instance, so stopScan stops the same scan that scan started.
     */
    private ScanCallback periodScanCallback = new ScanCallback(new IScanCallback() {
        @Override
        public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
            String deviceName1 = bluetoothLeDevice.getName();
            String address = bluetoothLeDevice.getAddress();
            Logc.d(TAG, "onDeviceFound: " + bluetoothLeDevice.getAddress() + ", " + bluetoothLeDevice.getName());
            boolean isDevice = false;

            if (scanType == 0) {
                // A comma lists two accepted names; with "A,B" a device named "a" or "b" matches
                // in any case, and only the first two parts are compared.
                if (deviceName.contains(",")) {
                    String[] split = deviceName.split(",");
                    isDevice = deviceName1 != null && (deviceName1.equalsIgnoreCase(split[0]) || deviceName1.equalsIgnoreCase(split[1]));
                } else {
                    isDevice = deviceName1 != null && deviceName1.equalsIgnoreCase(deviceName);
                }
            } else if(scanType == 3) {
                // Matches the device address against the inherited identifier, ignoring case.
                isDevice = address != null && address.equalsIgnoreCase(identifier);
            }
            if (isDevice) {
                Logc.d(TAG, "onDeviceFound: " + bluetoothLeDevice.getAddress() + ", " + bluetoothLeDevice.getName());
                // Setting hasFound keeps onScanFinish and onScanTimeout from reporting a failure
                // afterwards.
                hasFound.set(true);
                //发现设备，通知回调
                if (scanCallback != null) {
                    // The reported address is passed through Util.formatMac first.
                    scanCallback.onDeviceFound(new BleScanDevice(bluetoothLeDevice.getName(), Util.formatMac(bluetoothLeDevice.getAddress())));
                }
            }
        }

        @Override
        public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            Logc.e(TAG, "onScanFail: " + bluetoothLeDeviceStore.getDeviceList());
            // A failure is reported only while hasFound is still false.
            if (scanCallback != null && !hasFound.get()) {
                scanCallback.onScanFail("finish");
            }
        }

        @Override
        public void onScanTimeout() {
            Logc.e(TAG, "scanTimeout: ");
            if (scanCallback != null && !hasFound.get()) {
                scanCallback.scanTimeout();
            }
        }
    });

    @Override
    public void stopScan() {
        ViseBle.getInstance().stopScan(periodScanCallback);
    }

    @Override
    public void connect(String identifier) {
        // super.connect runs first; the early return then skips connecting when Bluetooth is off
        // or initConvert built no module.
        super.connect(identifier);
        if (!isOpenBle() || module == null)
            return;
        // State becomes CONNECT_PROCESS and the module gets 2 before the connect request is made.
        state = State.CONNECT_PROCESS;
        module.setState(2);
        if (macType == 0) {
            BluetoothDeviceManager.getInstance().connectByName(deviceName);
        } else if (macType == 1) {
            // With macType 1 the identifier passed in is normalized by Util.formatMac before
            // connecting.
            String newMac = Util.formatMac(identifier);
            BluetoothDeviceManager.getInstance().connectByMac(newMac);
        }
    }

    @Override
    public void onConnectSuccess(DeviceMirror deviceMirror) {
        BluetoothGatt bluetoothGatt = deviceMirror.getBluetoothGatt();
        List<BluetoothGattService> services = bluetoothGatt.getServices();
        // Services are walked in the order the GATT returns them; only the first whose UUID
        // contains services is bound, then the loop breaks, and if none matches the module stays
        // at 2.
        for (BluetoothGattService service : services) {
            UUID uuid = service.getUuid();
            if (uuid.toString().toLowerCase().contains(this.services.toLowerCase())) {
                if (writeUUID != null)
                    BluetoothDeviceManager.getInstance().bindChannel(deviceMirror.getBluetoothLeDevice(), PropertyType.PROPERTY_WRITE, uuid, writeUUID, null);
                if (notifyUUID != null) {
                    BluetoothDeviceManager.getInstance().bindChannel(deviceMirror.getBluetoothLeDevice(), PropertyType.PROPERTY_NOTIFY, uuid, notifyUUID, null);
                    // Notification registration runs only when a notify UUID was configured.
                    BluetoothDeviceManager.getInstance().registerNotify(deviceMirror.getBluetoothLeDevice(), false);
                }
                if (readUUID != null)
                    BluetoothDeviceManager.getInstance().bindChannel(deviceMirror.getBluetoothLeDevice(), PropertyType.PROPERTY_READ, uuid, readUUID, null);
                // The module gets 1 even when none of the three UUIDs was configured and nothing
                // was bound.
                module.setState(1);
                break;
            }
        }


    }

    @Override
    protected void onConnectFailed(State state1) {
        super.onConnectFailed(state1);
        // CONNECT_FAILURE maps to 3 and DISCONNECT to 0; other states only go through super.
        if (state1 == State.CONNECT_FAILURE){
            module.setState(3);
        } else if (state1 == State.DISCONNECT){
            module.setState(0);
        } else if (state1 == State.TERMINATED){
            // A terminated link reconnects with the current identifier.
            connect(identifier);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The device manager is cleared after the base class cleanup.
        BluetoothDeviceManager.getInstance().clear();
    }

    @Override
    protected void onNotifyData(NotifyDataEvent notifyDataEvent) {
        byte[] bytes = notifyDataEvent.getData();
        // A null payload is logged and dropped; an empty array still reaches the module.
        if (bytes == null) {
            Logc.e(TAG, "onNotifyData: data is null!");
            return;
        }
        // The module decodes the bytes in its own product format.
        module.onNotifyData(bytes);
    }
}
