package com.dev.bind.ui.activity.index.callback;

import android.view.View;

import com.calsalio.bind.bean.device.DevProductBean;

/**
 * 产品项长按回调
 */
public interface OnProductItemLongClick {
    /**
     * @param view        the long-pressed product row
     * @param productBean the product shown in that row
     */
    void onProductItemLongClick(View view, DevProductBean productBean);
}
