/*
 * Product factory for a BLE body-fat scale that makes configuration wait on BLE permission and
 * names YolandaBleManager as its manager class. When permission is missing, onModuleStartConfig
 * opens ShadowBleActivity with the product id, and onBlePermissionResult later either retries
 * configuration or reports failure to the listener. A User is stored and passed to the manager
 * whenever one is available.
 */
package com.meltezo.yolanda;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.meltezo.common.ble.factory.BaseClinkBleProductFactory;
import com.meltezo.yolanda.bean.User;
import com.meltezo.yolanda.helper.PermissionHelper;
import com.meltezo.yolanda.permission.IBlePermissionCallback;
import com.meltezo.yolanda.permission.ShadowBleActivity;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.bean.ModuleBean;

/**
 * @desc 蓝牙体脂称配网模块实现，蓝牙实现
 */
public class YolandaProductConfigImpl extends BaseClinkBleProductFactory implements IBlePermissionCallback {

    public static final int PRODUCT_ID_YOLANDA12349 = 12349;

    private User mUser;

    @Override
    protected int onModuleStartConfig(Activity act, ModuleBean module) {
        //蓝牙权限检查
        boolean suc = PermissionHelper.checkBlePermission(act);
        // With permission granted, the result comes from the base class; otherwise the permission
        // activity is started and 0 is returned.
        if (suc) {
            return super.onModuleStartConfig(act, module);
        } else {
            Intent intent = new Intent();
            intent.setClass(act, ShadowBleActivity.class);
            intent.putExtra("moduleId", module.getProductId());
            act.startActivity(intent);
        }
        return 0;
    }

    @Override
    public Class getBleManagerClz() {
        return YolandaBleManager.class;
    }

    @Override
    public void onBlePermissionResult(int code, String msg) {
        // Code 0 means permission was granted, so configuration is retried with the inherited
        // activity and moduleBean.
        if (code == 0) {
            //权限检查成功，执行配网流程
            onModuleStartConfig(activity, moduleBean);
        } else {
            //权限检查未通过
            if (null != onModuleConfigListener) onModuleConfigListener.onMuduleConfigFailed(code, msg);
        }
    }

    @Override
    public void init(DevArgsBean devArgsBean) {
        super.init(devArgsBean);
        Log.i(TAG, "YolandaProductConfigImpl init");
        // Applies a User stored before init, so the manager receives it if one exists after
        // super.init.
        if (null != mUser) {
            setUser(mUser);
        }
    }

    public void setUser(User user) {
        mUser = user;
        // mUser keeps the user even when no YolandaBleManager exists yet, so init can apply it
        // later.
        if (bleManager != null && bleManager instanceof YolandaBleManager) {
            ((YolandaBleManager) bleManager).setUser(user);
        }
    }
}
