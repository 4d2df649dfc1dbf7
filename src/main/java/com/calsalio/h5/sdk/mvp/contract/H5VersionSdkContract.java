/*
 * Model contract that fetches the common package version for one app sign, returned as an Rx
 * Observable of ApiResult.
 */
package com.calsalio.h5.sdk.mvp.contract;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.JsCommVersionBean;

import rx.Observable;

/**
 * 公共H5包（appType 6）的最新版本
 */
public interface H5VersionSdkContract {

    interface Model extends BaseModel {

        Observable<ApiResult<JsCommVersionBean>> getH5VersionSdk(String appSign);
    }
}
