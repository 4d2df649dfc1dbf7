/*
 * Requests the latest version record for an app from the upgrade endpoint and returns the Retrofit
 * observable for callers to subscribe to.
 */
package com.calsalio.version.lib.ui;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.version.lib.api.AppVersionApi;
import com.calsalio.version.lib.bean.AppVersionBean;

import rx.Observable;

public class AppVersionModel extends BaseRetrofit<AppVersionApi> {
    public Observable<ApiResult<AppVersionBean>> getAppLatestVersionInfo(String appSign)
    {
        // The path embeds the HTTP version from AppDelegate and is used both as the request URL
        // and as the value given to HetParamsMerge.setPath.
        String path="/" + AppDelegate.getHttpVersion() + "/app/cms/app/upgrade/get";
        return api.getAppLatestVersionInfo(path, new HetParamsMerge()
                .add("appSign", appSign)
                .add("appType", "1")
                .setPath(path)
                .isHttps(false)
                .sign(false)
                .accessToken(false)
                .timeStamp(true)
                .getParams()
        ).compose(RxSchedulers.io_main());
    }
}
