/*
 * Downloads one firmware file and flashes it to a BLE device through the shared OtaManager,
 * reporting to one IDeviceUpgrade. startDeviceUpgrade triggers the download; when the file exists,
 * upgrade runs on the handler, drops any live connection and waits. generateManager then registers
 * the configured OTA manager, and startOta schedules manager.start after a further delay.
 * OtaManager calls back through IOtaProcedure: progress is forwarded, completion releases the
 * manager and confirms the result, and errors release and fail. initUiUpgrade must precede
 * startDeviceUpgrade, and the constructor's RomUpdateConfig carries the URL, file name, MAC, type
 * and OTA manager.
 */
package com.calsalio.device.logic.detail.upgrade.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.device.logic.R;
import com.calsalio.device.logic.control.bean.RomUpdateConfig;
import com.calsalio.device.logic.detail.DeviceDetailContract;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;
import com.calsalio.hetbleotasdk.callback.IOtaProcedure;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.manager.OtaManager;
import com.calsalio.hetbleotasdk.model.OtaConfig;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.hetcsrupgrade1024a06sdk.gaiaotau.Csr1024a06Manager;
import com.calsalio.log.Logc;

import java.io.File;

import rx.functions.Action1;

public class SingleUpgradeModule implements IModuleUpgradeFactory<DeviceDetailPresent>,IOtaProcedure {
    private IDeviceUpgrade deviceUpgrade;
    private OtaManager manager;
    private BluetoothDevice bluetoothDevice;
    private DeviceDetailPresent present;
    private String mac;
    @Override
    public void initUiUpgrade(Context context, IDeviceUpgrade deviceUpgrade, DeviceDetailPresent present) {
        this.deviceUpgrade = deviceUpgrade;
        this.present = present;
    }

    /**
     * Saved at start for checkStatus, which runs only after the flash completes.
     */
    String deviceId;
    String deviceVersionId;
    @Override
    public void startDeviceUpgrade(DeviceBean deviceBean, FirmwareUpdateBean firmwareUpdateBean) {
        if (null == present || null == present.mModel) {
            deviceUpgrade.upgradeFailed(new Exception("present or present.mModel is null"));
            return;
        }
        if (null == deviceUpgrade) {
            Logc.e("deviceUpgrade is null");
            return;
        }
        if (null == firmwareUpdateBean) {
            deviceUpgrade.upgradeFailed(new Exception("firewareUpdateBean is null"));
            return;
        }
        this.mac = deviceBean.getMacAddress();
        this.deviceId = deviceBean.getDeviceId();
        this.deviceVersionId = String.valueOf(getDeviceVersionId(firmwareUpdateBean));
        // The config from the constructor is what gets downloaded; firmwareUpdateBean is used here
        // only for the version id.
        download(config);
    }

    @Override
    public void release() {
        // Runs from onCompleted and onError, so the manager is unregistered and destroyed before
        // the result is reported; manager is set only once upgrade has run.
        manager.unRegisterManager(currentOtaManager);
        if(null!=currentOtaManager){
            currentOtaManager.destroy();
        }
    }

    /**
     * Bound to the looper of the thread that constructs this module; every posted and delayed step
     * below runs on it.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private RomUpdateConfig config;
    public SingleUpgradeModule(RomUpdateConfig romUpdateConfig) {
        this.config = romUpdateConfig;
    }


    /**
     * MCU upgrades report against the device version id and all other types against the BLE
     * firmware id; the result becomes the action id for the server confirmation.
     */
    private int getDeviceVersionId(FirmwareUpdateBean firmwareUpdateBean) {
        if (OtaType.MCU == config.getOtaType()) {
            return firmwareUpdateBean.getDeviceVersionId();
        }
        return firmwareUpdateBean.getDeviceBleFirmId();
    }

