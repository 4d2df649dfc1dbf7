/*
 * Model contract that fetches the virtual device package version for one app sign, returned as an
 * Rx Observable of ApiResult.
 */
package com.calsalio.h5.sdk.mvp.contract;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5VirtualBean;

import rx.Observable;

/**
 * 虚拟设备H5包（appType 5）的最新版本
 */
public interface H5VirtualContract {

    interface Model extends BaseModel {

        Observable<ApiResult<H5VirtualBean>> getH5Virtual(String appSign);
    }
}
