/*
 * Shows no UI of its own: it reads a module id from the launching intent, looks up that module's
 * BleModuleConfigFactory and asks for Bluetooth to be switched on. The user's answer arrives in
 * onActivityResult. That method notifies the static onBluetoothStateListener, reports a numeric
 * result code with a message to the factory, and then finishes. The static listener has to be
 * assigned before launch, and it is cleared in onDestroy.
 */
package com.calsalio.bind.ble.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.SystemInfoUtils;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.module.BindModuleManager;
import com.calsalio.module.impl.BleModuleConfigFactory;

/**
 * <p>描述：主要用于打开手机蓝牙开关</p>
 */
public class ShadowBleActivity extends Activity {
    /**
     * 打开蓝牙
     */
    private final int OPEN_BLE = 0xBE;


    /**
     * Null when the module registered under moduleId is missing or is of another type; every
     * report to the factory is then skipped.
     */
    private BleModuleConfigFactory bleModuleConfigFactory;

    private int moduleId = -1;

    /**
     * Static so a caller can register it before starting this activity. It is shared by all
     * instances and reset to null in onDestroy.
     */
    public static OnBluetoothStateListener onBluetoothStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is handled only on first creation, so a recreated instance does not issue a
        // second enable request.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onBluetoothStateListener = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent for a running instance reads the module id again and requests Bluetooth
        // again.
        handleIntent(intent);
    }

    /**
     * <p>描述：解析传递而来的数据</p>
     */
    private void handleIntent(Intent intent) {
        moduleId = intent.getIntExtra("moduleId", -1);
        Object obj = BindModuleManager.getInstance().getModule(moduleId);
        if (obj != null && obj instanceof BleModuleConfigFactory) {
            this.bleModuleConfigFactory = ((BleModuleConfigFactory) obj);
        }
        openBel(this);

    }


    /**
     * 打开蓝牙
     *
     * @param activity
     */
    private void openBel(Activity activity) {
        // On this one device model the adapter is enabled directly, with no system dialog. No
        // activity result follows, so the listener and factory reports and the finish below run
        // only on the dialog path.
        if (SystemInfoUtils.getModelName().equalsIgnoreCase("ZTE B2015")) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bluetoothAdapter.enable();
        } else {
            Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(mIntent, OPEN_BLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes skip all reporting, but the activity still finishes.
        if (OPEN_BLE == requestCode) {
            if (resultCode == RESULT_OK) {//用户选择开启
                if (onBluetoothStateListener != null) {
                    onBluetoothStateListener.onBluetoothOpenSucess();
                }
                try {
                    // After the user accepts, BLE support and the enabled state are checked again,
                    // and the factory gets a different code for each outcome. An exception from
                    // these checks is only printed, and the activity still finishes.
                    if (BleUtil.isSupportBle(AppDelegate.getAppContext())) {// 判断手机BLE是否可用
                        if (BleUtil.isBleEnable(AppDelegate.getAppContext())) {
                            if (bleModuleConfigFactory != null) {
                                bleModuleConfigFactory.onBlePermissionResult(0, "ble permission sucess");
                            }
                        } else {
                            if (bleModuleConfigFactory != null) {
                                bleModuleConfigFactory.onBlePermissionResult(14, "ble is off");
                            }
                        }
                    } else {
                        if (bleModuleConfigFactory != null) {
                            bleModuleConfigFactory.onBlePermissionResult(12, "ble is not support");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == RESULT_CANCELED) {//用户选择不开启
                // Reached only for RESULT_CANCELED; any other result code reports nothing.
                if (onBluetoothStateListener != null) {
                    onBluetoothStateListener.onBluetoothOpenFailed();
                }
                if (bleModuleConfigFactory != null) {
                    bleModuleConfigFactory.onBlePermissionResult(15, "ble permission refuse");
                }
            }
        }
        finish();
    }
}
