/*
 * Converts by dividing pixels by the display density; for example, 300 px at density 2.0 gives 150
 * dp.
 */
package com.calsalio.basic.utils;

import android.content.Context;

/**
 * <p>描述：尺寸换算</p>
 */
public class DensityUtils {

    /**
     * px转dp
     */
    public static float px2dp(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().density;
    }
}
