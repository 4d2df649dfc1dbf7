/*
 * Drives BLE binding in two phases, discovery and then registration. startConfig checks BLE
 * support and whether it is on, parses a rule from the bean's broadcast name into mRule, and
 * starts a periodic scan. The scan callback passes each found device through onFilter and reports
 * new ones once, keyed by upper-cased MAC in discoverHashtable. connect builds a fresh
 * Ble1p8RegisterApi, connects GATT, reads one characteristic as the MCU version, then a second as
 * the Bluetooth version, and only after both reads hands bindBean to the register API. Connect or
 * read failures report to the register listener and call release, which stops scanning and tears
 * down the shared ViseBluetooth singleton.
 */
package com.calsalio.bind.ble;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.bind.ble.api.Ble1p8RegisterApi;
import com.calsalio.bind.ble.bean.BelDetailBean;
import com.calsalio.bind.ble.bean.RuleModel;
import com.calsalio.bind.ble.ui.ShadowBleActivity;
import com.calsalio.bind.ble.util.BleBindUtil;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.scan.PeriodScanCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.model.BluetoothLeDevice;
import com.calsalio.bluetoothbase.model.BluetoothLeDeviceStore;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.bluetoothbase.utils.ConvertUtil;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.impl.BleModuleConfigFactory;
import com.calsalio.module.util.Logc;

import java.util.Hashtable;
import java.util.List;

/**
 * Ble 1.8 模块：扫描、连接设备，读取MCU版本和蓝牙版本号后注册
 */
public class HeTBle1p8ModuleImpl extends BleModuleConfigFactory {

    /**
     * Keys are upper-cased MACs. An entry means the device was already sent through
     * onModuleDiscover, so later scan hits with the same key are dropped. It is cleared by
     * startConfig, stopConfig and release.
     */
    protected Hashtable<String, BelDetailBean> discoverHashtable = new Hashtable<String, BelDetailBean>();
    /**
     * Parsed from the bean's broadcast name. When null, onFilter falls back to comparing device
     * type and subtype, and scanSucess skips the MAC override and the early stop.
     */
    protected RuleModel mRule;
    /**
     * 扫描超时
     */
    public static int BLE_TIME_OUT = 100000;
    /**
     * Kept so stopConfig can stop the same callback that startscan started. Each startscan call
     * replaces it.
     */
    private PeriodScanCallback periodScanCallback;
    private Ble1p8RegisterApi registerApi;
    /**
     * Bean saved by startConfig. onFilter reads it, and onBlePermissionResult uses it to restart
     * scanning.
     */
    private ModuleBean mBean;
    /**
     * Bean passed to connect. The second characteristic read stores the Bluetooth version in its
     * module and registers it.
     */
    private ModuleBean bindBean;

    /**
     * Always returns 0. Failures arrive later through onModuleRegisterListener. Any previous
     * register API is released first, so only one registration is active at a time.
     */
    @Override
    protected int connect(ModuleBean bean) {
        bindBean = bean;
        if (registerApi != null) {
            registerApi.release();
            registerApi = null;
        }
        registerApi = new Ble1p8RegisterApi(onModuleRegisterListener, httpApi);
        bleConnect(bean);
        return 0;
    }

