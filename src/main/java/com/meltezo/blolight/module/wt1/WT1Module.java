/*
 * Holds a single device temperature as a String on a BloLightModule subclass; it is set and read
 * back unchanged, and is null until set.
 */
package com.meltezo.blolight.module.wt1;

import com.meltezo.blolight.common.BloLightModule;

public class WT1Module extends BloLightModule {

    /*
     * 设备温度
     * */
    private String Base_Null_String_Temp ;

    public String getBase_Null_String_Temp() {
        return Base_Null_String_Temp;
    }

    public void setBase_Null_String_Temp(String base_Null_String_Temp) {
        Base_Null_String_Temp = base_Null_String_Temp;
    }
}
