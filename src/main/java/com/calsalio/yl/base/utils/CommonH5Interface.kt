/*
 * Declares an H5 callback contract that adds a clock-in positioning call, which takes JSON and a
 * callback.
 */
package com.calsalio.yl.base.utils

import com.calsalio.h5.sdk.callback.IH5ArchieveInterface
import com.calsalio.h5.sdk.callback.IH5CallBack

interface CommonH5Interface : IH5ArchieveInterface {
    /**
     * 签到定位
     */
    fun clockInPositioning(json: String, callback: IH5CallBack)
}
