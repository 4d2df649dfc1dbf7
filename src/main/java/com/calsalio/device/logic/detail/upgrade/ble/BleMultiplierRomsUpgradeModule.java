/*
 * Runs one or two firmware upgrades for a BLE device in sequence: an MCU image from the PCB file
 * path, then an OTHER image from the file path. OTA managers must be registered per OtaType with
 * registerUpgradeModel before startDeviceUpgrade is called. extraDownloadRequirement then builds a
 * SingleUpgradeModule for each available path and queues it. Each queued module reports to the
 * inner iDeviceUpgrade listener, which scales progress, starts the next module on success, and
 * forwards final success or any failure to the caller's IDeviceUpgrade.
 */
package com.calsalio.device.logic.detail.upgrade.ble;

import android.content.Context;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.device.logic.R;
import com.calsalio.device.logic.control.bean.RomUpdateConfig;
import com.calsalio.device.logic.detail.DeviceDetailPresent;
import com.calsalio.device.logic.detail.bean.FirmwareUpdateBean;
import com.calsalio.device.logic.detail.upgrade.callback.IDeviceUpgrade;
import com.calsalio.device.logic.detail.upgrade.callback.IModuleUpgradeFactory;
import com.calsalio.hetbleotasdk.manager.IOtaManager;
import com.calsalio.hetbleotasdk.model.OtaType;
import com.calsalio.log.Logc;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * @desc 多个rom文件更新
 */

public class BleMultiplierRomsUpgradeModule implements IModuleUpgradeFactory<DeviceDetailPresent>{

    /**
     * The head of the queue is the module currently running; it is removed only when that module
     * reports success.
     */
    protected Queue<SingleUpgradeModule> tasks = new LinkedList<>();//多rom升级队列
    private Context context;
    private IDeviceUpgrade deviceUpgrade;
    private FirmwareUpdateBean firmwareUpdateBean;
    private DeviceDetailPresent present;
    private DeviceBean deviceBean;
    private String mac;
    /**
     * Number of queued modules when the run started; comparing it with the current queue size
     * shows whether the first module has finished.
     */
    private int taskCounts;
    /**
     * OTA managers keyed by type; a later registration for the same type replaces the earlier one.
     */
    private HashMap<OtaType, IOtaManager> upgradeModels = new HashMap<>();


    @Override
    public void initUiUpgrade(final Context context, IDeviceUpgrade deviceUpgrade, DeviceDetailPresent present) {
        // Keeps the application context rather than the given one, since the application context
        // outlives any single screen.
        this.context = context.getApplicationContext();
        this.deviceUpgrade = deviceUpgrade;
        this.present = present;
    }


    @Override
    public void startDeviceUpgrade(DeviceBean deviceBean, FirmwareUpdateBean firmwareUpdateBean) {
        // A missing callback throws instead of reporting, because there is no listener to report
        // to; every later problem is reported through upgradeFailed.
        if (null == deviceUpgrade) {
            throw new IllegalArgumentException("deviceUpgrade is null");
        }
        if (null == present || null == present.mModel) {
            deviceUpgrade.upgradeFailed(new Exception("present or present.mModel is null"));
            return;
        }

        if (null == deviceBean) {
            deviceUpgrade.upgradeFailed(new Exception("deviceBean is null"));
            return;
        }
        this.deviceBean = deviceBean;
        if (null == firmwareUpdateBean) {
            deviceUpgrade.upgradeFailed(new Exception("firewareUpdateBean is null"));
            return;
        }
        // mac must be set before extraDownloadRequirement runs, because that method copies it into
        // each queued config.
        this.mac = deviceBean.getMacAddress();
        this.firmwareUpdateBean = firmwareUpdateBean;

        extraDownloadRequirement(firmwareUpdateBean);
        update();
    }

    private void update() {
        if (tasks.size() == 0) {
            deviceUpgrade.upgradeFailed(new Throwable(context.getString(R.string.str_update_error_no_firmware)));
            return;
        }
        // Each module reports to the inner listener rather than the caller's, so that the
        // completion of one module can start the next.
        for (SingleUpgradeModule itemUpgradeModule : tasks) {
            itemUpgradeModule.initUiUpgrade(context, iDeviceUpgrade, present);
        }
        taskCounts = tasks.size();
        // Only the head starts here; the remaining modules are started one by one from
        // upgradeSuccess.
        tasks.peek().startDeviceUpgrade(deviceBean, firmwareUpdateBean);
    }

