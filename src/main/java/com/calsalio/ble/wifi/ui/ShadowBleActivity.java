/*
 * Shows no UI of its own. It asks the system to turn Bluetooth on for the module whose id came in
 * the launching intent, reports the outcome to that module's BleModuleConfigFactory, then closes.
 * The result codes passed back are 0 (enabled), 14 (still off), 12 (BLE unsupported) and 15 (user
 * refused).
 */
package com.calsalio.ble.wifi.ui;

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
 * @Description:请求开启蓝牙
 */

public class ShadowBleActivity extends Activity {

    /**
     * Request code that ties the enable-Bluetooth prompt to its result in onActivityResult.
     */
    private final int OPEN_BLE = 0xBE;

    /**
     * Key used to look up the requesting module in BindModuleManager; -1 when the intent carries
     * no id.
     */
    private int moduleId = -1;

    private BleModuleConfigFactory bleModuleConfigFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated from saved state, the intent is not handled again, so the
        // prompt is not shown twice.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        moduleId = intent.getIntExtra("moduleId", -1);
        Object obj = BindModuleManager.getInstance().getModule(moduleId);
        // If the registered module is missing or has another type, the factory stays null and
        // every result below is dropped silently.
        if (obj != null && obj instanceof BleModuleConfigFactory) {
            bleModuleConfigFactory = (BleModuleConfigFactory) obj;
        }
        openBel(this);
    }

    /**
     * 启动蓝牙命令
     *
     * @param context
     */
    private void openBel(Activity context) {
        // On this device model Bluetooth is switched on directly without a prompt, so no
        // onActivityResult result is posted for this request.
        if (SystemInfoUtils.getModelName().equalsIgnoreCase("ZTE B2015")) {//兼容部分机型不弹提示框
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bluetoothAdapter.enable();
        } else {
            Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivityForResult(mIntent, OPEN_BLE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (OPEN_BLE == requestCode) {
            // 鉴定是否点击允许蓝牙
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (BleUtil.isSupportBle(AppDelegate.getAppContext())) {
                        if (BleUtil.isBleEnable(AppDelegate.getAppContext())) {

                            if (null != bleModuleConfigFactory) {
                                bleModuleConfigFactory.onBlePermissionResult(0, "ble permission sucess");
                            }
                        } else {
                            if (null != bleModuleConfigFactory) {
                                bleModuleConfigFactory.onBlePermissionResult(14, "ble is off");
                            }
                        }
                    } else {
                        if (null != bleModuleConfigFactory) {
                            bleModuleConfigFactory.onBlePermissionResult(12, "ble is not support");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (null != bleModuleConfigFactory) {
                    bleModuleConfigFactory.onBlePermissionResult(15, "ble permission refuse");

                }
            }
        }
        // The activity closes after any activity result, even one for another request code.
        finish();
    }


}
