/*
 * Drives a Wi-Fi module firmware upgrade for one device and reports its course through an
 * IDeviceUpgrade callback. initUiUpgrade must run first to store the callback and the presenter,
 * whose model supplies most of the network calls. startDeviceUpgrade then sends a confirm request
 * chosen by upgrade type and product flag. On a zero result code, getProgress starts a background
 * thread: for upgrade type 1 it first plays a timed local ramp, then it polls the progress
 * endpoint once a second while the shared running flag is set. Progress callbacks and checkStatus
 * clear that flag on success or failure, and release clears it and interrupts the thread.
 */
package com.calsalio.device.logic.detail.upgrade.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.detail.DevUpgradeApi;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirewareUpdateProgressBean;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;

import rx.Observable;
import rx.functions.Action1;

public class WiFiModuleUpgrade implements IModuleUpgradeFactory<DeviceDetailPresent> {
    /**
     * Stored by startDeviceUpgrade so that checkStatus can read the product flag after the confirm
     * call has returned.
     */
    DeviceBean deviceBean;
    private DeviceDetailPresent present;

    /**
     * The current polling thread; only the latest one started by getProgress is kept, and release
     * clears it.
     */
    private Thread getprogressThread = null;
    /**
     * Loop condition of the polling thread; reset to true at each start and set false by any final
     * result or by release.
     */
    private boolean running = true;
    private IDeviceUpgrade deviceUpgrade;

    @Override
    public void initUiUpgrade(Context context, IDeviceUpgrade deviceUpgrade, DeviceDetailPresent present) {
        this.deviceUpgrade = deviceUpgrade;
        this.present = present;
    }

