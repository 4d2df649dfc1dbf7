/*
 * Opens a device's H5 control page. toH5ControlPage registers success and failure listeners on
 * RxManage events whose names carry the product id, then asks HetH5SdkManager for the H5 package.
 * On success, the local package path becomes a file URI ending in /index.html, which is packed
 * with the device into H5PackParamBean and handed to ClinkSDK.
 */
package com.calsalio.yl.base.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.meltezo.common.ClinkSDK
import com.calsalio.basic.base.RxManage
import com.calsalio.basic.model.DeviceBean
import com.calsalio.basic.utils.ToastUtil
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean
import com.calsalio.h5.sdk.bean.H5PackParamBean
import com.calsalio.h5.sdk.manager.HetH5SdkManager
import com.calsalio.log.Logc
import java.io.File

object H5Utils {

    fun toH5ControlPage(cxt: Context, bean: DeviceBean<*, *>) {
        // Removing the old success listener first keeps repeated calls for the same product from
        // stacking handlers on that event.
        RxManage.getInstance().unregister("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + bean.productId)
        RxManage.getInstance().register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + bean.productId)
        { obj: Any ->
            val h5DevicePageMessBean: H5DevicePageMessBean =
                obj as H5DevicePageMessBean
            val h5OpenUrl: String = h5DevicePageMessBean.getH5LocalPathUrl()
            val regex = "/4972".toRegex()
            h5OpenUrl.replace(regex, "")
            val uri: Uri = Uri.fromFile(File(h5OpenUrl))
            val uriStr = uri.toString()
            val path = uriStr + "/index.html"
            Logc.e("==== $path")
            val h5PackParamBean = H5PackParamBean()
            h5PackParamBean.deviceBean = bean as DeviceBean<Any, Any>
            h5PackParamBean.h5OpenUrl = path // 设置本地化的Url目录路径
            // The page is started only when ClinkSDK reports that this product needs a custom
            // page; otherwise the success event does nothing.
            if (ClinkSDK.getInstance().isNeedCustomPage(bean.productId)) {
                // cxt must be an Activity, or this cast throws ClassCastException.
                ClinkSDK.getInstance().startPage(cxt as Activity, h5PackParamBean)
            }
        }

        RxManage.getInstance()
            .register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + bean.productId) {
                ToastUtil.showToast(cxt, "H5包下载错误")
            }
        // Runs last so that both listeners exist before a result event can arrive.
        HetH5SdkManager.getInstance().getH5Plug(cxt, bean)
    }
}
