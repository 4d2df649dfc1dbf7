package com.dev.bind.ui.activity.index.callback;

import com.calsalio.bind.bean.device.DevTypeIdBean;

/**
 * 左侧设备类型菜单点击回调
 */
public interface OnMenuItemClick {
    /**
     * @param item the device type of the tapped menu row
     */
    void onMenuItemClick(DevTypeIdBean item);
}
