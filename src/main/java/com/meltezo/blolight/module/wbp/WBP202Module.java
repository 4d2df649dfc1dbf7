/*
 * Carries systolic pressure, diastolic pressure, reported pulse rate, one further integer and a
 * device status as int fields on a BloLightModule subclass. Each field has a getter and setter
 * that pass the value straight through with no range check, so any int, including a negative one,
 * is accepted. Unset fields read 0.
 */
package com.meltezo.blolight.module.wbp;

import com.meltezo.blolight.common.BloLightModule;

public class WBP202Module extends BloLightModule {

    //收缩压
    private int Base_Null_ValueChar_SP ;
    //舒张压
    private int Base_Null_ValueChar_DP ;
    //上报脉率-压力
    private int Base_Null_ValueChar_HeartRate ;
    /**
     * Has no comment of its own. Like the named readings, it is a bare int that is read and
     * written only through its accessor pair.
     */
    private int Base_Null_ValueChar_Null ;
    //设备状态
    private int Base_ExtEnvironment_Status_Null;

    public int getBase_Null_ValueChar_SP() {
        return Base_Null_ValueChar_SP;
    }

    public void setBase_Null_ValueChar_SP(int base_Null_ValueChar_SP) {
        Base_Null_ValueChar_SP = base_Null_ValueChar_SP;
    }

    public int getBase_Null_ValueChar_DP() {
        return Base_Null_ValueChar_DP;
    }

    public void setBase_Null_ValueChar_DP(int base_Null_ValueChar_DP) {
        Base_Null_ValueChar_DP = base_Null_ValueChar_DP;
    }

    public int getBase_Null_ValueChar_HeartRate() {
        return Base_Null_ValueChar_HeartRate;
    }

    public void setBase_Null_ValueChar_HeartRate(int base_Null_ValueChar_HeartRate) {
        Base_Null_ValueChar_HeartRate = base_Null_ValueChar_HeartRate;
    }

    public int getBase_Null_ValueChar_Null() {
        return Base_Null_ValueChar_Null;
    }

    public void setBase_Null_ValueChar_Null(int base_Null_ValueChar_Null) {
        Base_Null_ValueChar_Null = base_Null_ValueChar_Null;
    }

    public int getBase_ExtEnvironment_Status_Null() {
        return Base_ExtEnvironment_Status_Null;
    }

    public void setBase_ExtEnvironment_Status_Null(int base_ExtEnvironment_Status_Null) {
        Base_ExtEnvironment_Status_Null = base_ExtEnvironment_Status_Null;
    }
}
