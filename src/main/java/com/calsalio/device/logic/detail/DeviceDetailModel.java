/*
 * Provides the detail screen's model by forwarding each DeviceDetailContract.Model call unchanged
 * to the shared DevUpgradeApi instance and returning its Observable as is. No state is stored
 * here, so request building, endpoint choice and response typing all live in DevUpgradeApi.
 */
package com.calsalio.device.logic.detail;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;

import java.util.List;

import rx.Observable;

/**
 * Implements all thirteen contract methods. DevUpgradeApi methods outside the contract, such as
 * confirmUpdateV1, initFirmwareVersion and uploadProgress, are not reachable through this model.
 */
public class DeviceDetailModel extends BaseRetrofit<DeviceDetailApi> implements DeviceDetailContract.Model {
    @Override
    public Observable<ApiResult<DeviceBean>> getDeviceInfo(String deviceCode) {
        // Each call fetches the singleton through getInstance, which creates it on first use.
        return DevUpgradeApi.getInstance().getDeviceInfo(deviceCode);
    }

    @Override
    public Observable<ApiResult> update(String deviceCode, String deviceName, String roomId) {
        return DevUpgradeApi.getInstance().update(deviceCode, deviceName, roomId);
    }

    @Override
    public Observable<ApiResult> unbind(String deviceCode) {
        return DevUpgradeApi.getInstance().unbind(deviceCode);
    }

    @Override
    public Observable<ApiResult> unsharebind(String deviceCode, String userId) {
        return DevUpgradeApi.getInstance().unsharebind(deviceCode, userId);
    }

    @Override
    public Observable<ApiResult<FirmwareUpdateBean>> checkFirewareVerion(String deviceCode) {
        return DevUpgradeApi.getInstance().checkFirewareVerion(deviceCode);
    }

    @Override
    public Observable<ApiResult> confirmUpdate(String deviceCode, String deviceVersionType, String deviceVersionId) {
        // Calls the public three-String overload, so confirmation goes to the path built from
        // AppNetDelegate, not the configured DEV_UPGRADE_CONFIRM path used by confirmUpdateV1.
        return DevUpgradeApi.getInstance().confirmUpdate(deviceCode, deviceVersionType, deviceVersionId);
    }

    @Override
    public Observable<ApiResult<FirewareUpdateProgressBean>> firewareUpdateProgress(String deviceCode, String deviceVersionId) {
        return DevUpgradeApi.getInstance().firewareUpdateProgress(deviceCode, deviceVersionId);
    }

    @Override
    public Observable<ApiResult> firewareConfirmSuccess(String deviceCode, String deviceVersionId) {
        return DevUpgradeApi.getInstance().firewareConfirmSuccess(deviceCode, deviceVersionId);
    }

    @Override
    public Observable<ApiResult<List<RoomBean>>> getRoomList(String familyId, String houseId) {
        return DevUpgradeApi.getInstance().getRoomList(familyId, houseId);
    }

    @Override
    public Observable<ApiResult<String>> addRoom(String roomName, String houseId) {
        return DevUpgradeApi.getInstance().addRoom(roomName, houseId);
    }

    @Override
    public Observable<ApiResult<String>> deleteRoom(String roomId) {
        return DevUpgradeApi.getInstance().deleteRoom(roomId);
    }

    @Override
    public Observable<ApiResult<FirmwareUpdateBean>> upgradeWiFiCheck(String deviceId) {
        // Routes to the Wi-Fi check endpoint, which is distinct from checkFirewareVerion although
        // both return FirmwareUpdateBean.
        return DevUpgradeApi.getInstance().upgradeWiFiCheck(deviceId);
    }

    @Override
    public Observable<ApiResult> upgradeWiFiConfirm(String deviceId, String deviceVersionId) {
        return DevUpgradeApi.getInstance().upgradeWiFiConfirm(deviceId, deviceVersionId);
    }
}