    private void bleConnect(ModuleBean bean) {
        // Does nothing unless the module is a BelDetailBean, so no failure callback fires in that
        // case.
        if (bean != null && bean.getModule() != null && bean.getModule() instanceof BelDetailBean) {
            final BelDetailBean bleBean = (BelDetailBean) bean.getModule();
            Logc.i("############### 准备连接蓝牙" + bleBean.getDev().getName());
            if (onModuleRegisterListener != null) {
                onModuleRegisterListener.onRegiterState(22, "get dev info...");
            }
            //连接蓝牙
            ViseBluetooth.getInstance().connect(bleBean.getDev(), false, new IConnectCallback() {
                @Override
                public void onConnectSuccess(BluetoothGatt gatt, int status) {
                    Logc.i("############### 蓝牙连接成功");
                    //连接成功后，设置蓝牙操作的通道
                    ViseBluetooth.getInstance().withUUIDString("0000180a-0000-1000-8000-00805f9b34fb", "00002a28-0000-1000-8000-00805f9b34fb", null);
                    //读取MCU版本
                    ViseBluetooth.getInstance().readCharacteristic(new IBleCallback<byte[]>() {
                        @Override
                        public void onSuccess(byte[] data, int i) {
                            String mcuVersion = ConvertUtil.convertHexToString(HexUtil.encodeHexStr(data)).trim();
                            bleBean.setMcuVersion(mcuVersion);
                            // The second read starts only after the first succeeds, so the two
                            // reads run one after the other on the shared channel instead of
                            // overlapping.
                            getBluetoothVersion();
                            Logc.i("============= mcuVersion=========" + mcuVersion);
                        }

                        @Override
                        public void onFailure(BleException e) {
                            // Code 17 is reported when either characteristic read fails. A
                            // connection failure uses 14 instead.
                            onModuleRegisterListener.onRegisterFailed(17, e);
                            release();
                        }
                    });
                }

                @Override
                public void onConnectFailure(BleException exception) {
                    Logc.i("############### 蓝牙连接失败");
                    onModuleRegisterListener.onRegisterFailed(14, exception);
                    release();
                }

                @Override
                public void onDisconnect(String mac) {
                    Logc.i("############### 蓝牙断开");
                }
            });
        }

    }

    /**
     * 获取蓝牙版本号
     */
    private void getBluetoothVersion() {
        ViseBluetooth.getInstance().withUUIDString("0000180a-0000-1000-8000-00805f9b34fb", "00002a26-0000-1000-8000-00805f9b34fb", null);
        //读取蓝牙版本名称
        ViseBluetooth.getInstance().readCharacteristic(new IBleCallback<byte[]>() {
            @Override
            public void onSuccess(byte[] data, int i) {
                String bleVersion = ConvertUtil.convertHexToString(HexUtil.encodeHexStr(data)).trim();
                Logc.i("============= bleVersion=========" + bleVersion + ",bindBean:" + bindBean);
                // bindBean is read when this callback runs, not when bleConnect ran, so a later
                // connect call would already have replaced it. Registration only goes ahead while
                // its module is a BelDetailBean.
                if (bindBean != null && bindBean.getModule() instanceof BelDetailBean) {
                    BelDetailBean bleBean = (BelDetailBean) bindBean.getModule();
                    bleBean.setBluetoothVersion(bleVersion);
                    // Registration is the last step of the chain. Its outcome reaches the listener
                    // through registerApi.
                    registerApi.onRegister(bindBean);
                }
            }

            @Override
            public void onFailure(BleException e) {
                onModuleRegisterListener.onRegisterFailed(17, e);
                release();
            }
        });
    }


    @Override
    public void onBlePermissionResult(int result, String msg) {
        // Result 0 restarts the scan with the bean saved by startConfig. Results 12, 14 and 15 go
        // to the config listener unchanged, and any other value is ignored.
        if (result == 0) {
            startscan(mBean);
        } else if (result == 14) {
            if (onModuleConfigListener != null) {
                onModuleConfigListener.onMuduleConfigFailed(result, msg);
            }
        } else if (result == 12) {
            if (onModuleConfigListener != null) {
                onModuleConfigListener.onMuduleConfigFailed(result, msg);
            }
        } else if (result == 15) {

            if (onModuleConfigListener != null) {
                onModuleConfigListener.onMuduleConfigFailed(result, msg);
            }
        }
    }

    @Override
    public int startConfig(Activity activity, Object msgid) {
        this.activity = activity;
        discoverHashtable.clear();

        PermissionCheck.init(activity);

        if (BleUtil.isSupportBle(activity)) {
            if (BleUtil.isBleEnable(activity)) {
                // The singleton is initialised only on the path that scans right away.
                ViseBluetooth.getInstance().init(activity);
                if (!(msgid instanceof ModuleBean)) {
                    return 2;
                }
                mBean = (ModuleBean) msgid;
                mRule = BleBindUtil.parseBroadcastName(mBean.getRadioCastName());
                startscan(mBean);
            } else {
                // With BLE off, the bean and rule are still saved, so a later result of 0 in
                // onBlePermissionResult can scan with them. A non-ModuleBean msgid leaves both
                // null.
                mBean = msgid instanceof ModuleBean ? (ModuleBean) msgid : null;
                mRule = mBean != null ? BleBindUtil.parseBroadcastName(mBean.getRadioCastName()) : null;
                Intent intent = new Intent();
                intent.setClass(activity, ShadowBleActivity.class);
                intent.putExtra("moduleId", getModuleId());
                activity.startActivity(intent);
            }
        } else {
            Logc.i("本机没有找到蓝牙硬件或驱动");
            return 12;
        }

        return 0;
    }


