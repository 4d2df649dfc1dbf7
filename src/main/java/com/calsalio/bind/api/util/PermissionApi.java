/*
 * Implements the permission module interface on top of RxPermissions. It subscribes to a request
 * for the given permissions and passes the Boolean result or the error to an optional listener.
 */
package com.calsalio.bind.api.util;

import android.app.Activity;

import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.module.api.permission.IPermissionApi;
import com.calsalio.module.api.permission.OnPermissionListener;

import rx.functions.Action1;

public class PermissionApi implements IPermissionApi {
    @Override
    public void requestPermissions(Activity activity, final OnPermissionListener onPermissionListener, String... permissions) {
        // A null activity or a null permission array returns at once without touching the
        // listener, so callers get no callback at all in those cases.
        if (activity == null) {
            return;
        }
        if (permissions == null) return;
        RxPermissions.getInstance(activity).request(permissions)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (onPermissionListener != null) {
                            // The Boolean from the RxPermissions request reaches onSucess
                            // unchanged.
                            onPermissionListener.onSucess(aBoolean);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The stack trace is printed before the listener is told, and it is
                        // printed even when no listener is set.
                        throwable.printStackTrace();
                        if (onPermissionListener != null) {
                            onPermissionListener.onFailed(throwable);
                        }
                    }
                });
    }
}
