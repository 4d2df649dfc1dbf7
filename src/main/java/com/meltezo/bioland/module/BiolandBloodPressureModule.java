/*
 * Holds one blood-pressure reading as strings: systolic, diastolic, heart rate and record time,
 * all set together by the data callback before upload. Values are kept exactly as received, with
 * no parsing or range checks, so a null or empty string passes through unchanged.
 */
package com.meltezo.bioland.module;

public class BiolandBloodPressureModule extends BiolandBLEModule {

    /**
     * Milliseconds since the epoch as a decimal string, set by the data callback.
     */
    private String Base_Null_Clock_Null;
    private String Base_Null_ValueChar_SP;
    private String Base_Null_ValueChar_DP;
    private String Base_Null_ValueChar_HeartRate;
    /**
     * The blood-pressure callback never sets this field, so it keeps whatever value it last had.
     */
    private String Base_Null_ValueShort_Null;



    public String getBase_Null_ValueChar_SP() {
        return Base_Null_ValueChar_SP;
    }
    public void setBase_Null_ValueChar_SP(String base_Null_ValueChar_SP) {
        Base_Null_ValueChar_SP = base_Null_ValueChar_SP;
    }
    public String getBase_Null_ValueChar_DP() {
        return Base_Null_ValueChar_DP;
    }
    public void setBase_Null_ValueChar_DP(String base_Null_ValueChar_DP) {
        Base_Null_ValueChar_DP = base_Null_ValueChar_DP;
    }
    public String getBase_Null_ValueChar_HeartRate() {
        return Base_Null_ValueChar_HeartRate;
    }
    public void setBase_Null_ValueChar_HeartRate(String base_Null_ValueChar_HeartRate) {
        Base_Null_ValueChar_HeartRate = base_Null_ValueChar_HeartRate;
    }
    public String getBase_Null_ValueShort_Null() {
        return Base_Null_ValueShort_Null;
    }
    public void setBase_Null_ValueShort_Null(String base_Null_ValueShort_Null) {
        Base_Null_ValueShort_Null = base_Null_ValueShort_Null;
    }
    public String getBase_Null_Clock_Null() {
        return Base_Null_Clock_Null;
    }
    public void setBase_Null_Clock_Null(String base_Null_Clock_Null) {
        Base_Null_Clock_Null = base_Null_Clock_Null;
    }
}