    private void startscan(ModuleBean bean) {
        // A new store per scan. It only collects devices that pass onFilter, and scanTimeout uses
        // its size to decide whether to report failure.
        final BluetoothLeDeviceStore bluetoothLeDeviceStore = new BluetoothLeDeviceStore();
        ViseBluetooth.getInstance().setScanTimeout(BLE_TIME_OUT);

        periodScanCallback = new PeriodScanCallback() {

            @Override
            public void scanTimeout() {
                // On timeout, code 16 is reported only if no device passed the filter. If at least
                // one matched, the timeout is silent.
                List<BluetoothLeDevice> deviceList = bluetoothLeDeviceStore.getDeviceList();
                Logc.e("## " + deviceList.toString());
                if (deviceList == null || deviceList.size() == 0) {
                    Logc.e("ble deviceList null");
                    if (onModuleConfigListener != null) {
                        onModuleConfigListener.onMuduleConfigFailed(16, "ble deviceList null");
                    }
                }
            }

            @Override
            public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
                if (null == bluetoothLeDeviceStore || bluetoothLeDevice == null) {
                    return;
                }
                byte[] scanData = null;
                // The raw scan record goes to the parser only for bind type 2 and modules that
                // isAncientBle rejects. Otherwise parse receives null.
                if (mBean != null && mBean.getBindType() == 2) {
                    //广播扫描，区分老版本，不过滤
                    if (!BleBindUtil.isAncientBle(mBean.getModuleId())) {
                        scanData = bluetoothLeDevice.getScanRecord();
                    }
                }
                // The device is parsed once here for filtering and again below for reporting, so
                // the reported bean is a separate object from the filtered one.
                boolean filter = onFilter(new BelDetailBean().parse(bluetoothLeDevice.getDevice(), bluetoothLeDevice.getRssi(), scanData));
                if (filter) {
                    bluetoothLeDeviceStore.addDevice(bluetoothLeDevice);
                    BelDetailBean objs = new BelDetailBean().parse(bluetoothLeDevice.getDevice(), bluetoothLeDevice.getRssi(), scanData);
                    // 扫描成功
                    scanSucess((objs), bean);
                }
                if (!TextUtils.isEmpty(bluetoothLeDevice.getName())) {
                    Logc.i("#### BleDevice.onDeviceFound:" + bluetoothLeDevice.getName() + " " + bluetoothLeDevice.getAddress() + " filter:" + filter + " list:" + bluetoothLeDeviceStore.getDeviceList().size());
                }
            }

            @Override
            public void onScanFail(String s) {
                Logc.e("## " + s);
            }
        };

