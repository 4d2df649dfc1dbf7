// Part of the stand-in for ViseBle (com.vise.baseble, no registry serves it; see ViseBle.java): a scan
// for one device, by address or by name; it stops as soon as that device shows up.
package com.vise.baseble.callback.scan;

import com.vise.baseble.ViseBle;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleFilterScanCallback extends ScanCallback {
    private final AtomicBoolean hasFound = new AtomicBoolean(false);
    private String deviceName;
    private String deviceMac;

    public SingleFilterScanCallback(IScanCallback scanCallback) {
        super(scanCallback);
    }

    public SingleFilterScanCallback setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public SingleFilterScanCallback setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
        return this;
    }

    @Override
    public ScanCallback scan() {
        if (isScan && !isScanning) {
            hasFound.set(false);
        }
        return super.scan();
    }

    @Override
    public BluetoothLeDevice onFilter(BluetoothLeDevice bluetoothLeDevice) {
        if (hasFound.get() || bluetoothLeDevice == null) {
            return null;
        }
        String address = bluetoothLeDevice.getAddress();
        String name = bluetoothLeDevice.getName();
        boolean match = (deviceMac != null && address != null && deviceMac.trim().equalsIgnoreCase(address.trim()))
                || (deviceName != null && name != null && deviceName.trim().equalsIgnoreCase(name.trim()));
        if (!match) {
            return null;
        }
        hasFound.set(true);
        removeHandlerMsg();
        ViseBle.getInstance().stopScan(this);
        bluetoothLeDeviceStore.addDevice(bluetoothLeDevice);
        scanCallback.onScanFinish(bluetoothLeDeviceStore);
        return bluetoothLeDevice;
    }
}
