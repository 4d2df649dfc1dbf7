/*
 * Contract for binding devices of type T: scan configures a device from an activity, bind binds it
 * and reports through a listener, and getDeviceList delivers AllData or an error through RxJava
 * actions.
 */
package com.calsalio.library.bind.sdk;

import android.app.Activity;

import com.calsalio.library.bind.sdk.inter.OnBindListener;
import com.calsalio.library.bind.sdk.inter.OnScanListener;

import rx.functions.Action1;

public interface IBindSDK<T, AllData> {

    /**
     * 绑定设备
     *
     * @param device   设备对象
     * @param listener 回调
     */
    public void bind(T device, OnBindListener listener);

    /**
     * 配网接口
     */
    public void scan(Activity activity, T device, OnScanListener listener);

    /**
     * 获取所有的与此对象能绑定的所有的设备对象
     */
    public void getDeviceList(final Action1<AllData> onSuccess, final Action1<Throwable> onError);

    public void release();
}
