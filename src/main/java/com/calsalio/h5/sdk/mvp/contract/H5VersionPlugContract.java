/*
 * Model contract that looks up a device plug-in version by product id, device id and current
 * version. It answers with an Rx Observable of ApiResult.
 */
package com.calsalio.h5.sdk.mvp.contract;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;

import rx.Observable;

/**
 * 设备H5插件的最新版本
 */
public interface H5VersionPlugContract {

    interface Model extends BaseModel {

        Observable<ApiResult<JsDeviceVersionBean>> getH5VersionPlug(String productId, String deviceId, String version);
    }
}
