/*
 * Bootstraps the Bluetooth library with the host application. onCreate stores the Application,
 * registers BluetoothSDK with HService, initialises the BluetoothDeviceManager singleton and
 * registers a broadcast receiver. onTerminate clears the ViseBluetooth singleton and unregisters
 * that receiver.
 */
package com.calsalio.bluetoothoperate;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;

import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.receiver.BluetoothBroadcastReceiver;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.sdk.HService;
import com.calsalio.sdk.ILibraryLifeCycle;

public class BluetoothLifeCycle implements ILibraryLifeCycle {

    /**
     * Set by onCreate and shared by every instance, because onTerminate needs it to unregister the
     * receiver.
     */
    private  static Application myApplication;
    private BluetoothBroadcastReceiver bluetoothBroadcastReceiver;

    @Override
    public void onCreate(Application app) {
        myApplication = app;
        HService.registerService(BluetoothSDK.class);
        BluetoothDeviceManager.getInstance().init(app);
        // The receiver gets package-added broadcasts and adapter on/off state changes.
        IntentFilter blueBroadcast = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        blueBroadcast.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver();
        app.registerReceiver(bluetoothBroadcastReceiver, blueBroadcast);
    }

    @Override
    public void onTerminate() {
        ViseBluetooth.getInstance().clear();
        // Skips unregistering when onCreate never ran, since both fields would still be null.
        if (myApplication !=null && bluetoothBroadcastReceiver!=null){
            myApplication.unregisterReceiver(bluetoothBroadcastReceiver);
        }
    }
}
