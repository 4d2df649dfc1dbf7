/*
 * Fetches a named parameter value from the device service through the HetLogService proxy from
 * BaseRetrofit.
 */
package com.calsalio.hetlogmanagersdk.logConfig;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;

public class HetLogApi extends BaseRetrofit<HetLogService> {


    /**
     * Sends name as an unsigned, timestamped request without an access token; the result arrives
     * through the returned Observable.
     */
    public Observable<ApiResult<ParamValueBean>> getParamValue(String name) {
        String path = "/v1/device/getParamValue";
        return api.getParamValue(path, new HetParamsMerge()
                .add("name",name)
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(false)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers.io_main());
    }

}
