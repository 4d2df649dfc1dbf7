/*
 * Works like OnItemClickInterceptor but also receives the hosting activity, so an implementation
 * can start its own screen from it before stopping the default routing.
 */
package com.dev.bind.ui.interceptor;

import android.app.Activity;

import com.calsalio.bind.bean.device.DevProductBean;

/**
 * Registered with IndexViewService.registerOnItemClickInterceptorEx: asked first when a product is
 * chosen, with the catalogue activity. Returning true stops the default routing.
 */
public interface OnItemClickInterceptorEx {

    boolean onItemClick(DevProductBean bean, Activity activity);
}
