/*
 * Builds and issues the device-detail, firmware-upgrade and room HTTP requests through one
 * Retrofit service. Each method builds a URL path from a version prefix and fills a HetParamsMerge
 * with the business parameters. It also sets the same path and the flags for HTTPS, signing,
 * access token and timestamp, passes the path and parameter map to the matching DeviceDetailApi
 * call, and composes an RxSchedulers transformer onto the returned Observable. getApi hands out
 * one shared instance but rebuilds its service on every call. Legacy endpoints use the
 * apiPrefixDevice or user prefix, and the newer ones use the V5x prefix from AppNetDelegate.
 */
package com.calsalio.device.logic.detail;

import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;

import java.util.List;

import rx.Observable;

public class DetailApi {


    /**
     * Shared instance, created by getApi.
     */
    private static DetailApi api;
    /**
     * Set only by createapi, so an instance built with new rather than through getApi has a null
     * service.
     */
    private DeviceDetailApi apiService;
    /**
     * Read once when the instance is constructed, so a later change to AppNetDelegate's version
     * doesn't reach these paths for the life of the singleton.
     */
    protected String apiPrefixDevice = AppNetDelegate.getHttpVersion();
    /**
     * Falls back to AppDelegate's HTTP version when no user prefix is set; like apiPrefixDevice,
     * it is fixed at construction.
     */
    protected String userApiPrefix = AppNetDelegate.httpPrefixUser == null ? AppDelegate.getHttpVersion() : AppNetDelegate.httpPrefixUser;

    private void createapi() {
        apiService = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(DeviceDetailApi.class);
    }

    /**
     * Creates the instance under double-checked locking, then runs createapi on every call, not
     * only the first, so apiService is replaced each time a caller fetches the API.
     */
    public static DetailApi getApi() {
        if (api == null) {
            synchronized (DetailApi.class) {
                if (api == null)
                    api = new DetailApi();
            }
        }
        api.createapi();
        return api;
    }


