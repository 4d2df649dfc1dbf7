/*
 * Builds the two version-check requests, one for the common H5 package and one for a device
 * plugin, each returned as an Rx Observable of a Gson-parsed ApiResult. Both start from a default
 * path in H5VersionUtil and switch to the path from the AppNetDelegate config registered under the
 * endpoint name when one exists. That config also decides between POST and GET.
 */
package com.calsalio.h5.sdk.down.api;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.JsCommVersionBean;
import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;
import com.calsalio.h5.sdk.utils.H5VersionUtil;
import com.calsalio.log.Logc;

import java.lang.reflect.Type;

import rx.Observable;

public class H5HttpApi {

    public static Observable<ApiResult<JsCommVersionBean>> getCommonZix(String appSign) {
        String path = H5VersionUtil.H5_GET_PATH;
        AppNetDelegate.ApiConfig config = AppNetDelegate.getApiConfig("app/cms/app/upgrade/get");
        if (config != null) path = config.getPath();
        Logc.d("getCommonZix:" + config + ", path=" + (config != null ? config.getPath() : null));

        HetParamsMerge merge = new HetParamsMerge().add("appSign", appSign)
                .add("appType", "6")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .fixConfig(config);

        // The anonymous TypeToken subclass keeps the full generic type ApiResult of
        // JsCommVersionBean for parsing the reply.
        TypeToken<ApiResult<JsCommVersionBean>> t = new TypeToken<ApiResult<JsCommVersionBean>>() {
        };
        Type type = t.getType();

        // POST is used only when a config exists and asks for it. With no config the request is a
        // GET, and only GET requests turn on signget.
        if (config != null && config.isPost()) {
            return new HeTHttpApi().post(AppGlobalHost.getHost(), path, merge.getParams(), type);
        } else {
            merge.signget(true);
            return new HeTHttpApi().get(AppGlobalHost.getHost(), path, merge.getParams(), type);
        }
    }

    public static Observable<ApiResult<JsDeviceVersionBean>> getDeviceZix(String productId, String deviceId, String clientVer) {
        String path = H5VersionUtil.H5_GETLATEST_PATH;
        AppNetDelegate.ApiConfig config = AppNetDelegate.getApiConfig("app/cms/app/upgrade/getLatestVersion");
        if (config != null) path = config.getPath();

        // Sends the current client version with appType 5, where the common request sends appType
        // 6, plus the H5VersionUtil HTTP version.
        HetParamsMerge merge = new HetParamsMerge().add("deviceId", deviceId)
                .add("productId", productId)
                .add("curVersion", clientVer)
                .add("appType", "5")
                .add("version", H5VersionUtil.HTTPVERSION)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .setPath(path)
                .fixConfig(config);

        TypeToken<ApiResult<JsDeviceVersionBean>> t = new TypeToken<ApiResult<JsDeviceVersionBean>>() {
        };
        Type type = t.getType();

        if (config != null && config.isPost()) {
            return new HeTHttpApi().post(AppGlobalHost.getHost(), path, merge.getParams(), type);
        } else {
            merge.signget(true);
            return new HeTHttpApi().get(AppGlobalHost.getHost(), path, merge.getParams(), type);
        }
    }
}
