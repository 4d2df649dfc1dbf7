/*
 * Result of a permission request: granted or not, or an error.
 */
package com.calsalio.module.api.permission;

/**
 * 权限申请结果
 */
public interface OnPermissionListener {

    /**
     * @param result true 全部授权
     */
    void onSucess(boolean result);

    void onFailed(Throwable throwable);
}
