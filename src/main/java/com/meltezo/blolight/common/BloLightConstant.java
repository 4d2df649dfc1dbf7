/*
 * Groups string constants; Key.BASE_STEP holds the step-count key name.
 */
package com.meltezo.blolight.common;

public interface BloLightConstant {
    interface Key {
        String BASE_STEP = "Base_Null_Step_Null";

    }

    interface Device {

    }
}
