/*
 * Looks up product and device-type data, partly through ActiveAndroid queries on the
 * DevProductBean table and partly from the DevAllBean data returned by DevAllBean.getData().
 */
package com.calsalio.bind.util;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.calsalio.bind.bean.device.DevAllBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.bean.device.DevTypeIdBean;

import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    /**
     * 根据设备名称搜索设备
     *
     * @param name
     * @return
     */
    public static List<DevProductBean> getProductsByName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        // Wrapping the name in % turns LIKE into a substring match, e.g. "lamp" matches "Desk lamp
        // 2"; an empty name returns null, not an empty list.
        String searchName = "%" + name + "%";
        return new Select().from(DevProductBean.class).where("productName LIKE ?", searchName).execute();
    }

    /**
     * 获取所有的产品信息
     *
     * @return
     */
    public static List<DevProductBean> getAllProducts1() {
        return new Select().from(DevProductBean.class).execute();
    }

    /**
     * 获取所有的产品信息
     *
     * @return
     */
    public static List<DevProductBean> getAllProducts() {

        // Unlike getAllProducts1, this reads DevAllBean.getData() rather than the product table.
        // It returns null when there is no data, and otherwise a list that may be empty.
        DevAllBean devAllBean = DevAllBean.getData();
        if (devAllBean == null) {
            return null;
        }

        List<DevTypeIdBean> volist = devAllBean.getDeviceTypeVos();

        List<DevProductBean> mData = new ArrayList<>();
        for (DevTypeIdBean typeIdBean : volist) {
            // Type entries with id 0 are skipped, and types with a null or empty product list add
            // nothing.
            if (typeIdBean.getDeviceTypeId() == 0) {
                continue;
            }
            List<DevProductBean> tempData = typeIdBean.getProduct();
            if (tempData != null && !tempData.isEmpty()) {
                mData.addAll(tempData);
            }
        }


        return mData;
    }


    /**
     * 获取类型列表
     *
     * @return
     */
    public static DevAllBean getDeviceType() {
        DevAllBean devAllBean = DevAllBean.getData();
        return devAllBean;
    }
}
