package com.meltezo.yolanda.permission;

/**
 * Implemented by bind modules. ShadowBleActivity looks these modules up by moduleId.
 */
public interface IBlePermissionCallback {
    /**
     * 蓝牙权限请求结果
     *
     * @param result 0成功 15蓝牙权限未授权
     */
    void onBlePermissionResult(int result, String msg);
}