    /**
     * 升级完成要注销所有注册
     */
    @Override
    public void release() {
        if (upgradeModels != null) {
            for (int i = 0; i < upgradeModels.size(); i++) {
                Set<OtaType> set = upgradeModels.keySet();
                Iterator it = set.iterator();
                while (it.hasNext()) {
                    IOtaManager iOtaManager = upgradeModels.get(it.next());
                    iOtaManager.destroy();
                }
            }
        }
    }

    private IDeviceUpgrade iDeviceUpgrade = new IDeviceUpgrade() {
        @Override
        public void upgradeProgress(int progress) {
            // The first module's progress passes through unchanged. Once the queue is shorter than
            // taskCounts, progress is shifted by 100 and divided by the count. For example, with
            // two modules a second-module report of 50 becomes (50+100)/2 = 75, and 100 becomes
            // 100.
            int realProgress = progress;
            if(tasks.size()!=taskCounts){
                realProgress= (progress+100)/taskCounts;
            }
            deviceUpgrade.upgradeProgress(realProgress);
            Logc.e("------------ progress --------------"+progress);

        }

        @Override
        public void upgradeSuccess() {
            // Drops the finished module, then starts the new head, and reports success to the
            // caller only after the last module.
            tasks.poll();
            if (tasks.size() > 0) {
                tasks.peek().startDeviceUpgrade(deviceBean, firmwareUpdateBean);
            } else {
                deviceUpgrade.upgradeSuccess();
            }
        }

        @Override
        public void upgradeFailed(Throwable throwable) {
            deviceUpgrade.upgradeFailed(throwable);
        }
    };

    private void extraDownloadRequirement(FirmwareUpdateBean firmwareUpdateBean) {
        String elfPath = firmwareUpdateBean.getPcbFilePath();
        // The PCB image is queued first, so the MCU upgrade always runs before the OTHER one.
        if(null!=elfPath&&!elfPath.isEmpty()) {
            RomUpdateConfig romUpdateConfig = new RomUpdateConfig();
            romUpdateConfig.setMac(BleUtil.convertValidMac(mac));
            romUpdateConfig.setUrl(elfPath);
            // The file name is the part after the last separator, so a path ending in /fw/a.bin
            // gives a.bin; with no separator, lastIndexOf gives -1 and the whole string is used.
            romUpdateConfig.setFileName(elfPath.substring(elfPath.lastIndexOf(File.separator) + 1));
            romUpdateConfig.setContext(BluetoothDeviceManager.getInstance().getContext());
            romUpdateConfig.setOtaType(OtaType.MCU);
            IOtaManager iOtaManager=upgradeModels.get(OtaType.MCU);
            if (null==iOtaManager){
                // A missing manager is reported through the inner listener, which forwards it to
                // the caller, and the return also skips the second image.
                iDeviceUpgrade.upgradeFailed(new Throwable("Unknown MCU Upgrade module!"));
                return;
            }
            romUpdateConfig.setOtaManager(iOtaManager);
            tasks.add(new SingleUpgradeModule(romUpdateConfig));
        }
        String filePath=firmwareUpdateBean.getFilePath();
        if(null!=filePath&&!filePath.isEmpty()) {
            RomUpdateConfig romUpdateConfig = new RomUpdateConfig();
            romUpdateConfig.setMac(BleUtil.convertValidMac(mac));
            romUpdateConfig.setUrl(filePath);
            romUpdateConfig.setContext(BluetoothDeviceManager.getInstance().getContext());
            romUpdateConfig.setFileName(filePath.substring(filePath.lastIndexOf(File.separator) + 1));
            romUpdateConfig.setOtaType(OtaType.OTHER);
            IOtaManager iOtaManager=upgradeModels.get(OtaType.OTHER);
            if (null==iOtaManager){
                iDeviceUpgrade.upgradeFailed(new Throwable("Unknown Other Upgrade module!"));
                return;
            }
            romUpdateConfig.setOtaManager(iOtaManager);
            tasks.add(new SingleUpgradeModule(romUpdateConfig));
        }
        if(tasks.size()==0) deviceUpgrade.upgradeFailed(new Exception("Server error"));
    }

    /**
     * 注册OTA实体类
     *
     * @param otaType OTA类型
     * @param iOtaManager OTA模块
     */
    public void registerUpgradeModel(OtaType otaType, IOtaManager iOtaManager) {
        if (upgradeModels.containsKey(otaType)) {
            upgradeModels.remove(otaType);
        }
        upgradeModels.put(otaType, iOtaManager);
    }

}
