/*
 * One-method callback for the chosen scan result; the implementation gets that device's product
 * bean directly.
 */
package com.dev.bind.ui.activity.view;

import com.calsalio.bind.bean.device.DevProductBean;

/**
 * <p>描述：扫描结果列表项点击回调</p>
 * Called by PopScanListDialog with the device the user picked from the scan results.
 */
public interface OnPopItemClick {
    void onPopItem(DevProductBean dev);
}
