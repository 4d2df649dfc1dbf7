package com.calsalio.basic.data.api.login;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Login and logout requests of the common account API. The path is passed whole (encoded, so its
 * slashes are kept) and the parameters come from HetParamsMerge.
 */
public interface LoginService {

    /**
     * 账号密码登录，签名的表单 POST
     */
    @POST("{path}")
    @FormUrlEncoded
    Observable<ApiResult<AuthModel>> login(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 退出登录，LoginModel 以 signget 签名，参数放在查询串中
     */
    @GET("{path}")
    Observable<ApiResult<String>> loginOut(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);
}
