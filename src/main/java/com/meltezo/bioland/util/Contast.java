/*
 * Holds the GATT service and characteristic UUIDs of the meters as lowercase strings.
 * ZBleManager's indicate and write parse them with UUID.fromString, so each one must stay a valid
 * UUID string. Pair the write and indicate constants that belong to the same service.
 */
package com.meltezo.bioland.util;

/**
 * Bioland 蓝牙服务与特征值（小写，与 UUID.toString() 比较）
 * <p>
 * The meters (thermometer, blood pressure, glucose) use service 0x1000: commands are written to
 * 0x1001 and the meter answers by indication on 0x1002. The newer thermometer model uses service
 * 0xFFF0 with the same roles on 0xFFF2 (write) and 0xFFF1 (indicate).
 */
public class Contast {

    public static final String GATT_SERVICE_PRIMARY = "00001000-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_WRITEABLE = "00001001-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_READABLE = "00001002-0000-1000-8000-00805f9b34fb";

    /**
     * 新型电子体温计
     */
    public static final String GATT_SERVICE_PRIMARYNEW1 = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_WRITEABLENEW1 = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static final String CHARACTERISTIC_READABLENEW1 = "0000fff1-0000-1000-8000-00805f9b34fb";

    private Contast() {
    }
}
