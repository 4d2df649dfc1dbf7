/*
 * Serializable base for device models, holding a connection status, a battery-level string, two
 * on/off switch values and a measurement timestamp, each behind a plain getter and setter.
 * Subclasses override getConfigProtocol to supply the provisioning payload handed up to the
 * caller.
 */
package com.meltezo.ble.base;

import java.io.Serializable;

/**
 * 蓝牙模型基类
 *
 */
public abstract class BaseModule implements Serializable{

    /**
     * Connection status as an int; the manager and modules write it before reporting status
     * upward, and the convert layer's cleanModule resets it to 0.
     */
    protected int Base_Null_Status_Connect;
    protected String Base_Null_String_Electricity;
    protected int Base_Null_OnOff_Null;
    /**
     * Private, unlike the other fields, so subclasses reach it only through its accessors.
     */
    private long Base_Measure_Clock_Date;
    protected int Base_Null_OnOff_Connect;


    public int getBase_Null_Status_Connect() {
        return Base_Null_Status_Connect;
    }

    public void setBase_Null_Status_Connect(int base_Null_Status_Connect) {
        Base_Null_Status_Connect = base_Null_Status_Connect;
    }

    public String getBase_Null_String_Electricity() {
        return Base_Null_String_Electricity;
    }

    public void setBase_Null_String_Electricity(String base_Null_String_Electricity) {
        Base_Null_String_Electricity = base_Null_String_Electricity;
    }

    public int getBase_Null_OnOff_Null() {
        return Base_Null_OnOff_Null;
    }

    public void setBase_Null_OnOff_Null(int base_Null_OnOff_Null) {
        Base_Null_OnOff_Null = base_Null_OnOff_Null;
    }

    public long getBase_Measure_Clock_Date() {
        return Base_Measure_Clock_Date;
    }

    public void setBase_Measure_Clock_Date(long base_Measure_Clock_Date) {
        Base_Measure_Clock_Date = base_Measure_Clock_Date;
    }

    public int getBase_Null_OnOff_Connect() {
        return Base_Null_OnOff_Connect;
    }

    public void setBase_Null_OnOff_Connect(int base_Null_OnOff_Connect) {
        Base_Null_OnOff_Connect = base_Null_OnOff_Connect;
    }
    /**
     * 配网数据，给上层去处理
     *
     * @return
     */
    public String getConfigProtocol(){
        // Empty default, so a model that does not override this yields no provisioning data and
        // callers get an empty string rather than null.
        return "";
    };


}