    @Override
    public void startDeviceUpgrade(DeviceBean deviceBean, FirmwareUpdateBean firewareUpdateBean) {
        // Each missing input ends the upgrade before any request is sent. A missing presenter is
        // reported only if a callback exists, and a missing callback returns silently because no
        // result could be delivered.
        if (present == null || present.mModel == null) {
            if (deviceUpgrade != null) {
                deviceUpgrade.upgradeFailed(new Exception("present or present.mModel is null"));
            }
            return;
        }
        if (deviceUpgrade == null) {
            // no callback to report to
            return;
        }
        if (deviceBean == null) {
            deviceUpgrade.upgradeFailed(new Exception("deviceBean is null"));
            return;
        }
        if (firewareUpdateBean == null) {
            deviceUpgrade.upgradeFailed(new Exception("firewareUpdateBean is null"));
            return;
        }
        this.deviceBean = deviceBean;
        final String deviceId = deviceBean.getDeviceId();
        final String deviceVersionType = String.valueOf(deviceBean.getModuleType());
        final String deviceVersionId = String.valueOf(firewareUpdateBean.getDeviceVersionId());
        // Re-armed here so that a start after release or after an earlier failure polls again.
        running = true;
        // Upgrade type 0 sends the firmware confirm, and any other type sends the Wi-Fi confirm
        // through the model. For type 0, product flag 1 uses the model and any other flag uses the
        // V1 call on the DevUpgradeApi singleton.
        if (deviceUpgrade.getUpgradeType() == 0) {
            Observable<ApiResult> apiResultObservable;
            if (deviceBean.getProductFlag() == 1) {
                apiResultObservable = ((DeviceDetailContract.Model) present.mModel).confirmUpdate(deviceId, deviceVersionType, deviceVersionId);
            } else {
                apiResultObservable = DevUpgradeApi.getInstance().confirmUpdateV1(deviceId, deviceVersionType, deviceVersionId);
            }
            // Code 0 means the upgrade was accepted and polling begins. A nonzero code fails with
            // the server message, a null result fails with a fixed message, and a stream error is
            // wrapped in an Exception.
            apiResultObservable.subscribe(new Action1<ApiResult>() {
                @Override
                public void call(ApiResult s) {
                    if (s != null) {
                        if (s.getCode() == 0) {
                            getProgress(deviceId, deviceVersionId);
                        } else {
                            deviceUpgrade.upgradeFailed(new Exception(s.getMsg()));
                        }
                    } else {
                        deviceUpgrade.upgradeFailed(new Exception("result error"));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    deviceUpgrade.upgradeFailed(new Exception(throwable));
                }
            });
        } else {
            ((DeviceDetailContract.Model) present.mModel).upgradeWiFiConfirm(deviceId, deviceVersionId).subscribe(new Action1<ApiResult>() {
                @Override
                public void call(ApiResult s) {
                    // Same result handling as the type 0 branch.
                    if (s != null) {
                        if (s.getCode() == 0) {
                            getProgress(deviceId, deviceVersionId);
                        } else {
                            deviceUpgrade.upgradeFailed(new Exception(s.getMsg()));
                        }
                    } else {
                        deviceUpgrade.upgradeFailed(new Exception("result error"));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    deviceUpgrade.upgradeFailed(new Exception(throwable));
                }
            });
        }
    }

    @Override
    public void release() {
        // Clearing the flag stops the loop at its next check. The interrupt breaks a pending
        // one-second sleep, and the resulting InterruptedException ends the thread's run.
        this.running = false;
        if (getprogressThread != null) {
            getprogressThread.interrupt();
            getprogressThread = null;
        }
    }

    /**
     * Starts a new named thread on each call; the thread runs until running is false or it is
     * interrupted during the polling sleep.
     */
    private void getProgress(final String deviceId, final String deviceVersionId) {
        getprogressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (deviceUpgrade.getUpgradeType() == 1) {
                        dummyProgress();
                    }
                    // Each pass fires one asynchronous progress request and then waits one second,
                    // so requests go out about once a second whether or not replies have come
                    // back.
                    while (running) {
                        firewareUpdateProgress(deviceId, deviceVersionId);
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, "getProgress");
        getprogressThread.start();
    }

    /**
     * Shows a timed progress ramp on the main thread and returns the final count. The step is
     * 78/50 = 1.56 per 100 ms tick until the count reaches 78, about 5 s. It is then (98-78)/150 ≈
     * 0.133 per tick for about 150 more ticks, about 15 s, and the ramp ends once the count
     * reaches 98.
     */
    private float dummyProgress() {
        float count = 0;
        float firstTime = 50.0F;
        float firstPercent = 78.0F;
        float secTime = 150.0F;
        float secPercent = 98.0F;
        int waitTime = 100;

        float tmp = firstPercent / firstTime * 1.0F;
        float tmp1 = (secPercent - firstPercent) / secTime * 1.0F;
        while (true) {
            count+=tmp;
            // A per-iteration copy captured by the posted Runnable, so each post reports the value
            // of its own tick; the cast to int truncates, so 1.56 shows as 1.
            float finalCount = count;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (deviceUpgrade != null)
                        deviceUpgrade.upgradeProgress((int) finalCount);
                }
            });
            // The rate switches only after the first threshold is reached, so the count can pass
            // 78 by part of a step before it slows.
            if (count >= firstPercent) {
                tmp = tmp1;
            }
            if (count >= secPercent) {
                return count;
            }

            try {
                Thread.sleep(waitTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one progress request and reads its data. A nonzero code, a null result or null data is
     * ignored, and the loop simply polls again.
     */
    private void firewareUpdateProgress(final String deviceId, String deviceVersionId) {
        ((DeviceDetailContract.Model) present.mModel).firewareUpdateProgress(deviceId, deviceVersionId).subscribe(new Action1<ApiResult<FirewareUpdateProgressBean>>() {
            @Override
            public void call(ApiResult<FirewareUpdateProgressBean> s) {
                if (s != null && s.getCode() == 0) {
                    if (s.getData() != null) {

                        int progress = s.getData().getProgress();
                        int upgradeStatus = s.getData().getUpgradeStatus();

                        // For type 0 the server progress is forwarded. Progress 100 hands off to
                        // checkStatus; otherwise status 3 stops polling with a failure. Because
                        // checkStatus may confirm asynchronously, polling continues until it
                        // clears running.
                        if (deviceUpgrade.getUpgradeType() == 0) {
                            if (deviceUpgrade != null) {
                                deviceUpgrade.upgradeProgress(s.getData().getProgress());
                            }

                            if (progress == 100) {
                                checkStatus(deviceId, deviceVersionId);
                            } else if (upgradeStatus == 3) {
                                if (deviceUpgrade != null) {
                                    running = false;
                                    deviceUpgrade.upgradeFailed(new Exception(""));
                                }
                            }
                        } else {
                            // For other types the server progress is not forwarded; status 2
                            // reports 100 and then success, status 3 reports failure, and both
                            // stop polling.
                            if (upgradeStatus == 2) {//升级成功
                                if (deviceUpgrade != null) {
                                    running = false;
                                    deviceUpgrade.upgradeProgress(100);
                                    deviceUpgrade.upgradeSuccess();
                                }
                            } else if (upgradeStatus == 3) {
                                if (deviceUpgrade != null) {
                                    running = false;
                                    deviceUpgrade.upgradeFailed(new Exception(""));
                                }
                            }
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A stream error is final: polling stops and the throwable is passed on without
                // wrapping.
                if (deviceUpgrade != null) {
                    running = false;
                    deviceUpgrade.upgradeFailed(throwable);
                }
            }
        });
    }

    /**
     * Product flag 1 counts progress 100 as success at once, while other devices need the
     * confirm-success call to return code 0. A nonzero code leaves running set, so polling
     * continues and may call this again on the next progress of 100.
     */
    private void checkStatus(String deviceId, String deviceVersionId) {
        if (deviceBean != null && deviceBean.getProductFlag() == 1) {
            if (deviceUpgrade != null) {
                running = false;
                deviceUpgrade.upgradeSuccess();
            }
        } else {
            ((DeviceDetailContract.Model) present.mModel).firewareConfirmSuccess(deviceId, deviceVersionId).subscribe(new Action1<ApiResult>() {
                @Override
                public void call(ApiResult s) {
                    if (s != null && s.getCode() == 0) {
                        running = false;
                        if (deviceUpgrade != null) {
                            deviceUpgrade.upgradeSuccess();
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (deviceUpgrade != null) {
                        running = false;
                        deviceUpgrade.upgradeFailed(throwable);
                    }
                }
            });
        }
    }
}
