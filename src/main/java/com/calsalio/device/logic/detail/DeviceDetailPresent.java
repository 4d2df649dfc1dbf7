/*
 * Runs the cloud requests behind the device detail screen through mModel, and adds each
 * subscription to mRxManage so that destroying the presenter cancels it. A reply with code 0
 * becomes an event or an IDeviceUpgrade call; any other reply or error becomes a tip to mView. For
 * firmware, checkFirewareVerion or upgradeWiFiCheck posts the available version, and confirmUpdate
 * or upgradeWiFiConfirm starts the upgrade. firewareUpdateProgress is then called again for each
 * poll, and it calls firewareConfirmSuccess itself once a non-v5x upgrade ends. setDeviceUpgrade
 * must come before the confirm step, because upgrade results that arrive with no listener are
 * discarded.
 */
package com.calsalio.device.logic.detail;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.bean.RoomBean;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * Presenter of the device detail screen. Failures reach the view as tips. Results that the screen
 * shows are posted as events (the EVENT_* names, content as noted there); a screen registers them
 * through this presenter's mRxManage, so onDestroy drops the registrations together with the
 * running requests. Firmware confirm and progress results go to the IDeviceUpgrade set with
 * setDeviceUpgrade.
 */
public class DeviceDetailPresent extends DeviceDetailContract.Presenter {

    /**
     * content: the DeviceBean read from the cloud
     */
    public static final String EVENT_DEVICE_INFO = "DeviceDetailPresent.deviceInfo";
    /**
     * content: the device id whose name or room was saved
     */
    public static final String EVENT_DEVICE_UPDATED = "DeviceDetailPresent.deviceUpdated";
    /**
     * content: the device id that was unbound
     */
    public static final String EVENT_DEVICE_UNBOUND = "DeviceDetailPresent.deviceUnbound";
    /**
     * content: the FirmwareUpdateBean of a version check
     */
    public static final String EVENT_FIRMWARE = "DeviceDetailPresent.firmware";
    /**
     * content: the List of RoomBean
     */
    public static final String EVENT_ROOM_LIST = "DeviceDetailPresent.roomList";
    /**
     * content: the new room's id (add) or the removed room's id (delete)
     */
    public static final String EVENT_ROOM_CHANGED = "DeviceDetailPresent.roomChanged";
    /**
     * Event the device control pages close on once their device is unbound; content: device id.
     */
    public static final String EVENT_UNBIND = "unbind";

    /**
     * True for devices of the v5x platform (productFlag 1), whose firmware needs no success
     * confirmation after an upgrade.
     */
    public boolean isV5xModule = false;

    /**
     * The listener applies to all later upgrade replies. With null, confirm, progress and success
     * replies are dropped, including failures, and no tip is shown.
     */
    public void setDeviceUpgrade(IDeviceUpgrade deviceUpgrade) {
        this.deviceUpgrade = deviceUpgrade;
    }

