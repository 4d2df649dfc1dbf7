/*
 * Fetches upload settings with two GET requests to fixed paths on the global host: bucket
 * information and upload credentials. Both use HTTPS, an access token, a timestamp and signget,
 * with signing off, and parse the reply as an ApiResult of the matching bean.
 */
package com.calsalio.h5.sdk.down.api;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.h5.sdk.bean.BucketInfoBean;
import com.calsalio.h5.sdk.bean.CredentialBean;

import java.lang.reflect.Type;

import rx.Observable;

public class UploadApi {


    /**
     * 获取桶信息
     * @return ApiResult<BucketInfoBean>
     */
    public static Observable<ApiResult<BucketInfoBean>> getBucketInfo() {
        String post = "/v1/saas/senior/public/fileUpload/getBucketInfo";
        Type type = new TypeToken< ApiResult<BucketInfoBean> >() {
        }.getType();
        // The raw Observable from HeTHttpApi is returned as the typed one; the element type comes
        // only from the TypeToken passed in.
        Observable result = new HeTHttpApi().get(AppGlobalHost.getHost(), post, new HetParamsMerge().setPath(post).isHttps(true)
                .sign(false).accessToken(true).timeStamp(true).signget(true).getParams(), type);
        return result;
    }

    public static Observable<ApiResult<CredentialBean>> getCredential() {
        String post = "/v1/saas/senior/public/fileUpload/getCredential";
        Type type = new TypeToken< ApiResult<CredentialBean> >() {
        }.getType();
        Observable result = new HeTHttpApi().get(AppGlobalHost.getHost(), post, new HetParamsMerge().setPath(post).isHttps(true)
                .sign(false).accessToken(true).timeStamp(true).signget(true).getParams(), type);
        return result;
    }
}
