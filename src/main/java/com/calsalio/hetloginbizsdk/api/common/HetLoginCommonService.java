/*
 * Retrofit interface behind HetLoginCommApi: every method takes the endpoint as an encoded {path}
 * segment. The path argument decides which server endpoint a call reaches, while the method chosen
 * fixes the HTTP verb, the body encoding and the type the ApiResult is parsed into. POST methods
 * send form-encoded field maps, GET methods put the same kind of map into the query string, and
 * avatar uploads send multipart parts. Because of this, HetLoginCommApi sends its login request
 * through bind, changing only the path.
 */
package com.calsalio.hetloginbizsdk.api.common;

import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hetloginbizsdk.bean.AccountsBindedBean;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.thirdlogin.model.QueryResult;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 通用
 *
 */
public interface HetLoginCommonService {
    /**
     * 新-微信/qq/qq 账号登陆某app
     *
     * @param dto
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<AuthModel>> bind(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> dto);

    /**
     * 解除绑定下的第三账号
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> unBind(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> paramsMerge);

    /**
     * 获取列表绑定
     *
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<List<AccountsBindedBean>>> listBinded(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> stringStringHashMap);

    /**
     * 微信查询方法
     *
     * @param stringStringHashMap
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<QueryResult>> query(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> stringStringHashMap);

    /**
     * 为QQ/微信直接输入之前的真实用户名/密码，进行绑定用户
     *
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> relate(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> stringStringHashMap);

    /**
     * QQ/微信/新浪 直接创建新用户，使用一组登陆用户名/密码，进行绑定用户
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> tortanexRelateOther(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> stringStringHashMap);

    /**
     * @param headerWithToken
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<HetUserInfoBean>> getUserInfo(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> headerWithToken);

    /**
     * POST twin of getUserInfo, with the same path and response type but the parameters sent as a
     * form body. HetLoginCommApi picks it unless a custom ApiConfig for user/get asks for GET.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<HetUserInfoBean>> getUserInfoByPost(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> headerWithToken);

    /**
     * @param account
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> update(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> account);

    /**
     * 上传头像
     *
     * @param imgs
     * @return
     */
    @Multipart
    @POST("{path}")
    Observable<ApiResult<String>> uploadAvatar(@Path(value = "path", encoded = true) String path, @Part List<MultipartBody.Part> imgs);

    /**
     * Splits the request: the parameter map goes in the query string and only the file parts form
     * the multipart body. uploadAvatar, by contrast, carries everything as parts.
     */
    @Multipart
    @POST("{path}")
    Observable<ApiResult<String>> uploadAvatarSign(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> map, @Part List<MultipartBody.Part> imgs);

    /**
     * 修改密码
     *
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> changePwd(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> np);

    /**
     * 设置密码
     *
     * @param np
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setPwd(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> np);

    /**
     * 验证密码
     *
     * @param np
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> checkPassword(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> np);

    /**
     * 获取关联账号的验证码
     *
     * @param np
     * @return
     */
    @GET("{path}")
    Observable<ApiResult<String>> getVeriCode_accountBind(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> np);


    /**
     * 关联账号
     *
     * @param np
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setAccount(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> np);

    /**
     * push绑定
     *
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> pushBind(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);

    /**
     * Same shape as pushBind; HetLoginCommApi sends only the deviceId plus whatever HetParamsMerge
     * adds for the flags it was given.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> pushUnbind(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> map);
}