    @Override
    public void getDeviceInfo(String deviceCode) {
        mRxManage.add(mModel.getDeviceInfo(deviceCode).subscribe(new Action1<ApiResult<DeviceBean>>() {
            @Override
            public void call(ApiResult<DeviceBean> result) {
                // The event requires both code 0 and a device. A code-0 reply with no data is
                // shown as a tip of its message instead of posting an empty event.
                if (result != null && result.getCode() == 0 && result.getData() != null) {
                    mRxManage.post(EVENT_DEVICE_INFO, result.getData());
                } else {
                    // A null reply gives an empty tip, because tips turns null into "".
                    tips(result == null ? null : result.getMsg());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                tips(throwable.getMessage());
            }
        }));
    }

    @Override
    public void update(final String deviceCode, String deviceName, String roomId) {
        // The event carries the device code passed in, not anything from the reply. A rename and a
        // room move therefore look the same to the screen.
        subscribeResult(mModel.update(deviceCode, deviceName, roomId), new Action1<ApiResult>() {
            @Override
            public void call(ApiResult result) {
                mRxManage.post(EVENT_DEVICE_UPDATED, deviceCode);
            }
        });
    }

    @Override
    public void unbind(final String deviceCode) {
        subscribeResult(mModel.unbind(deviceCode), new Action1<ApiResult>() {
            @Override
            public void call(ApiResult result) {
                // Whether the user owned the device or only had it shared, the pages close the
                // same way through onUnbound.
                onUnbound(deviceCode);
            }
        });
    }

    @Override
    public void unsharebind(final String deviceCode, String userId) {
        subscribeResult(mModel.unsharebind(deviceCode, userId), new Action1<ApiResult>() {
            @Override
            public void call(ApiResult result) {
                onUnbound(deviceCode);
            }
        });
    }

    private void onUnbound(String deviceCode) {
        // The control page of the device closes on "unbind"; the detail screen on its own event.
        RxManage.getInstance().post(EVENT_UNBIND, deviceCode);
        mRxManage.post(EVENT_DEVICE_UNBOUND, deviceCode);
    }

    @Override
    public void checkFirewareVerion(String deviceCode) {
        // The device firmware check and the Wi-Fi module check both use postFirmware. Both post
        // EVENT_FIRMWARE, so the screen cannot tell them apart by the event.
        postFirmware(mModel.checkFirewareVerion(deviceCode));
    }

    @Override
    public void upgradeWiFiCheck(String deviceId) {
        postFirmware(mModel.upgradeWiFiCheck(deviceId));
    }

    private void postFirmware(Observable<ApiResult<FirmwareUpdateBean>> observable) {
        mRxManage.add(observable.subscribe(new Action1<ApiResult<FirmwareUpdateBean>>() {
            @Override
            public void call(ApiResult<FirmwareUpdateBean> result) {
                // A code-0 reply without a FirmwareUpdateBean is treated as a failure and shown as
                // a tip.
                if (result != null && result.getCode() == 0 && result.getData() != null) {
                    mRxManage.post(EVENT_FIRMWARE, result.getData());
                } else {
                    tips(result == null ? null : result.getMsg());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                tips(throwable.getMessage());
            }
        }));
    }

    @Override
    public void confirmUpdate(String deviceCode, String deviceVersionType, String deviceVersionId) {
        // The confirm takes the deviceVersionId from the check's FirmwareUpdateBean. From here on,
        // results go only to the IDeviceUpgrade listener, never to tips.
        confirmed(mModel.confirmUpdate(deviceCode, deviceVersionType, deviceVersionId));
    }

    @Override
    public void upgradeWiFiConfirm(String deviceId, String deviceVersionId) {
        confirmed(mModel.upgradeWiFiConfirm(deviceId, deviceVersionId));
    }

    /**
     * A refused confirm fails the upgrade; an accepted one starts at progress 0, the caller then
     * polls firewareUpdateProgress.
     */
    private void confirmed(Observable<ApiResult> observable) {
        mRxManage.add(observable.subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult result) {
                // If the reply arrives before setDeviceUpgrade has been called, it is discarded,
                // and the upgrade runs on unseen.
                if (deviceUpgrade == null) {
                    return;
                }
                if (result != null && result.getCode() == 0) {
                    deviceUpgrade.upgradeProgress(0);
                } else {
                    // A null reply fails with "result error"; any other refused reply fails with
                    // the server's message, which may be null.
                    deviceUpgrade.upgradeFailed(new Exception(result == null ? "result error" : result.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (deviceUpgrade != null) {
                    deviceUpgrade.upgradeFailed(throwable);
                }
            }
        }));
    }

    /**
     * Progress goes to upgradeProgress. Status 2 (or progress 100 on the v5x platform) is the
     * end: v5x devices succeed at once, others after firewareConfirmSuccess. Status 3 fails.
     */
    @Override
    public void firewareUpdateProgress(final String deviceCode, final String deviceVersionId) {
        // Worked cases: a v5x device reporting status 1 and progress 100 gets upgradeProgress(100)
        // and then upgradeSuccess. A non-v5x device in the same state gets only the progress and
        // finishes on a later status-2 reply. Status 3 is checked first, so status 3 at progress
        // 100 fails even on v5x.
        mRxManage.add(mModel.firewareUpdateProgress(deviceCode, deviceVersionId).subscribe(new Action1<ApiResult<FirewareUpdateProgressBean>>() {
            @Override
            public void call(ApiResult<FirewareUpdateProgressBean> result) {
                // An unsuccessful poll is skipped without a tip or a failure, so one bad reply
                // does not end the upgrade.
                if (deviceUpgrade == null || result == null || result.getCode() != 0 || result.getData() == null) {
                    return;
                }
                FirewareUpdateProgressBean progress = result.getData();
                // Progress is reported before the status is judged, so the last sample, for
                // example 100, is shown before success or failure.
                deviceUpgrade.upgradeProgress(progress.getProgress());
                if (progress.getUpgradeStatus() == 3) {
                    deviceUpgrade.upgradeFailed(new Exception("upgrade failed"));
                } else if (progress.getUpgradeStatus() == 2 || (isV5xModule && progress.getProgress() >= 100)) {
                    if (isV5xModule) {
                        deviceUpgrade.upgradeSuccess();
                    } else {
                        // Each status-2 reply sends another confirm with the same ids, and success
                        // comes only from the confirm's reply.
                        firewareConfirmSuccess(deviceCode, deviceVersionId);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (deviceUpgrade != null) {
                    deviceUpgrade.upgradeFailed(throwable);
                }
            }
        }));
    }

    @Override
    public void firewareConfirmSuccess(String deviceCode, String deviceVersionId) {
        // This is the last step of a non-v5x upgrade. Code 0 means success; anything else fails
        // the upgrade with the server's message.
        mRxManage.add(mModel.firewareConfirmSuccess(deviceCode, deviceVersionId).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult result) {
                if (deviceUpgrade == null) {
                    return;
                }
                if (result != null && result.getCode() == 0) {
                    deviceUpgrade.upgradeSuccess();
                } else {
                    deviceUpgrade.upgradeFailed(new Exception(result == null ? "result error" : result.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (deviceUpgrade != null) {
                    deviceUpgrade.upgradeFailed(throwable);
                }
            }
        }));
    }

    @Override
    public void getRoomList(String familyId, String houseId) {
        mRxManage.add(mModel.getRoomList(familyId, houseId).subscribe(new Action1<ApiResult<List<RoomBean>>>() {
            @Override
            public void call(ApiResult<List<RoomBean>> result) {
                // Unlike device info, a code-0 reply with null data is still posted, so the event
                // content can be null.
                if (result != null && result.getCode() == 0) {
                    mRxManage.post(EVENT_ROOM_LIST, result.getData());
                } else {
                    tips(result == null ? null : result.getMsg());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                tips(throwable.getMessage());
            }
        }));
    }

    @Override
    public void addRoom(String roomName, String houseId) {
        // Passing null makes roomChanged post the new room id taken from the reply's data.
        roomChanged(mModel.addRoom(roomName, houseId), null);
    }

    @Override
    public void deleteRoom(String roomId) {
        roomChanged(mModel.deleteRoom(roomId), roomId);
    }

    /**
     * @param roomId posted when the reply carries no id (delete)
     */
    private void roomChanged(Observable<ApiResult<String>> observable, final String roomId) {
        mRxManage.add(observable.subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> result) {
                if (result != null && result.getCode() == 0) {
                    // Example: deleteRoom("12") posts "12". addRoom posts the id that the server
                    // returns as data.
                    mRxManage.post(EVENT_ROOM_CHANGED, roomId != null ? roomId : result.getData());
                } else {
                    tips(result == null ? null : result.getMsg());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                tips(throwable.getMessage());
            }
        }));
    }

    /**
     * Calls onOk for a code-0 reply, shows the message of any other reply or failure.
     */
    private void subscribeResult(Observable<ApiResult> observable, final Action1<ApiResult> onOk) {
        // Every subscription goes into mRxManage, so a request still running when the presenter is
        // destroyed delivers nothing.
        mRxManage.add(observable.subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult result) {
                if (result != null && result.getCode() == 0) {
                    onOk.call(result);
                } else {
                    tips(result == null ? null : result.getMsg());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                tips(throwable.getMessage());
            }
        }));
    }

    private void tips(String msg) {
        // After the view detaches, mView is null and tips are dropped.
        if (mView != null) {
            mView.tips(msg == null ? "" : msg);
        }
    }
}