        ViseBluetooth.getInstance().startScan(periodScanCallback);
    }

    /**
     * 进行过滤，返回扫描到的设备是否符合要求
     */
    public boolean onFilter(BelDetailBean belModel) {
        if (belModel == null) return false;

        // Rule version 0 needs devType and devSubType to match the parsed ids, and version 1 needs
        // the name to start with the broadcast pattern. Any other version rejects the device.
        if (null != mRule) {
            int version = mRule.getVersion();
            if (version == 0) {
                if (mBean != null && String.valueOf(mBean.getDevType()).equalsIgnoreCase(belModel.getDevTypeId()) && String.valueOf(mBean.getDevSubType()).equalsIgnoreCase(belModel.getDevSubTypeId())) {
                    return true;
                }
            } else if (version == 1) {
                String partton = mRule.getBroadcastpattern();
                if (partton != null) {
                    if (BleBindUtil.startWith(belModel.getName(), partton)) {
                        return true;
                    }
                }

            }
        } else if (mBean != null) {
            // String.valueOf turns the bean's numeric types into text and the comparison ignores
            // case. For example, devType 3 matches devTypeId "3" when the subtypes also match.
            boolean isEquel = String.valueOf(mBean.getDevType()).equalsIgnoreCase(belModel.getDevTypeId()) && String.valueOf(mBean.getDevSubType()).equalsIgnoreCase(belModel.getDevSubTypeId());
            // Bind type 2 accepts every device, whatever its type.
            boolean isNofilterBleScan = mBean.getBindType() == 2;
            return isEquel || isNofilterBleScan;

        }
        return false;
    }

    /**
     * Applies the single-bean steps to each entry. Rule type 0 stops at the first entry that gets
     * past the type check, whether it was new or already known.
     */
    protected void scanSucess(List<BelDetailBean> deviceList, ModuleBean bean) {

        if (deviceList == null) {
            return;
        }
        for (BelDetailBean objs : deviceList) {
            if (objs == null) {
                continue;
            }

            if (null != mRule && mRule.getNomac() == 0) {
                objs.setMac("FFFFFFFFFFFF");
            }
            // A type mismatch skips the entry even though it passed onFilter. For example, bind
            // type 2 accepts every device, but only matching types reach the listener.
            if (bean.getDevType() != Integer.valueOf(objs.getDevTypeId())) {
                continue;
            }
            String key = objs.getMac().toUpperCase();
            if (!discoverHashtable.containsKey(key)) {

                discoverHashtable.put(objs.getMac().toUpperCase(), objs);

                if (onModuleConfigListener != null) {
                    // The MAC and module are set on the clone, not on bean.
                    ModuleBean tmp = bean.clone();
                    tmp.setDevMacAddr(key);
                    tmp.setModule(objs);
                    onModuleConfigListener.onModuleDiscover(tmp);
                }

            }
            if (null != mRule && mRule.getType() == 0) {
                break;
            }
        }
        Logc.i("#### result:" + deviceList.toString());

    }

    protected void scanSucess(BelDetailBean objs, ModuleBean bean) {
        if (objs == null) {
            return;
        }

        // With nomac 0, every device gets the key FFFFFFFFFFFF. After the first device is
        // reported, each later one hits containsKey and is not reported again.
        if (null != mRule && mRule.getNomac() == 0) {
            objs.setMac("FFFFFFFFFFFF");
        }
        // Integer.valueOf parses the text id for comparison with the int devType. A mismatch ends
        // here without reporting.
        if (bean.getDevType() != Integer.valueOf(objs.getDevTypeId())) {
            return;
        }
        String key = objs.getMac().toUpperCase();
        if (!discoverHashtable.containsKey(key)) {

            discoverHashtable.put(objs.getMac().toUpperCase(), objs);

            if (onModuleConfigListener != null) {
                ModuleBean tmp = bean.clone();
                tmp.setDevMacAddr(key);
                tmp.setModule(objs);

                onModuleConfigListener.onModuleDiscover(tmp);
            }

        }
        // With rule type 0 the method returns before the result is logged.
        if (null != mRule && mRule.getType() == 0) {
            return;
        }
        Logc.i("#### result:" + objs.toString());

    }


    @Override
    public void stopConfig() {
        discoverHashtable.clear();
        Logc.e("##stopConfig ");
        if (periodScanCallback != null) {
            ViseBluetooth.getInstance().stopScan(periodScanCallback);
        }

        ViseBluetooth.getInstance().disconnect();
    }

    @Override
    public void release() {
        Logc.e("##release ");

        if (registerApi != null) {
            registerApi.release();
            registerApi = null;
        }
        stopConfig();
        discoverHashtable.clear();

        ViseBluetooth.getInstance().clear();
        ViseBluetooth.getInstance().release();
    }

    @Override
    public int getModuleId() {
        // Fixed id 35, also sent to ShadowBleActivity as the moduleId extra.
        return 35;
    }

    @Override
    public int getInterval() {
        return 0;
    }
}
