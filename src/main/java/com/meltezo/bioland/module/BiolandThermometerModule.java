/*
 * Holds one thermometer reading and its record time as strings; the data callback fills both, then
 * uploads the module.
 */
package com.meltezo.bioland.module;

public class BiolandThermometerModule extends BiolandBLEModule {

    /**
     * Holds milliseconds since the epoch as a decimal string, not a formatted date.
     */
    private String Base_Null_Clock_Date;
    private String Base_Null_Value_Temp;




    public String getBase_Null_Value_Temp() {
        return Base_Null_Value_Temp;
    }

    public void setBase_Null_Value_Temp(String base_Null_Value_Temp) {
        Base_Null_Value_Temp = base_Null_Value_Temp;
    }

    public String getBase_Null_Clock_Date() {
        return Base_Null_Clock_Date;
    }

    public void setBase_Null_Clock_Date(String base_Null_Clock_Date) {
        Base_Null_Clock_Date = base_Null_Clock_Date;
    }
}
