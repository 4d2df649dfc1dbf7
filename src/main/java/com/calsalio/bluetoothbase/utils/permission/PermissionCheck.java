/*
 * Coordinates the Bluetooth readiness check as a shared singleton. init must run first, because
 * check, checkState and the activity launch all read the context through mContext. check asks for
 * coarse location on API 23 and above and then calls checkState. checkState either posts
 * "bluetooth_ready" at once or starts PermissionActivity, which later posts its events to the same
 * mRxManage. with registers a one-shot listener for such an event, and should be called before
 * check, since checkState may post during that call.
 */
package com.calsalio.bluetoothbase.utils.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bluetoothbase.R;
import com.calsalio.bluetoothbase.utils.BleUtil;

import java.lang.ref.WeakReference;

import rx.functions.Action1;

/**
 * 权限检查
 */

public class PermissionCheck {

    /**
     * Created on the first getInstance call.
     */
    private static PermissionCheck instance;
    /**
     * Holds the application context weakly. Because it is static, every caller shares it.
     */
    private static WeakReference<Context> mContext;

    // 自定义事件管理器
    public RxManage mRxManage = new RxManage();

    public static PermissionCheck getInstance() {
        if (instance == null) {
            instance = new PermissionCheck();
        }
        return instance;
    }

    private PermissionCheck() {

    }

    public RxManage getRxManage() {
        return mRxManage;
    }

    public static void init(Context context) {
        // Only the application context is kept, so an Activity passed in here is not held.
        mContext = new WeakReference<Context>(context.getApplicationContext());
    }

    /**
     * 检查蓝牙是否开启和gps服务状态
     */
    public boolean checkState() {
        //蓝牙 和 gps功能打开是否开启
        if (BleUtil.isBleEnable(mContext.get())
                && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && BleUtil.isLocationOff(mContext.get()))) {
            // The ready event is posted inside this call. A false result means the outcome will
            // come later from PermissionActivity.
            mRxManage.post("bluetooth_ready", null);
            return true;
        } else {
            toPermissionActivity();
        }
        return false;
    }

    private void toPermissionActivity() {
        Intent intent = new Intent(mContext.get(), PermissionActivity.class);
        // Starting an activity from a non-Activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.get().startActivity(intent);
    }


    /**
     * 检查蓝牙状态
     */
    public void check() {
        // Below API 23, location permission is granted at install time, so the check goes straight
        // to checkState.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android 6.0 及以上先请求位置权限
            RxPermissions.getInstance(mContext.get()).request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean grant) {
                    if (grant) {
                        checkState();
                    } else {
                        // A refusal only shows a toast. No event is posted, so listeners
                        // registered with with() are not called.
                        ToastUtil.showShortToast(mContext.get(), mContext.get().getString(R.string.common_bluetooth_location_permission));
                    }
                }
            });
        } else {
            checkState();
        }
    }

    /**
     * 一次性 action 类似于RxBus 一次注册
     *
     * @param eventName
     * @param rxAction
     */
    public void with(final String eventName, final Action1<Object> rxAction) {
        // The wrapper unregisters the event name before running rxAction, so the action is meant
        // to fire once per registration.
        mRxManage.register(eventName, new Action1<Object>() {
            @Override
            public void call(Object o) {
                mRxManage.unregister(eventName);
                rxAction.call(o);
            }
        });
    }
}
