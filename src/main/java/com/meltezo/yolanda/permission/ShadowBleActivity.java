/*
 * A short-lived activity that asks for Bluetooth permissions for a bind module and reports the
 * outcome back to that module. The module id arrives as the intent extra moduleId. The module
 * registered under that id in BindModuleManager becomes the callback only if it implements
 * IBlePermissionCallback. After recreation the id comes back from the saved state and the module
 * is looked up again without a new request. The permission result is reported as 0 or 15, and the
 * activity then closes.
 */
package com.meltezo.yolanda.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.meltezo.yolanda.helper.PermissionHelper;
import com.calsalio.module.BindModuleManager;

/**
 * Description：蓝牙授权view
 */
public class ShadowBleActivity extends Activity {


    private final int OPEN_BLE = 190;

    private int moduleId = -1;

    private IBlePermissionCallback bleModuleConfigFactory;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On a fresh start, read the module id from the intent and send the request. On recreation
        // only the callback is restored, and no new request is made.
        if (bundle == null) {
            handleIntent(getIntent());
        } else {
            moduleId = bundle.getInt("moduleId", -1);
            Object module = BindModuleManager.getInstance().getModule(moduleId);
            if (module instanceof IBlePermissionCallback) {
                bleModuleConfigFactory = (IBlePermissionCallback) module;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id lets a recreated activity find the same module again.
        outState.putInt("moduleId", moduleId);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A missing extra gives -1. If no module is found, the request still goes out but no one
        // receives the result.
        moduleId = intent.getIntExtra("moduleId", -1);

        Object module = BindModuleManager.getInstance().getModule(moduleId);
        if (null != module) {
            if (module instanceof IBlePermissionCallback) {
                bleModuleConfigFactory = (IBlePermissionCallback) module;
            }
        } else {
            module = BindModuleManager.getInstance().getModule(moduleId);
            if (null != module && module instanceof IBlePermissionCallback) {
                bleModuleConfigFactory = (IBlePermissionCallback) module;
            }
        }
        PermissionHelper.requestBelPermission(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            int i = 0;
            String permission = null;
            boolean permiss = permissions.length > 0;
            // Stops at the first permission that was not granted. All granted reports 0; any
            // refusal or an empty result reports 15, and a refusal keeps that permission's name.
            for (int len = permissions.length; i < len; i++) {
                if (grantResults[i] != 0) {//PackageManager.PERMISSION_GRANTED
                    permiss = false;
                    permission = permissions[i];
                    break;
                }
            }
            if (permiss) {
                if (null != bleModuleConfigFactory) {
                    bleModuleConfigFactory.onBlePermissionResult(0, "ble permission sucess");
                }
            } else {
                if (null != bleModuleConfigFactory) {
                    bleModuleConfigFactory.onBlePermissionResult(15, "ble permission refuse");
                }
                if (Build.VERSION.SDK_INT >= 23 && null != permission) {
                    shouldShowRequestPermissionRationale(permission);
                }
            }
        }
        // This runs for every request code, so the activity closes after any permission result.
        finish();
    }


}
