/*
 * Describes the device HTTP calls to Retrofit, which builds the implementation: each method is one
 * request whose URL is the path argument and whose parameters are the map, sent as form fields for
 * the POSTs and as a query string for the GETs. The return type decides how the body is parsed:
 * most calls wrap their data in ApiResult, Object leaves the JSON shape to the caller, String
 * returns the whole body untouched, and ProtocolResponse is parsed directly. Each call returns a
 * cold RxJava Observable, so the request runs only when subscribed, and again for each
 * subscription.
 */
package com.calsalio.device.logic.control;

import cn.tortanex.sdk.blev5x.protocol.ProtocolResponse;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.bean.DeviceAuthUserBean;
import com.calsalio.device.logic.bean.DeviceShareUserBean;
import com.calsalio.device.logic.bean.DigitalBean;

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
 * Device control endpoints used by DeviceApi. Every method takes the full request path (which
 * fills "{path}", kept as written) and the parameters built by HetParamsMerge. HetParamsMerge signs
 * a request as POST unless signget was set, so those requests go out as POST forms and the
 * signget ones as GET queries.
 */
public interface DeviceService {

    /**
     * 获取绑定设备列表
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<List<DeviceBean>>> getDeviceList(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 获取产品协议列表; the raw body is handed to ProtocolManager.loadFromJson.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<String> getProtocolListByProductId(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 下发控制(配置)数据
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setConfig(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * v5x 下发控制数据
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> setConfigNew(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Apart from their Javadoc, getDeviceInfo and getV5DeviceDetail are declared identically, so
     * which endpoint is hit depends only on the path passed in. The two uploadBleData overloads
     * differ only in their second parameter: a Map selects the form version and a List of parts
     * the multipart one.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DeviceBean>> getDeviceInfo(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * v5x 设备详情
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DeviceBean>> getV5DeviceDetail(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 获取配置数据; data is the device's config JSON object.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> getConfig(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 获取运行数据; data is the device's run JSON object.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> getRun(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * v5x 获取设备数据; data is a list of {"tslType":..., "data":{...}} entries.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> getRunNew(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 获取故障数据
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<Object>> getErrorData(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 上传蓝牙数据 (as a form field)
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> uploadBleData(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 上传蓝牙数据 (as a file part)
     */
    @Multipart
    @POST("{path}")
    Observable<ApiResult<String>> uploadBleData(@Path(value = "path", encoded = true) String path, @Part List<MultipartBody.Part> parts);

    /**
     * 获取设备授权用户列表
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<List<DeviceAuthUserBean>>> getDeviceAuthUser(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 根据账号获取用户
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DeviceShareUserBean>> getUserByAccount(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 设备邀请(分享)
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> invite(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    @GET("{path}")
    Observable<ApiResult<String>> inviteByGet(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * 删除设备授权用户
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> del(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 获取数字孪生参数
     */
    @GET("{path}")
    Observable<ApiResult<DigitalBean>> getDigitalValue(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * v5x 产品物模型
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ProtocolResponse> getPhysicalModel(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);
}
