/*
 * Permission requests that the host provides through ModuleApiService; the outcome arrives on the
 * listener.
 */
package com.calsalio.module.api.permission;

import android.app.Activity;

/**
 * 权限申请接口，由宿主通过 ModuleApiService 注册实现
 */
public interface IPermissionApi {

    void requestPermissions(Activity activity, OnPermissionListener onPermissionListener, String... permissions);
}
