/*
 * Debug helper that logs the sizes and contents of a previous and a new device list, but only
 * while the static debug flag is set; both lists must then be non-null.
 */
package com.dev.bind.ui.module.zigbee;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.log.Logc;

import java.util.List;

public class ZigbeeTester {

    public static boolean debug = false;

    public static void testList(List<DeviceBean> pre, List<DeviceBean> end) {
        if(debug) {
            Logc.e("##uuxia## old.size:" + pre.size() + ",new.size:" + end.size());
            if(pre.size() > 0) {
                Logc.e("##uuxia## old:" + pre.toString());
            }
            if(end.size() > 0) {
                Logc.e("##uuxia## new:" + end.toString());
            }
        }
    }
}
