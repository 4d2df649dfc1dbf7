/*
 * Holds a step count and a long clock value, read and written only through getters and setters;
 * the step field's name matches the BloLightConstant.Key.BASE_STEP string.
 */
package com.meltezo.blolight.common;

import com.meltezo.ble.base.BaseModule;

public class BloLightModule extends BaseModule {
    private int Base_Null_Step_Null; //步数
    private long Base_Null_Clock_Null;

    public int getBase_Null_Step_Null() {
        return Base_Null_Step_Null;
    }

    public void setBase_Null_Step_Null(int base_Null_Step_Null) {
        Base_Null_Step_Null = base_Null_Step_Null;
    }
    public long getBase_Null_Clock_Null() {
        return Base_Null_Clock_Null;
    }

    public void setBase_Null_Clock_Null(long base_Null_Clock_Null) {
        Base_Null_Clock_Null = base_Null_Clock_Null;
    }
}
