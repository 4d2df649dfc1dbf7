/*
 * Builds and sends HTTPS requests for device detail, room and firmware-upgrade operations, each
 * returning an RxJava Observable of a Gson-typed ApiResult. Every public method follows the same
 * pattern: pick an endpoint path, collect request fields in a fresh HetParamsMerge, then pass the
 * merged params, the host from AppGlobalHost and a TypeToken-captured response type to a new
 * HeTHttpApi get or post call. No request state is kept between calls, so the methods can be
 * called in any order. The only shared state is the lazily created singleton returned by
 * getInstance.
 */
package com.calsalio.device.logic.detail;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.utils.DeviceBizConfigPath;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class DevUpgradeApi {
    /**
     * Holds the one shared instance; it is created on the first getInstance call and never
     * cleared.
     */
    private static DevUpgradeApi instance = null;

    private DevUpgradeApi() {
    }

    /**
     * Checks for null once without the lock and again inside it, so threads that race past the
     * first check still construct only one instance; later calls skip the lock entirely.
     */
    public static DevUpgradeApi getInstance() {
        if (instance == null) {
            synchronized (DevUpgradeApi.class) {
                if (instance == null) {
                    instance = new DevUpgradeApi();
                }
            }
        }
        return instance;
    }

    /**
     * 查询设备信息
     *
     * @param deviceCode
     * @return
     */
    public Observable<ApiResult<DeviceBean>> getDeviceInfo(String deviceCode) {
        String path = DeviceBizConfigPath.DevDetail.DEV_DETAIL;
        HetParamsMerge param = new HetParamsMerge();
        // TextUtils.isEmpty is true for both null and "", so a missing device code leaves the
        // deviceId field out of the request instead of sending an empty value.
        if (!TextUtils.isEmpty(deviceCode)) {
            param.add("deviceId", deviceCode);
        }
        // Fixed version and appType fields are sent on every call, whatever the device code.
        param.add("version", "1.1");
        param.add("appType", "1");
        HeTHttpApi httpApi = new HeTHttpApi();
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
        // ApiResult<DeviceBean> rather than a raw ApiResult whose data would not be read as a
        // DeviceBean.
        Type type = new TypeToken<ApiResult<DeviceBean>>() {
        }.getType();
        // Detail lookup is a GET built with sign(false); the write operations below (update,
        // unbind, unsharebind) are POSTs built with sign(true).
        return httpApi.get(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 修改保存设备
     *
     * @param deviceCode
     * @param deviceName
     * @param roomId
     * @return
     */
    public Observable<ApiResult> update(String deviceCode, String deviceName, String roomId) {
        String path = DeviceBizConfigPath.DevDetail.DEV_UPGRADE;
        HetParamsMerge param = new HetParamsMerge();
        // Each of the three fields is optional and sent only when non-empty, so a call with only
        // deviceName changes just that field in the request.
        if (!TextUtils.isEmpty(deviceCode)) {
            param.add("deviceId", deviceCode);
        }
        if (!TextUtils.isEmpty(deviceName)) {
            param.add("deviceName", deviceName);
        }
        if (!TextUtils.isEmpty(roomId)) {
            param.add("roomId", roomId);
        }
        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult>() {
        }.getType();
        return httpApi.post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 解绑设备
     *
     * @param deviceCode
     * @return
     */
    public Observable<ApiResult> unbind(String deviceCode) {
        String path = DeviceBizConfigPath.DevDetail.DEV_UNBIND;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(deviceCode)) {
            param.add("deviceId", deviceCode);
        }
        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult>() {
        }.getType();
        return httpApi.post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 解绑共享设备
     *
     * @return
     */
    public Observable<ApiResult> unsharebind(String deviceCode, String userId) {
        // This path comes from the DeviceControl group, not DevDetail like the other device calls
        // here.
        String path = DeviceBizConfigPath.DeviceControl.DEL;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(deviceCode)) {
            param.add("deviceId", deviceCode);
        }
        if (!TextUtils.isEmpty(userId)) {
            param.add("userId", userId);
        }
        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult>() {
        }.getType();
        return httpApi.post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 检查固件版本
     *
     * @param deviceCode
     * @return
     */
    public Observable<ApiResult<FirmwareUpdateBean>> checkFirewareVerion(String deviceCode) {
        String path = DeviceBizConfigPath.DevDetail.DEV_UPGRADE_CHECK;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(deviceCode)) {
            param.add("deviceId", deviceCode);
        }
        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<FirmwareUpdateBean>>() {
        }.getType();
        // Version check is a GET built with sign(false); its result type matches upgradeWiFiCheck,
        // but the endpoint path differs.
        return httpApi.get(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 确认更新
     *
     * @param deviceCode
     * @param deviceVersionType
     * @param deviceVersionId
     * @return
     */
    public Observable<ApiResult> confirmUpdateV1(String deviceCode, String deviceVersionType, String deviceVersionId) {
        // Uses the configured DEV_UPGRADE_CONFIRM path; the three-String confirmUpdate overload
        // below builds a different path and shares the same request body.
        String path = DeviceBizConfigPath.DevDetail.DEV_UPGRADE_CONFIRM;
        return confirmUpdate(path, deviceCode, deviceVersionType, deviceVersionId);
    }

    public Observable<ApiResult> confirmUpdate(String deviceCode, String deviceVersionType, String deviceVersionId) {
        // The version segment is read from AppNetDelegate on each call, so the path follows
        // whatever that method returns at the time of the request.
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/firmware/upgrade/device/confirm";
        return confirmUpdate(path, deviceCode, deviceVersionType, deviceVersionId);
    }

    /**
     * 确认更新
     *
     * @param deviceCode
     * @param deviceVersionType
     * @param deviceVersionId
     * @return
     */
    private Observable<ApiResult> confirmUpdate(String path, String deviceCode, String deviceVersionType, String deviceVersionId) {

        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(deviceCode)) {
            param.add("deviceId", deviceCode);
        }
        // A version type of "0" is treated like an empty one and left out; for example "1" is
        // sent, while "0", "" or null produce no deviceVersionType field.
        if (!TextUtils.isEmpty(deviceVersionType) && !"0".equals(deviceVersionType)) {
            param.add("deviceVersionType", deviceVersionType);
        }
        if (!TextUtils.isEmpty(deviceVersionId)) {
            param.add("deviceVersionId", deviceVersionId);
        }
        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult>() {
        }.getType();
        // POST built with sign(false), unlike the device update and unbind posts.
        return httpApi.post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 获取固件升级进度
     *
     * @param deviceCode
     * @param deviceVersionId
     * @return
     */
    public Observable<ApiResult<FirewareUpdateProgressBean>> firewareUpdateProgress(String deviceCode, String deviceVersionId) {
        String path = DeviceBizConfigPath.DevDetail.DEV_UPGRADE_PROGRESS;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(deviceCode)) {
            param.add("deviceId", deviceCode);
        }
        if (!TextUtils.isEmpty(deviceVersionId)) {
            param.add("deviceVersionId", deviceVersionId);
        }
        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<FirewareUpdateProgressBean>>() {
        }.getType();
        // Progress is fetched with a POST even though it returns data, and it is built with
        // sign(false).
        return httpApi.post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 固件升级成功确认
     *
     * @param deviceCode
     * @param deviceVersionId
     * @return
     */
    public Observable<ApiResult> firewareConfirmSuccess(String deviceCode, String deviceVersionId) {
        String path = DeviceBizConfigPath.DevDetail.DEV_UPGRADE_CONFIRM_SUCCESS;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(deviceCode)) {
            param.add("deviceId", deviceCode);
        }
        if (!TextUtils.isEmpty(deviceVersionId)) {
            param.add("deviceVersionId", deviceVersionId);
        }
        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult>() {
        }.getType();
        return httpApi.post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 获取房间列表
     *
     * @param familyId
     * @param houseId
     * @return
     */
    public Observable<ApiResult<List<RoomBean>>> getRoomList(String familyId, String houseId) {
        String path = DeviceBizConfigPath.DevDetail.DEV_ROOM_LIST;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(familyId)) {
            param.add("familyId", familyId);
        }
        if (!TextUtils.isEmpty(houseId)) {
            param.add("houseId", houseId);
        }
        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<List<RoomBean>>>() {
        }.getType();
        return httpApi.get(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 新增房间
     *
     * @param roomName
     * @param houseId
     * @return
     */
    public Observable<ApiResult<String>> addRoom(String roomName, String houseId) {
        String path = DeviceBizConfigPath.DevDetail.DEV_ROOM_ADD;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(roomName)) {
            param.add("roomName", roomName);
        }
        if (!TextUtils.isEmpty(houseId)) {
            param.add("houseId", houseId);
        }
        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<String>>() {
        }.getType();
        // Room add is sent as a GET yet built with sign(true); it is the only signed GET besides
        // deleteRoom.
        return httpApi.get(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 删除房间
     *
     * @param roomId
     * @return
     */
    public Observable<ApiResult<String>> deleteRoom(String roomId) {
        String path = DeviceBizConfigPath.DevDetail.DEV_ROOM_DEL;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(roomId)) {
            param.add("roomId", roomId);
        }
        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<String>>() {
        }.getType();
        return httpApi.get(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 返回最新的版本信息
     *
     * @param deviceId
     * @return
     */
    public Observable<ApiResult<FirmwareUpdateBean>> upgradeWiFiCheck(String deviceId) {
        // Returns the same FirmwareUpdateBean shape as checkFirewareVerion but reads from the
        // Wi-Fi check endpoint.
        String path = DeviceBizConfigPath.DevDetail.DEV_UPGRADE_WIFI_CHECK;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(deviceId)) {
            param.add("deviceId", deviceId);
        }

        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<FirmwareUpdateBean>>() {
        }.getType();
        return httpApi.get(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 确认升级
     *
     * @param deviceId
     * @param deviceVersionId
     * @return
     */
    public Observable<ApiResult> upgradeWiFiConfirm(String deviceId, String deviceVersionId) {
        String path = DeviceBizConfigPath.DevDetail.DEV_UPGRADE_WIFI_CONFIRM;
        HetParamsMerge param = new HetParamsMerge();
        if (!TextUtils.isEmpty(deviceId)) {
            param.add("deviceId", deviceId);
        }
        if (!TextUtils.isEmpty(deviceVersionId)) {
            param.add("deviceVersionId", deviceVersionId);
        }

        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult>() {
        }.getType();
        return httpApi.post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(false).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 初始化当前固件版本号
     *
     * @param deviceId
     * @param totalVersion
     * @return
     */
    public Observable<ApiResult<String>> initFirmwareVersion(String deviceId, String extVersion, String version, int firmwareVersion, String totalVersion) {

        // The path is a fixed literal here, not built through AppNetDelegate as in the
        // three-String confirmUpdate.
        String path = "/v5x/app/api/firmware/upgrade/device/initFirmwareVersion";

        HetParamsMerge param = new HetParamsMerge();
        // Unlike the other methods, deviceId is added without an emptiness check.
        param.add("deviceId", deviceId);
        // The int is sent as text, for example 12 becomes "12".
        param.add("productFirmwareVersion", String.valueOf(firmwareVersion));

        // Builds a two-entry list, type 1 carrying extVersion and type 0 carrying version, which
        // Gson turns into a JSON array string such as [{...type 1...},{...type 0...}]; key order
        // inside each object follows HashMap iteration.
        List<Map<String, Object>> deviceVersionsList = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("firmwareVersionType", 1);
        map.put("extVersion", extVersion);
        deviceVersionsList.add(map);

        map = new HashMap<>();
        map.put("firmwareVersionType", 0);
        map.put("extVersion", version);
        deviceVersionsList.add(map);

        param.add("deviceVersions", new Gson().toJson(deviceVersionsList));
        // The top-level firmwareVersionType and extVersion repeat the first list entry, so both
        // forms reach the server.
        param.add("firmwareVersionType", String.valueOf(1));
        param.add("extVersion", extVersion);
        // totalVersion is the one optional field; when empty it is omitted.
        if (!TextUtils.isEmpty(totalVersion)) {
            param.add("totalVersion", totalVersion);
        }

        Type type = new TypeToken<ApiResult<String>>() {
        }.getType();
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), type);
    }

    /**
     * 上传固件升级进度
     *
     * @param deviceId
     * @return
     */
    public Observable<ApiResult<String>> uploadProgress(String deviceId, int deviceVersionId, int progress, int upgradeStatus) {

        String path = "/v5x/app/api/firmware/upgrade/device/uploadProgress";

        HetParamsMerge param = new HetParamsMerge();
        param.add("deviceId", deviceId);
        // All three ints are sent as decimal text, for example progress 45 becomes "45".
        param.add("deviceVersionId", String.valueOf(deviceVersionId));
        param.add("progress", String.valueOf(progress));
        param.add("upgradeStatus", String.valueOf(upgradeStatus));

        Type type = new TypeToken<ApiResult<String>>() {
        }.getType();
        // Progress upload is a signed POST, whereas firewareUpdateProgress reads progress with
        // sign(false).
        return new HeTHttpApi().post(AppGlobalHost.getHost(), path, param.setPath(path).isHttps(true).sign(true).accessToken(true).timeStamp(true).getParams(), type);
    }
}
