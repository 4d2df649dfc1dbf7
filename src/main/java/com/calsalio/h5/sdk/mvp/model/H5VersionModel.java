/*
 * Asks the server for the H5 package record of one app sign. The request goes to the shared get
 * path over HTTPS as app type 5, with a timestamp but with no signature and no access token. The
 * returned Retrofit observable is composed to run on the IO scheduler and deliver its result on
 * the main thread.
 */
package com.calsalio.h5.sdk.mvp.model;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.H5VirtualBean;
import com.calsalio.h5.sdk.mvp.api.H5VirtualApi;
import com.calsalio.h5.sdk.mvp.contract.H5VirtualContract;
import com.calsalio.h5.sdk.utils.H5VersionUtil;

import rx.Observable;

public class H5VersionModel extends BaseRetrofit<H5VirtualApi> implements H5VirtualContract.Model {


    @Override
    public Observable<ApiResult<H5VirtualBean>> getH5Virtual(String appSign) {

        String path = H5VersionUtil.H5_GET_PATH;

        return api.getH5Virtual(path, new HetParamsMerge()
                .add("appSign", appSign)
                .add("appType", "5")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.io_main());

    }
}
