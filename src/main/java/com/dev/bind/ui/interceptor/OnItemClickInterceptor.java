/*
 * Single veto hook on a chosen product: the boolean it returns decides whether routing goes on or
 * the app takes over.
 */
package com.dev.bind.ui.interceptor;

import com.calsalio.bind.bean.device.DevProductBean;

/**
 * Set through HService.setInterface: asked before the bind flow routes a chosen product. Returning
 * true means the app has handled the product and the flow goes no further.
 */
public interface OnItemClickInterceptor {

    boolean onItemClick(DevProductBean bean);
}
