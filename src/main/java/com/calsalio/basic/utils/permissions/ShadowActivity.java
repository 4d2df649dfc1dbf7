/*
 * Started by RxPermissions with the permissions still pending, it asks the system once. It maps
 * the answer back onto its own permission array before reporting. The mapping goes by name through
 * a HashMap. The array passed on therefore always has one entry per requested permission, in
 * request order, whatever order or length the system returns.
 */
package com.calsalio.basic.utils.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 透明页面：代 {@link RxPermissions} 向系统申请权限，拿到结果后关闭
 */
public class ShadowActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 42;

    private String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        // A non-null saved state means the activity was recreated, for example after rotation,
        // while the first dialog is still open. Asking again would open a second dialog.
        if (savedInstanceState == null) {
            requestPermissions(permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] resultPermissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        // 取消申请时系统返回空数组，此时所有权限按拒绝处理
        Map<String, Integer> results = new HashMap<>();
        for (int i = 0; i < resultPermissions.length && i < grantResults.length; i++) {
            results.put(resultPermissions[i], grantResults[i]);
        }
        int[] granted = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            Integer result = results.get(permissions[i]);
            granted[i] = result == null ? PackageManager.PERMISSION_DENIED : result;
        }
        RxPermissions.getInstance(this).onRequestPermissionsResult(permissions, granted);
        finish();
    }
}