    public Observable<DeviceBean> getDeviceInfo(String deviceId) {
        // Legacy path: with a prefix of v1 it is "/v1/device/getDeviceInfo". The version "1.1" and
        // appType "1" parameters are fixed.
        String path = "/" + apiPrefixDevice + "/device/getDeviceInfo";
        // Signs with signget rather than sign, unlike every other request here.
        return apiService.getDeviceInfo(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("version", "1.1")
                .add("appType", "1")
                .setPath(path)
                .isHttps(true)
                .signget(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers._io_main());
    }

    public Observable<DeviceBean> getDeviceInfoNew(String deviceId) {
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/getDeviceInfo";
        // The V5x variant drops the version parameter and turns signing off with sign(false).
        return apiService.getDeviceInfoNew(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("appType", "1")
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers._io_main());
    }


    /**
     * 兼容V5x的更新接口
     *
     * @param bean
     * @param deviceName
     * @return
     */
    public Observable<String> update(DeviceBean<?, ?> bean, String deviceName, String familyIds) {
        // bean must not be null. A productFlag of 1 selects the V5x endpoint, and any other value,
        // such as 0, uses the legacy one; both receive the same three arguments.
        if (bean.getProductFlag() == 1) {
            return updateV5x(bean.getDeviceId(), deviceName, familyIds);
        } else {
            return update(bean.getDeviceId(), deviceName, familyIds);
        }
    }

    public Observable<String> update(String deviceId, String deviceName, String familyIds) {
        String path = "/" + apiPrefixDevice + "/device/update";
        HetParamsMerge paramsMerge = new HetParamsMerge()
                .add("deviceId", deviceId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true);
        // Only null is skipped, so an empty deviceName is still sent as an empty value; the room
        // methods below skip empty strings as well.
        if (deviceName != null) {
            paramsMerge.add("deviceName", deviceName);
        }
        if (familyIds != null) {
            // familyIds travels under the key roomId, not familyId.
            paramsMerge.add("roomId", familyIds);
        }
        return apiService.update(path, paramsMerge.getParams())
                .compose(RxSchedulers._io_main());
    }

    public Observable<String> updateV5x(String deviceId, String deviceName, String familyIds) {
        // Uses a fixed v5x segment rather than AppNetDelegate.getHttpVersionV5x(); otherwise it
        // sends the same parameters as the legacy update.
        String path = "/v5x/app/api/device/update";
        HetParamsMerge paramsMerge = new HetParamsMerge()
                .add("deviceId", deviceId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true);
        if (deviceName != null) {
            paramsMerge.add("deviceName", deviceName);
        }
        if (familyIds != null) {
            paramsMerge.add("roomId", familyIds);
        }
        // Goes through the same update service method as the legacy path; only the path differs.
        return apiService.update(path, paramsMerge.getParams())
                .compose(RxSchedulers._io_main());
    }


    public Observable<String> unbind(String deviceId) {
        // Legacy unbind; the V5x counterpart follows.
        String path = "/" + apiPrefixDevice + "/device/unbind";
        return apiService.unbind(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers._io_main());
    }


    public Observable<String> unbindNew(String deviceId) {
        // V5x unbind, with signing on like the legacy one.
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/unbind";
        return apiService.unbindNew(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers._io_main());
    }


    public Observable<String> unsharebind(String deviceId, String userId) {
        // Defaults to the V5x auth/del path. When httpPrefixDevice is set, that prefix with
        // "/device/auth/del" replaces it.
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/auth/del";
        if (AppNetDelegate.httpPrefixDevice != null) {
            path = "/" + AppNetDelegate.httpPrefixDevice + "/device/auth/del";
        }
        return apiService.del(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams())
                .compose(RxSchedulers._io_main());
    }

    /**
     * 检查固件是否有更新
     *
     * @param deviceId 设备Id
     */
    public Observable<FirmwareUpdateBean> checkFirewareVerion(String deviceId) {
        // Sends only deviceId; the overload below adds a version parameter.
        String path = "/" + apiPrefixDevice + "/device/upgrade/check";
        return apiService.checkFirewareVerion(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams()).compose(RxSchedulers._io_main());
    }

    /**
     * 检查固件是否有更新
     *
     * @param deviceId 设备Id
     * @param status   版本参数
     */
    public Observable<FirmwareUpdateBean> checkFirewareVerion(String deviceId, String status) {
        String path = "/" + apiPrefixDevice + "/device/upgrade/check";
        // status travels under the key version.
        return apiService.checkFirewareVerion(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("version", status)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams()).compose(RxSchedulers._io_main());
    }

    /**
     * 检查固件是否有更新
     *
     * @param deviceId 设备Id
     */
    public Observable<FirmwareUpdateBean> checkFirewareVerionNew(String deviceId) {
        // V5x counterpart of the single-argument check, using the checkFirewareVerionNew service
        // method.
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/firmware/upgrade/device/check";
        return apiService.checkFirewareVerionNew(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams()).compose(RxSchedulers._io_main());
    }

    /**
     * 确认固件升级
     *
     * @param deviceId          设备Id
     * @param deviceVersionType 固件版本类型
     * @param deviceVersionId   固件版本Id
     */
    public Observable<ApiResult> confirmUpdateV1(String deviceId, String deviceVersionType, String deviceVersionId) {
        // Takes the prefix from AppDelegate.getHttpVersion() at call time instead of the
        // apiPrefixDevice field. It sends through the checkFirewareVerion service method with the
        // confirm path and composes io_main, not the _io_main used by most methods here.
        String path = "/" + AppDelegate.getHttpVersion() + "/device/upgrade/confirm";
        return apiService.checkFirewareVerion(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("deviceVersionType", deviceVersionType)
                .add("deviceVersionId", deviceVersionId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams()).compose(RxSchedulers.io_main());
    }

    /**
     * 确认固件升级
     *
     * @param deviceId          设备Id
     * @param deviceVersionType 固件版本类型
     * @param deviceVersionId   固件版本Id
     */
    public Observable<ApiResult> confirmUpdate(String deviceId, String deviceVersionType, String deviceVersionId) {
        // V5x counterpart of confirmUpdateV1, with the same three parameters, the same service
        // method and the io_main transformer.
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/firmware/upgrade/device/confirm";
        return apiService.checkFirewareVerion(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("deviceVersionType", deviceVersionType)
                .add("deviceVersionId", deviceVersionId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams()).compose(RxSchedulers.io_main());
    }

    /**
     * 查询固件升级进度
     *
     * @param deviceId          设备Id
     * @param deviceVersionType 固件版本类型
     */
    public Observable<FirewareUpdateProgressBean> firewareUpdateProgress(String deviceId, String deviceVersionType) {
        // Legacy progress query; deviceVersionType is passed through unchanged.
        String path = "/" + apiPrefixDevice + "/device/upgrade/progress";
        return apiService.firewareUpdateProgress(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("deviceVersionType", deviceVersionType)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams()).compose(RxSchedulers._io_main());
    }

    /**
     * 确认固件升级成功
     *
     * @param deviceId        设备Id
     * @param deviceVersionId 固件版本id
     */
    public Observable<String> firewareConfirmSuccess(String deviceId, String deviceVersionId) {
        // Legacy success confirmation, keyed by deviceId and deviceVersionId.
        String path = "/" + apiPrefixDevice + "/device/upgrade/confirmSuccess";
        return apiService.firewareConfirmSuccess(path, new HetParamsMerge()
                .add("deviceId", deviceId)
                .add("deviceVersionId", deviceVersionId)
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams()).compose(RxSchedulers._io_main());
    }

    /**
     * 获取房间列表
     *
     * @param familyId
     * @return
     */
    public Observable<List<RoomBean>> getRoomList(String familyId, String houseId) {
        // If both familyId and houseId are empty, the request is still sent and carries neither
        // id.
        String path = "/" + userApiPrefix + "/user/room/list";

        HetParamsMerge params = new HetParamsMerge();
        if (!TextUtils.isEmpty(familyId)) {
            params.add("familyId", familyId);
        }
        if (!TextUtils.isEmpty(houseId)) {
            params.add("houseId", houseId);
        }

        // Signing is off here, as in getDeviceInfoNew, while add and delete sign their requests.
        return apiService.getRoomList(path, params
                .setPath(path)
                .isHttps(true)
                .sign(false)
                .accessToken(true)
                .timeStamp(true)
                .getParams()).compose(RxSchedulers._io_main());
    }

    /**
     * 新增房间信息
     *
     * @param familyId
     * @return
     */
    public Observable<String> addRoom(String name, String familyId) {
        // Uses the user prefix, which falls back to AppDelegate's version when no user prefix is
        // set.
        String path = "/" + userApiPrefix + "/user/room/add";

        HetParamsMerge params = new HetParamsMerge();
        if (!TextUtils.isEmpty(name)) {
            params.add("roomName", name);
        }
        if (!TextUtils.isEmpty(familyId)) {
            // familyId travels under the key houseId, the same key getRoomList uses for its
            // houseId argument.
            params.add("houseId", familyId);
        }

        return apiService.addRoom(path, params
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams()).compose(RxSchedulers._io_main());
    }

    /**
     * 删除房间信息
     *
     * @param roomId
     * @return
     */
    public Observable<String> deleteRoom(String roomId) {
        String path = "/" + userApiPrefix + "/user/room/delete";

        HetParamsMerge params = new HetParamsMerge();

        // A null or empty roomId is left out, and the request is still issued without it.
        if (!TextUtils.isEmpty(roomId)) {
            params.add("roomId", roomId);
        }

        return apiService.deleteRoom(path, params
                .setPath(path)
                .isHttps(true)
                .sign(true)
                .accessToken(true)
                .timeStamp(true)
                .getParams()).compose(RxSchedulers._io_main());
    }

}