    private void checkStatus(String deviceId, String actionId) {
        //检测是否升级成功
        if (present.isV5xModule){
            if (null!=deviceUpgrade){
                deviceUpgrade.upgradeSuccess();
            }
        }else {
            ((DeviceDetailContract.Model) present.mModel)
                    .firewareConfirmSuccess(deviceId, actionId)
                    .subscribe(new Action1<ApiResult>() {
                        @Override
                        public void call(ApiResult s) {

                            if (null != s && s.getCode() == 0) {
                                if (null!=deviceUpgrade)
                                    deviceUpgrade.upgradeSuccess();
                            } else if (null != deviceUpgrade) {
                                String err = BluetoothDeviceManager.getInstance().getContext().getString(R.string.device_upgrade_error_download);
                                deviceUpgrade.upgradeFailed(new Throwable(err));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (null != deviceUpgrade) {
                                String err = BluetoothDeviceManager.getInstance().getContext().getString(R.string.device_upgrade_error_download);
                                deviceUpgrade.upgradeFailed(new Throwable(err));
                            }
                        }
                    });
        }
    }

    private IOtaManager currentOtaManager;
    public void upgrade() {
        //使用OtaManager统一管理
        manager = OtaManager.getInstance();
        manager.init(BluetoothDeviceManager.getInstance().getContext().getApplicationContext());

        // The device object is fetched once from the connected-device list, and a live connection
        // is closed before the OTA starts.
        if (null==bluetoothDevice){
            BaseBluetoothDevice baseBluetoothDevice = BluetoothDeviceManager.getInstance().getDevice(mac);
            if(null!=baseBluetoothDevice){
                bluetoothDevice = baseBluetoothDevice.getDevice();
                if (baseBluetoothDevice.isConnected()){
                    baseBluetoothDevice.disconnect();
                }
            }
        }
        // Wait after disconnecting: 200 ms for MCU images and 4000 ms for other types.
        int disconnectedTime=200;
        if (config.getOtaType()!= OtaType.MCU){
            disconnectedTime=4000;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a device from the manager, the device is rebuilt from the MAC through
                // the default adapter.
                if (null==bluetoothDevice){
                    generateManager(config);
                }else {
                    generateManager(config,bluetoothDevice);
                }
            }
        },disconnectedTime);
        Logc.e("jdoe:----------update-----------  "+":update");
    }

    private void generateManager(RomUpdateConfig config, BluetoothDevice bluetoothDevice) {
        currentOtaManager= config.getOtaManager();
        // startOta only posts a delayed start, so registerManager and setConfig below still run
        // before manager.start.
        startOta();
        manager.registerManager(this.config.getOtaType(), currentOtaManager);
        manager.setConfig(this.config.getOtaType(), new OtaConfig()
                .setOtaDevice(bluetoothDevice)//连接的设备
                .setFilePath(config.getRomPath())//文件路径
        );
    }

    private void generateManager(RomUpdateConfig config) {
        currentOtaManager= config.getOtaManager();
        startOta();
        manager.registerManager(this.config.getOtaType(), currentOtaManager);
        manager.setConfig(this.config.getOtaType(), new OtaConfig()
                .setOtaDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BleUtil.convertValidMac(mac)))
                .setFilePath(config.getRomPath())
        );
    }

    private void startOta() {
        // Csr1024a06Manager starts 6000 ms after its prepare callback fires. Other managers start
        // after 400 ms for MCU or 8000 ms for other types.
        if (currentOtaManager instanceof Csr1024a06Manager){
            ((Csr1024a06Manager)currentOtaManager).setUpgradePrepareListener(new Csr1024a06Manager.IUpgradePrepareListener() {
                @Override
                public void upgradePrepare(boolean isSuccess) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            manager.start(SingleUpgradeModule.this);
                        }
                    },6000);
                }
            });
        }else {
            int startDelayTime=400;
            if (config.getOtaType()!= OtaType.MCU){
                startDelayTime=8000;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    manager.start(SingleUpgradeModule.this);
                }
            }, startDelayTime);
        }
    }

    private void download(final RomUpdateConfig config1) {
        // Saves the file under the upgrade directory with the config's file name. On completion,
        // upgrade is posted to the handler so it runs on that handler's thread.
        Api.getInstance().download(config1.getUrl(), "upgrade", config1.getFileName(), new DownloadProgressListener() {
            @Override
            public void onStart() {
                Logc.e("----------on start=-----------");
            }

            @Override
            public void update(long progress, long contentLength, boolean done) {
                Logc.e("----------update=-----------" + progress + "-- contentLength --" + contentLength + "--- done:" + done);
            }

            @Override
            public void onFailed(Throwable t) {
                Logc.e("----------on Failed=-----------" + t.getMessage());
                String err = BluetoothDeviceManager.getInstance().getContext().getString(R.string.device_upgrade_error_download);
                deviceUpgrade.upgradeFailed(new Exception(err));
            }

            @Override
            public void onComplete(String filePath) {
                File file = new File(filePath);
                // The local path is stored in the config, where generateManager reads it back as
                // the ROM path.
                if (file.exists()) {
                    config1.setRomPath(filePath);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            upgrade();
                        }
                    });

                } else {
                    deviceUpgrade.upgradeFailed(new Exception("File operating fail!"));
                }
            }
        });
    }

    @Override
    public void onStartUpgrade() {

    }

    @Override
    public void onProgress(int i) {
        // Raw per-image progress; the queue owner rescales it when several images run.
        deviceUpgrade.upgradeProgress(i);
    }

    @Override
    public void onCompleted() {
        // Release comes first, so the OTA manager is gone before success moves the queue to the
        // next module.
        release();
        checkStatus(deviceId,deviceVersionId);

    }

    @Override
    public void onError(String s) {
        // Same order as onCompleted: release, then report the message as the failure.
        release();
        deviceUpgrade.upgradeFailed(new Exception(s));
    }

    @Override
    public void onMessage(String s) {

    }
}
