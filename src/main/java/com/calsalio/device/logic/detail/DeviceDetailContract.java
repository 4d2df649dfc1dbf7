package com.calsalio.device.logic.detail;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;

import java.util.List;

import rx.Observable;

/**
 * Groups the Model, View and Presenter roles for the device detail screen.
 */
public interface DeviceDetailContract {
    /**
     * Mirrors the public request methods of DevUpgradeApi, except confirmUpdateV1,
     * initFirmwareVersion and uploadProgress.
     */
    interface Model extends BaseModel {
        /**
         * 查询设备信息
         * @param deviceCode
         * @return
         */
        public Observable<ApiResult<DeviceBean>> getDeviceInfo(String deviceCode);

        /**
         * 修改保存设备
         * @param deviceCode
         * @param deviceName
         * @param roomId
         * @return
         */
        public Observable<ApiResult> update(String deviceCode, String deviceName, String roomId);

        /**
         * 解绑设备
         * @param deviceCode
         * @return
         */
        public Observable<ApiResult> unbind(String deviceCode);

        /**
         * 解绑共享设备
         * @param deviceCode
         * @param userId
         * @return
         */
        public Observable<ApiResult> unsharebind(String deviceCode, String userId);

        /**
         * 检查固件版本
         * @param deviceCode
         * @return
         */
        public Observable<ApiResult<FirmwareUpdateBean>> checkFirewareVerion(String deviceCode);

        /**
         * 确认更新
         * @param deviceCode
         * @param deviceVersionType
         * @param deviceVersionId
         * @return
         */
        public Observable<ApiResult> confirmUpdate(String deviceCode, String deviceVersionType, String deviceVersionId);

        /**
         * 获取固件升级进度
         * @param deviceCode
         * @param deviceVersionId
         * @return
         */
        public Observable<ApiResult<FirewareUpdateProgressBean>> firewareUpdateProgress(String deviceCode, String deviceVersionId);

        /**
         * 固件升级成功确认
         * @param deviceCode
         * @param deviceVersionId
         * @return
         */
        public Observable<ApiResult> firewareConfirmSuccess(String deviceCode, String deviceVersionId);

        /**
         * 获取房间列表
         * @param familyId
         * @param houseId
         * @return
         */
        public Observable<ApiResult<List<RoomBean>>> getRoomList(String familyId, String houseId);

        /**
         * 新增房间
         * @param roomName
         * @param houseId
         * @return
         */
        public Observable<ApiResult<String>> addRoom(String roomName, String houseId);

        /**
         * 删除房间
         * @param roomId
         * @return
         */
        public Observable<ApiResult<String>> deleteRoom(String roomId);

        /**
         * 返回最新的版本信息
         * @param deviceId
         * @return
         */
        public Observable<ApiResult<FirmwareUpdateBean>> upgradeWiFiCheck(String deviceId);

        /**
         * 确认升级
         * @param deviceId
         * @param deviceVersionId
         * @return
         */
        public Observable<ApiResult> upgradeWiFiConfirm(String deviceId, String deviceVersionId);


    }

    /**
     * Exposes only a tip message, so any other outcome must reach the screen through something
     * outside this contract.
     */
    interface View extends BaseView {
         void tips(String tip);
    }

    /**
     * Declares one void method per Model call. None returns data, so callers cannot read results
     * directly from these methods.
     */
    abstract class Presenter extends BasePresenter<Model,View> {
        /**
         * Not assigned in this class; a subclass has to set it before use.
         */
        protected IDeviceUpgrade deviceUpgrade;
        /**
         * Empty, so starting the presenter sends no request on its own.
         */
        @Override
        public void onStart() {
        }

        /**
         * 查询设备信息
         * @param deviceCode
         */
        public abstract void getDeviceInfo(String deviceCode);

        /**
         * 修改保存设备
         * @param deviceCode
         * @param deviceName
         * @param roomId
         */
        public abstract void update(String deviceCode, String deviceName, String roomId);

        /**
         * 解绑设备
         * @param deviceCode
         */
        public abstract void unbind(String deviceCode);

        /**
         * 解绑共享设备
         * @param deviceCode
         * @param userId
         */
        public abstract void unsharebind(String deviceCode, String userId);

        /**
         * 检查固件版本
         * @param deviceCode
         */
        public abstract void checkFirewareVerion(String deviceCode);

        /**
         * 确认更新
         * @param deviceCode
         * @param deviceVersionType
         * @param deviceVersionId
         */
        public abstract void confirmUpdate(String deviceCode, String deviceVersionType, String deviceVersionId);

        /**
         * 获取固件升级进度
         * @param deviceCode
         * @param deviceVersionId
         */
        public abstract void firewareUpdateProgress(String deviceCode, String deviceVersionId);

        /**
         * 固件升级成功确认
         * @param deviceCode
         * @param deviceVersionId
         */
        public abstract void firewareConfirmSuccess(String deviceCode, String deviceVersionId);

        /**
         * 获取房间列表
         * @param familyId
         * @param houseId
         */
        public abstract void getRoomList(String familyId, String houseId);

        /**
         * 新增房间
         * @param roomName
         * @param houseId
         */
        public abstract void addRoom(String roomName, String houseId);

        /**
         * 删除房间
         * @param roomId
         */
        public abstract void deleteRoom(String roomId);

        /**
         * 返回最新的版本信息
         * @param deviceId
         */
        public abstract void upgradeWiFiCheck(String deviceId);

        /**
         * 确认升级
         * @param deviceId
         * @param deviceVersionId
         */
        public abstract void upgradeWiFiConfirm(String deviceId, String deviceVersionId);
    }
}
