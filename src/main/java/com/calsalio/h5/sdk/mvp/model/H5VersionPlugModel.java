/*
 * Asks the server for the latest H5 plugin package for one device and product, given the version
 * the caller already has. The parameters go to the latest path over HTTPS as app type 5, with a
 * timestamp and an access token. The observable runs on the IO scheduler and delivers on the main
 * thread.
 */
package com.calsalio.h5.sdk.mvp.model;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;
import com.calsalio.h5.sdk.mvp.api.H5VersionPlugApi;
import com.calsalio.h5.sdk.mvp.contract.H5VersionPlugContract;
import com.calsalio.h5.sdk.utils.H5VersionUtil;

import rx.Observable;

public class H5VersionPlugModel extends BaseRetrofit<H5VersionPlugApi> implements H5VersionPlugContract.Model {


    @Override
    public Observable<ApiResult<JsDeviceVersionBean>> getH5VersionPlug(String productId,String deviceId,String version) {

        // This key carries the HTTP protocol version from H5VersionUtil, which is a separate value
        // from curVersion.
        final String VERSION = "version";
        String path = H5VersionUtil.H5_GETLATEST_PATH;

        return api.getH5VersionPlug(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("productId", productId)
                .add("curVersion", version)
                .add("appType", "5")
                .add(VERSION, H5VersionUtil.HTTPVERSION)
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.io_main());

    }
}
