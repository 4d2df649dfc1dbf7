/*
 * Holds a blood-oxygen percentage, a pleth string, a heart-rate value, a long clock value and a
 * status integer as plain mutable fields on a BloLightModule subclass. Each field has a matching
 * getter and setter that store and return the value unchanged, with no validation. Callers fill
 * the object field by field and read it back. Primitive fields read 0 until set, and the string
 * field reads null.
 */
package com.meltezo.blolight.module.m70c;

import com.meltezo.blolight.common.BloLightModule;

public class M70CModule extends BloLightModule {

    //血氧
    private int Base_Null_Percent_SPO2H;
    private String Base_Null_String_PLETH;
    //心率值
    private int Base_Null_ValueChar_HeartRate;
    /**
     * This is the only long field; any 64-bit value set here comes back unchanged.
     */
    private long Base_Null_Clock_Data;
    private int Base_ExtEnvironment_Status_Null;

    public int getBase_Null_Percent_SPO2H() {
        return Base_Null_Percent_SPO2H;
    }

    public void setBase_Null_Percent_SPO2H(int base_Null_Percent_SPO2H) {
        Base_Null_Percent_SPO2H = base_Null_Percent_SPO2H;
    }

    public String getBase_Null_String_PLETH() {
        return Base_Null_String_PLETH;
    }

    public void setBase_Null_String_PLETH(String base_Null_String_PLETH) {
        Base_Null_String_PLETH = base_Null_String_PLETH;
    }

    public int getBase_Null_ValueChar_HeartRate() {
        return Base_Null_ValueChar_HeartRate;
    }

    public void setBase_Null_ValueChar_HeartRate(int base_Null_ValueChar_HeartRate) {
        Base_Null_ValueChar_HeartRate = base_Null_ValueChar_HeartRate;
    }

    public long getBase_Null_Clock_Data() {
        return Base_Null_Clock_Data;
    }

    public void setBase_Null_Clock_Data(long base_Null_Clock_Data) {
        Base_Null_Clock_Data = base_Null_Clock_Data;
    }

    public int getBase_ExtEnvironment_Status_Null() {
        return Base_ExtEnvironment_Status_Null;
    }

    public void setBase_ExtEnvironment_Status_Null(int base_ExtEnvironment_Status_Null) {
        Base_ExtEnvironment_Status_Null = base_ExtEnvironment_Status_Null;
    }
}
