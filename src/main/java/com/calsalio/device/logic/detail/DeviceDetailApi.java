/*
 * Retrofit interface for the cloud requests of the device detail screen: reading device info,
 * renaming or moving a device, unbinding it or ending a share, and checking, confirming and
 * tracking firmware upgrades, plus listing, adding and deleting rooms. Each method returns an rx
 * Observable of ApiResult that makes one request when subscribed. Because the path is a parameter,
 * the caller chooses the endpoint and these methods only fix the HTTP method and the reply type.
 */
package com.calsalio.device.logic.detail;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Device detail, firmware upgrade and room endpoints used by DetailApi. Every method takes the
 * full request path (kept as written) and the HetParamsMerge parameters. Requests signed with
 * signget go out as GET queries, the others as POST forms, matching the method HetParamsMerge
 * signs with.
 */
public interface DeviceDetailApi {

    /**
     * Sends the params as a URL query on GET. It differs from getDeviceInfoNew only in where the
     * params go; both read a DeviceBean.
     */
    @GET("{path}")
    Observable<ApiResult<DeviceBean>> getDeviceInfo(@Path(value = "path", encoded = true) String path, @QueryMap Map<String, String> params);

    /**
     * Sends the same request as getDeviceInfo, but with the params as a form body on POST.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<DeviceBean>> getDeviceInfoNew(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 修改设备名称/房间
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> update(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Unbinds a device the user owns. The reply's data is a String that callers ignore; only its
     * code counts.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> unbind(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Does the same unbind as unbind, for the request path and signing that go with it.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> unbindNew(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 解除分享(删除授权)
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> del(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * 检查固件版本; also used for the confirm request, whose reply carries no data.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<FirmwareUpdateBean>> checkFirewareVerion(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Runs the same check as checkFirewareVerion, for its paired path and signing.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<FirmwareUpdateBean>> checkFirewareVerionNew(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Reads one progress sample. Callers poll it repeatedly until the upgrade status reports
     * success or failure.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<FirewareUpdateProgressBean>> firewareUpdateProgress(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Tells the server that the upgrade finished. Only the reply code matters to callers.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> firewareConfirmSuccess(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Returns every room the device can be moved into. The list may be empty or null even when the
     * code is 0.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<List<RoomBean>>> getRoomList(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Adds a room; on success the reply's data carries the new room id.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> addRoom(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);

    /**
     * Deletes a room; the reply carries no id, so callers keep the id they sent.
     */
    @FormUrlEncoded
    @POST("{path}")
    Observable<ApiResult<String>> deleteRoom(@Path(value = "path", encoded = true) String path, @FieldMap Map<String, String> params);
}
