package com.dev.bind.ui.activity.index;

import android.app.Activity;

import com.dev.bind.ui.activity.index.callback.OnMenuItemClick;
import com.dev.bind.ui.activity.index.callback.OnProductItemClick;
import com.calsalio.bind.bean.device.DevTypeIdBean;

import java.util.List;

/**
 * Product catalogue of the bind main screen: a menu of device types on the left and the products
 * of the selected type on the right.
 */
public interface IMenuView {

    /**
     * 菜单点击事件
     */
    void setMenuItemClick(OnMenuItemClick lister);

    /**
     * 产品点击事件
     */
    void setProductItemClick(OnProductItemClick lister);

    /**
     * Looks up the menu and product lists in the activity's layout.
     */
    void initView(Activity activity);

    /**
     * Shows the given device types and their products.
     */
    void loadData(List<DevTypeIdBean> dev);

    /**
     * @return true while no device type has been loaded
     */
    boolean isEmpty();

    /**
     * Selects the device type whose name equals itemName.
     */
    void setSpeciaItem(String itemName);
}
