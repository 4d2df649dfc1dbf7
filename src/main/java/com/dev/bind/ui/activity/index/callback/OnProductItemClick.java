/*
 * Callback that receives the product bean of the tapped product item.
 */
package com.dev.bind.ui.activity.index.callback;

import com.calsalio.bind.bean.device.DevProductBean;

/**
 * 产品项点击回调
 */
public interface OnProductItemClick {
    void onProductItemClick(DevProductBean productBean);
}
