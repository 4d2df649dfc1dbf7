/*
 * Helpers for BLE binding. They copy a scanned device's details into the ModuleBean, split a
 * slash-separated broadcast rule into a RuleModel, match a device name against that rule's
 * pattern, and flag certain module ids.
 */
package com.calsalio.bind.ble.util;

import android.text.TextUtils;

import com.calsalio.bind.ble.bean.BelDetailBean;
import com.calsalio.bind.ble.bean.RuleModel;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.util.Logc;

/**
 * <p>描述：蓝牙类</p>
 */
public class BleBindUtil {
    /**
     * 获取数据
     */
    public static void parseData(BelDetailBean objs, ModuleBean bean) {
        String name = objs.getName(); //名称
        String mac = objs.getMac();//mac 地址
        String devTypeId = objs.getDevTypeId();//设备大类id

        String devSubTypeId = objs.getDevSubTypeId();//设备小类id
        String brandId = objs.getBrandId();//设备品牌id
        String productCode = objs.getDeviceCode();//设备型号code
        double signal = objs.getSignal();//信号

        // The type and subtype ids are filled into the device bean from the ModuleBean only when
        // the scan left them empty, and the device bean is attached as the module.
        bean.setDevMacAddr(mac);
        bean.setModule(objs);
        if (TextUtils.isEmpty(objs.getDevTypeId())) {
            objs.setDevTypeId("" + bean.getDevType());
        }
        if (TextUtils.isEmpty(objs.getDevSubTypeId())) {
            objs.setDevSubTypeId("" + bean.getDevSubType());
        }
        bean.setBindType(2);
        // An empty brand id and a brand id of 0 both become 1; for example "0" gives 1 and "7"
        // gives 7. A non-numeric id makes Integer.valueOf throw NumberFormatException to the
        // caller.
        if (TextUtils.isEmpty(brandId)) {
            bean.setBrandId(1);
        } else {
            int brand = Integer.valueOf(brandId);
            brand = (brand == 0) ? 1 : brand;
            bean.setBrandId(brand);
        }

    }


    /**
     * 解析规则字段
     */
    public static RuleModel parseBroadcastName(String radioCastName) {
        if (radioCastName == null) {
            return null;
        }
        if (radioCastName == null || radioCastName.equalsIgnoreCase("")) {
            return null;
        }
        RuleModel rule = null;
        // The limit of 4 keeps any later slashes inside the pattern: "2/1/0/abc/x" gives version
        // 2, type 1, nomac 0 and pattern "abc/x". Fewer than four parts returns null, and a
        // numeric field that fails Util.isNum becomes 0.
        String[] splist = radioCastName.split("/", 4);
        if (splist.length > 3) {
            rule = new RuleModel();
            String VersionStr = splist[0];
            String typeStr = splist[1];
            String nomacStr = splist[2];
            String castname = splist[3];
            rule.setVersion(Util.isNum(VersionStr) ? Integer.valueOf(VersionStr) : 0);
            rule.setType(Util.isNum(typeStr) ? Integer.valueOf(typeStr) : 0);
            rule.setNomac(Util.isNum(nomacStr) ? Integer.valueOf(nomacStr) : 0);
            rule.setBroadcastpattern(castname);
            Logc.i(rule.toString());
        }
        return rule;
    }

    /**
     * 判断广播开头是否以规则字段开头
     */
    public static boolean startWith(String name, String broadPatterm) {
        if (name == null || name.equalsIgnoreCase("")) {
            return false;
        }
        if (broadPatterm == null || broadPatterm.equalsIgnoreCase("")) {
            return false;
        }
        // A null or empty name or pattern never matches. Otherwise the prefix check ignores case,
        // so "ABc1" matches "abc".
        return name.toLowerCase().startsWith(broadPatterm.toLowerCase());
    }

  /**
   * 是否为早期的蓝牙模块
   */
  public static  boolean isAncientBle(int moduleId){
      return  moduleId == 1 || moduleId == 26;
  }
}
