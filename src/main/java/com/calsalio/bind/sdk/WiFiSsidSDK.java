/*
 * Reports the current Wi-Fi SSID together with a password saved locally under that SSID, and keeps
 * reporting whenever connectivity changes. getWiFiInfo requests storage and location permissions
 * on API 23 and above, then subscribes to RxBroadcastReceiver connectivity events, mapping each to
 * a WiFiBean built through WifiUtil and SharePreferencesUtil. save writes passwords with the SSID
 * as key, so getSavedPassword, getConnectionInfo and the listener all read the same entry. release
 * ends the listening subscription.
 */
package com.calsalio.bind.sdk;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.sdk.callback.OnWiFiStateListener;
import com.calsalio.bind.util.RxBroadcastReceiver;
import com.calsalio.bind.util.WifiUtil;
import com.calsalio.module.bean.WiFiBean;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

/*
 * 功能:WiFi管理类
 */
public class WiFiSsidSDK {

    private Activity activity;
    /**
     * Public and mutable; this same array is passed to RxPermissions on every request.
     */
    public static String[] permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE"}; //存储及定位权限
    private Subscription subscription;

    public WiFiSsidSDK(Activity context) {
        this.activity = context;

    }
    /** 
    * 功能:获取WiFi信息，并监听WiFi信息变化
    * 参数:onWiFiStateListener 回调接口 
    */
    public void getWiFiInfo(final OnWiFiStateListener onWiFiStateListener) {
        //判断当前sdk版本是否大于等于23
        if (Build.VERSION.SDK_INT >= 23) {
            //申请权限 存储及定位权限
            RxPermissions.getInstance(activity).request(permissions).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean yes) {
                    // If the user refuses, nothing is subscribed, the listener is never called and
                    // no error is reported.
                    if (yes) {
                        // The subscription is kept so that release can stop the connectivity
                        // listening later.
                        subscription = listenerWiFiState().subscribe(new Action1<Object>() {
                                @Override
                                public void call(Object obj) {
                                    // The mapped value is null when no SSID is available, so such
                                    // events are dropped here instead of being passed on as null.
                                    if (obj != null && onWiFiStateListener != null) {

                                        if (obj instanceof WiFiBean) {
                                            WiFiBean wiFiBean = (WiFiBean) obj;
                                            onWiFiStateListener.onWiFiChange(wiFiBean);
                                        }
                                    }
                                }
                            });

                    }
                }
            });
        } else {
            // Below API 23, permissions are granted at install time, so listening starts at once.
            subscription = listenerWiFiState().subscribe(new Action1<Object>() {
                @Override
                public void call(Object obj) {
                    if (obj != null && onWiFiStateListener != null) {

                        if (obj instanceof WiFiBean) {
                            WiFiBean wiFiBean = (WiFiBean) obj;
                            onWiFiStateListener.onWiFiChange(wiFiBean);
                        }
                    }
                }
            });
        }

    }
    /** 
    * 功能:监听wifi状态
    */
    private Observable<Object> listenerWiFiState() {
        return RxBroadcastReceiver.fromConnectivityManager(activity)
                .map(new Func1<Boolean, WiFiBean>() {
                    @Override
                    public WiFiBean call(Boolean aBoolean) {
                        // Runs for every connectivity event whatever its Boolean value, so a
                        // disconnect is re-read too and yields null once no SSID is returned.
                        String ssid = WifiUtil.getSSid(activity);
                        String pass;
                        WiFiBean wiFiBean = null;

                        if (!TextUtils.isEmpty(ssid)) {
                            wiFiBean = new WiFiBean();
                            // The password is whatever was saved for this exact SSID string, so it
                            // may be absent if save was never called for it.
                            pass = getString(ssid);
                            wiFiBean.setPassword(pass);
                            wiFiBean.setSsid(ssid);

                        }
                        return wiFiBean;
                    }
                })
                .compose(RxSchedulers.<WiFiBean>io_main());
    }
    /** 
    * 功能:保存wifi密码
    * 参数:ssid密码
    */
    public void save(String ssid, String password) {
        // The SSID itself is the preference key, so saving again for the same SSID overwrites the
        // old password.
        putString(ssid, password); //将WiFi ssid和密码保存到本地SharedReferences文件中
    }
    /** 
    * 功能:SharedPreferences操作--保存
    * 参数:key:wifi-ssid  value:密码
    */
    protected void putString(String key, String value) {
        SharePreferencesUtil.putString(activity, key, value);
    }
    /** 
    * 功能:SharedPreferences操作--通过ssid获取密码
    * 参数:key:wifi-ssid 
    * 返回:value,密码
    */
    protected String getString(String key) {
        return SharePreferencesUtil.getString(activity, key);
    }
    /** 
    * 功能:释放wifi监听
    */
    public void release() {

        if (subscription != null) {
            // Does nothing if getWiFiInfo has not subscribed yet, for example while the permission
            // request is still pending.
            subscription.unsubscribe();
        }
    }
    /** 
    * 功能:获取wifi密码
    * 参数:ssid
    * 返回:密码
    */
    public String getSavedPassword(String ssid) {
        String password = getString(ssid);
        // Turns a missing entry into an empty string, unlike getConnectionInfo, which stores
        // getString's result as it is.
        if (password == null) {
            password = "";
        }
        return password;
    }
    /** 
    * 功能:获取连接wifi信息
    * 返回:WiFiBean
    */
    public WiFiBean getConnectionInfo() {
        // Performs the same lookup as the broadcast mapping, but once and on the calling thread;
        // returns null when no SSID is available.
        String ssid = WifiUtil.getSSid(activity);
        WiFiBean wiFiBean = null;
        String pass;
        if (!TextUtils.isEmpty(ssid)) {
            wiFiBean = new WiFiBean();
            pass = getString(ssid);
            wiFiBean.setPassword(pass);

            wiFiBean.setSsid(ssid);

        }
        return wiFiBean;
    }

}
