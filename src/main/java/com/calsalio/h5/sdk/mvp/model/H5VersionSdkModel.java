/*
 * Asks the server for the shared H5 SDK package record of one app sign. It uses the same get path
 * as H5VersionModel but app type 6, over HTTPS with a timestamp and with no signature or access
 * token. The observable runs on the IO scheduler and delivers on the main thread.
 */
package com.calsalio.h5.sdk.mvp.model;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.JsCommVersionBean;
import com.calsalio.h5.sdk.mvp.api.H5VersionSdkApi;
import com.calsalio.h5.sdk.mvp.contract.H5VersionSdkContract;
import com.calsalio.h5.sdk.utils.H5VersionUtil;

import rx.Observable;

public class H5VersionSdkModel extends BaseRetrofit<H5VersionSdkApi> implements H5VersionSdkContract.Model {
    
    @Override
    public Observable<ApiResult<JsCommVersionBean>> getH5VersionSdk(String appSign) {

        String path = H5VersionUtil.H5_GET_PATH;

        return api.getH5VersionSdk(path, new HetParamsMerge()
                .add("appSign", appSign)
                .add("appType", "6")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.io_main());
    }
}
