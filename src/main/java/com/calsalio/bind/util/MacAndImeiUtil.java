/*
 * Decides whether a bind type or bind code should be handled as MAC-, IMEI- or Zigbee-style, using
 * a shared set of type numbers that callers can extend.
 */
package com.calsalio.bind.util;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class MacAndImeiUtil {

    public static final int BIND_TYPE_MAC = 6;
    public static final int BIND_TYPE_IMEI = 4;
    public static final int BIND_TYPE_ZIGBEE = 8;
    /**
     * Seeded with 4, 6 and 8 at class load; addBindType only adds entries, and the set ignores
     * duplicates.
     */
    static Set<Integer> bindTypes;



    static {
        bindTypes = new HashSet<>();
        bindTypes.add(BIND_TYPE_IMEI);
        bindTypes.add(BIND_TYPE_MAC);
        bindTypes.add(BIND_TYPE_ZIGBEE);
    }

    public static void addBindType(int bindType){
        bindTypes.add(bindType);
    }

    public static boolean isBindTypeMacOrIMEI(int bindType) {

        if(bindTypes.contains(bindType)){
            return true;
        }

        if (bindType == BIND_TYPE_MAC || bindType == BIND_TYPE_IMEI||bindType==BIND_TYPE_ZIGBEE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMacAndImeiStr(String bindCode) {
        if (TextUtils.isEmpty(bindCode)) {
            return false;
        } else {
            // Only length is checked: 12 or 15 characters pass regardless of content, e.g.
            // "AABBCCDDEEFF".
            if (bindCode.length() == 12 || bindCode.length() == 15) {
                return true;
            } else {
                return false;
            }
        }
    }
}
