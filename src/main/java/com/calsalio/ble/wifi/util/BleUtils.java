/*
 * Helpers that match scanned BLE devices to a device-table entry, copy a scan result into a
 * ModuleBean, and cut outgoing data into 20-byte send packets. onFilter calls parseDeviceType
 * first so that the type and subtype ids are stored on the bean before it compares them.
 */
package com.calsalio.ble.wifi.util;

import android.text.TextUtils;

import com.calsalio.ble.wifi.bean.BelDetailBean;
import com.calsalio.bluetoothoperate.mode.DataInfo;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.util.Logc;

import java.util.LinkedList;
import java.util.Queue;

/**
 * @Description:蓝牙工具
 */

public class BleUtils {

    /**
     * 蓝牙设备过滤
     *
     * @param belModel
     * @param device
     * @return
     */
    public static boolean onFilter(BelDetailBean belModel, ModuleBean device) {
        if (belModel == null) {
            return false;
        }
        // Its return value is ignored; it is called only so that the ids taken from the advertised
        // name are written into belModel.
        parseDeviceType(belModel, belModel.getName(), device);
        if (TextUtils.isEmpty(belModel.getVendorNumber())) {
            return false;
        }
        // A device can match only when its vendor number is 65535 and both its type and subtype
        // strings equal the device-table entry.
        if (belModel.getVendorNumber().equalsIgnoreCase(String.valueOf(65535))) {
            if ((device != null) && (belModel.getDevTypeId().equalsIgnoreCase(String.valueOf(device.getDevType())) && belModel.getDevSubTypeId().equalsIgnoreCase(String.valueOf(device.getDevSubType())))) {
                return true;
            }
        }
        return false;
    }


    /**
     * 解析工控蓝牙SSid 找到deviceType和deviastype
     *
     * @param nDevice
     * @param ssid
     * @return
     */
    public static boolean parseDeviceType(BelDetailBean nDevice, String ssid, ModuleBean device) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        // The second "_"-separated segment holds the ids. For example, "X_00A101" gives type
        // 0x00A1 = 161 and subtype 0x01 = 1. Characters after the sixth are ignored.
        String[] strs = ssid.split("_");
        if (strs != null && strs.length > 1) {
            String deviceInfo = strs[1];
            if (deviceInfo.length() < 6) {
                return false;
            }

            String da = deviceInfo.substring(0, 4);
            String xi = deviceInfo.substring(4, 6);
            try {
                int i = Integer.parseInt(da, 16);
                int p = Integer.parseInt(xi, 16);
                // The ids are stored before the comparison. If device is null, the comparison
                // throws, the exception is logged, and the stored ids are kept.
                nDevice.setDevTypeId(i + "");
                nDevice.setDevSubTypeId(p + "");

                if (device.getDevType() == i && device.getDevSubType() == p)
                    return true;
            } catch (Exception e) {
                Logc.i("uu==== parseDeviceType:" + ssid + " exception:" + e.getMessage());
            }
        }
        return false;
    }


    /**
     * 将搜索出来的蓝牙设备数据和系统设备表进行数据交换
     *
     * @param objs
     * @param bean
     */
    public static void parseData(BelDetailBean objs, ModuleBean bean) {

        objs.getName();
        String mac = objs.getMac();
        objs.getDevTypeId();
        objs.getDevSubTypeId();
        String brandId = objs.getBrandId();
        objs.getDeviceCode();
        objs.getSignal();
        bean.setDevMacAddr(mac);
        bean.setModule(objs);
        // A bind type of 2 marks a device that was found by a Bluetooth scan.
        bean.setBindType(2);

        //设置品牌id
        if (TextUtils.isEmpty(brandId)) {
            // A missing brand id, or a brand id of 0, is replaced by 1. A non-numeric brand id
            // throws NumberFormatException out of this method.
            bean.setBrandId(1);
        } else {
            int brandIdInt = Integer.valueOf(brandId);
            if (brandIdInt == 0) {
                brandIdInt = 1;
            }
            bean.setBrandId(brandIdInt);
        }
    }

    /**
     * 将传入的data数据分包，每20个字节一包
     *
     * @param data
     * @return 数据包队列，每个元素为一包
     */
    public static Queue<DataInfo> splitPacketFor20Byte(byte[] data) {
        // A null input gives an empty queue. An empty array still produces one packet with zero
        // length, because the loop body runs before the test.
        Queue<DataInfo> dataInfoQueue = new LinkedList<>();
        if (data != null) {
            int index = 0;

            do {
                byte[] surplusData = new byte[data.length - index];
                System.arraycopy(data, index, surplusData, 0, data.length - index);
                byte[] currentData;
                // The final piece may be shorter than 20 bytes. For example, 45 bytes are split
                // into packets of 20, 20 and 5.
                if (surplusData.length <= 20) {
                    currentData = new byte[surplusData.length];
                    System.arraycopy(surplusData, 0, currentData, 0, surplusData.length);
                    index += surplusData.length;
                } else {
                    currentData = new byte[20];
                    System.arraycopy(data, index, currentData, 0, 20);
                    index += 20;
                }
                DataInfo dataInfo = new DataInfo();
                dataInfo.setData(currentData);
                dataInfo.setDataType(DataInfo.DataType.SEND);
                dataInfoQueue.offer(dataInfo);
            } while (index < data.length);
        }
        return dataInfoQueue;
    }
}
