/*
 * Drives Bluetooth LE Wi-Fi provisioning for module id 64. startConfig checks that the hardware
 * supports BLE and that Bluetooth is on, then scans. Each scanned device that passes BleUtils'
 * filters is parsed into the shared moduleBean and reported once per upper-cased MAC through
 * onModuleDiscover. connect stops the scan, opens a GATT connection and enables notifications on
 * the read characteristic. A 2-byte notification triggers writing the bind-code and Wi-Fi command,
 * and a notification of 12 or more bytes carries the device MAC and starts server registration
 * through BleWiFiRegisterApi. release cancels pending reconnects and clears scan, connection and
 * discovery state.
 */
package com.calsalio.ble.wifi;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.ble.wifi.api.BleWiFiRegisterApi;
import com.calsalio.ble.wifi.bean.BelDetailBean;
import com.calsalio.ble.wifi.ui.ShadowBleActivity;
import com.calsalio.ble.wifi.util.BleUtils;
import com.calsalio.ble.wifi.util.Util;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.callback.IConnectCallback;
import com.calsalio.bluetoothbase.callback.scan.PeriodScanCallback;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.model.BluetoothLeDevice;
import com.calsalio.bluetoothbase.model.BluetoothLeDeviceStore;
import com.calsalio.bluetoothbase.utils.BleUtil;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.bluetoothoperate.assemble.HetCmdAssemble;
import com.calsalio.bluetoothoperate.mode.DataInfo;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.module.impl.BleModuleConfigFactory;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * 功能描述 蓝牙设备配网主类
 */
public class BleWiFiModulesImpl extends BleModuleConfigFactory {
    /**
     * 接收数据的UUID
     */
    public static final String READ_CHARACTERISTIC_UUID = "00000002-0000-1000-8000-00805F9B34FB";
    /**
     * 发送数据的UUID
     */
    public static final String WRITE_CHARACTERISTIC_UUID = "00000001-0000-1000-8000-00805F9B34FB";

    /**
     * 主服务UUID
     */
    public static final String SERIAL_DATA_SERVICE_UUID = "0000D001-0000-1000-8000-00805F9B34FB";

    /**
     * Set by startscan. connect stops it and nulls it, while stopConfig stops it but leaves it
     * set.
     */
    private PeriodScanCallback periodScanCallback;
    private BleWiFiRegisterApi wiFiRegisterApi;
    /**
     * Keyed by upper-cased MAC so a device is reported only once. It is emptied by release and
     * after a device replies with its MAC, and scanTimeout reports failure only while it is empty.
     */
    private Hashtable<String, ModuleBean> discoverHashtable = new Hashtable<>();
    /**
     * Stored by startConfig and passed to ModuleUtil.getBleWiFiBody in connect, so connect relies
     * on startConfig having run first.
     */
    private Activity activity;
    /**
     * Used as the scan timeout and, divided by 5, as the connect timeout: 100000 / 5 = 20000.
     */
    public static final int BLE_TIME_OUT = 100000;
    /**
     * Bound to the main looper and used only for delayed reconnects; release removes everything
     * still pending on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public static final int RE_CONN_TIME = 3000;

    @Override
    public int startConfig(final Activity activity, Object object) {
        // Returns 0 both when it redirects to ShadowBleActivity and when it starts a scan, and
        // returns 12 only when BLE is unsupported.
        this.activity = activity;
        PermissionCheck.init(activity);

        if (BleUtil.isSupportBle(activity)) {
            //跳到系统的打开蓝牙界面
            if (!BleUtil.isBleEnable(activity)) {
                //弹出打开蓝牙对话框
                Intent intent = new Intent();
                // With Bluetooth off, control passes to ShadowBleActivity along with this module's
                // id, and no scan is started on this path.
                intent.setClass(activity,ShadowBleActivity.class);//启动页面
                intent.putExtra("moduleId",getModuleId());
                activity.startActivity(intent);
                return 0;
            }
            // The singleton must be initialised before startscan sets its timeout and starts
            // scanning.
            ViseBluetooth.getInstance().init(activity);

            startscan();
        } else {
            Logc.i("本机没有找到蓝牙硬件或驱动");
            return 12;
        }
        return 0;
    }

    private void startscan() {
        final UUID bleUuidSrvBase = UUID.fromString(SERIAL_DATA_SERVICE_UUID);
        // A fresh store per scan, captured by the callback below, so earlier scans' devices are
        // not counted.
        final BluetoothLeDeviceStore bluetoothLeDeviceStore = new BluetoothLeDeviceStore();
        ViseBluetooth.getInstance().setScanTimeout(BLE_TIME_OUT);

        periodScanCallback = new PeriodScanCallback() {

            @Override
            public void scanTimeout() {
                // Fails with code 16 only when nothing was discovered. If at least one device was
                // reported, the timeout passes silently.
                if (onModuleConfigListener != null && discoverHashtable.size() <= 0) {
                    Logc.i("uu#### notifyDevice.discoverHashtable is empty");
                    onModuleConfigListener.onMuduleConfigFailed(16, "discoverHashtable is empty");
                }
            }


            @Override
            public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
                if (bluetoothLeDeviceStore != null && bluetoothLeDevice != null) {
                    byte[] extracInfo = null;
                    // The raw scan record is attached only when moduleBean carries id 64;
                    // otherwise parse receives null extra info.
                    if (moduleBean != null && moduleBean.getModuleId() == 64) {
                        extracInfo = bluetoothLeDevice.getScanRecord();
                        if( !TextUtils.isEmpty(bluetoothLeDevice.getName())){
                            Logc.i("uu onDeviceFound ScanRecord:"+bluetoothLeDevice.getName()+","+ Util.toHexString(extracInfo));
                        }

                    }
                    BelDetailBean beBean = new BelDetailBean().parse(bluetoothLeDevice.getDevice(), bluetoothLeDevice.getRssi(), extracInfo);
                    // A true result keeps the device: it is stored and then goes through the type
                    // check in filterBleDev.
                    boolean rssifiltered = BleUtils.onFilter(beBean, moduleBean);


                    if (rssifiltered) {
                        bluetoothLeDeviceStore.addDevice(bluetoothLeDevice);

                        // 处理逻辑
                        filterBleDev(bluetoothLeDevice);
                    }
                    // Only devices with a non-empty name are logged, which keeps the scan log
                    // short.
                    if( !TextUtils.isEmpty(bluetoothLeDevice.getName())){
                        Logc.i("uu#### BleDevice.onDeviceFound:" + bluetoothLeDevice.getName()+","+bluetoothLeDevice.getAddress()+" filter:"+rssifiltered+" list:"+bluetoothLeDeviceStore.getDeviceList().size());
                    }
                }
            }

            @Override
            public void onScanFail(String message) {
                Logc.i(message);
            }
        };

        ViseBluetooth.getInstance().startScan(periodScanCallback);
    }


    private void filterBleDev(BluetoothLeDevice bluetoothLeDevice) {
        List<BelDetailBean> disDevList = new ArrayList<BelDetailBean>();
        // Devices without an underlying BluetoothDevice are dropped before any parsing.
        if (null == bluetoothLeDevice || bluetoothLeDevice.getDevice() == null) {
            return;
        }
        byte[] extracInfo = null;
        if (moduleBean != null && moduleBean.getModuleId() == 64) {
            extracInfo = bluetoothLeDevice.getScanRecord();
        }
        BelDetailBean beBean = new BelDetailBean().parse(bluetoothLeDevice.getDevice(), bluetoothLeDevice.getRssi(), extracInfo);
        // A failed type check returns early, so parseData never touches moduleBean for that
        // device.
        boolean isFiltered = BleUtils.parseDeviceType(beBean, beBean.getName(), moduleBean);

        if (isFiltered) {
            disDevList.add(beBean);
        } else {
            return;
        }

        if (beBean == null) {
            return;
        }
        // The key below is read from moduleBean after this call, so parseData must have filled in
        // its MAC address.
        BleUtils.parseData(beBean, moduleBean);

        // Upper-casing makes "aa:bb" and "AA:BB" one key, so repeated advertisements report the
        // device only once until the table is cleared. The same moduleBean instance is stored and
        // reported each time.
        if( !discoverHashtable.containsKey(moduleBean.getDevMacAddr().toUpperCase())){
            discoverHashtable.put(moduleBean.getDevMacAddr().toUpperCase(), moduleBean);
            if (onModuleConfigListener != null) {
                onModuleConfigListener.onModuleDiscover(moduleBean);
            }
        }


    }

    /**
     * 蓝牙连接、ssid和password发送
     *
     * @param bean ModuleBean
     * @return 0 成功, 其他为错误码
     */
    @Override
    protected int connect(ModuleBean bean) {
        // Returns 1 for a missing bean, module or Wi-Fi settings and 2 when the module is not a
        // BelDetailBean. A return of 0 only means the connection was started, and the outcome
        // arrives through onModuleRegisterListener.
        if (bean == null) {
            Logc.e("ModuleBean is null");
            return 1;
        }

        Object entity = bean.getModule();
        if (entity == null) {
            Logc.e("getModule is null");
            return 1;
        }

        if (entity instanceof BelDetailBean) {
            final BelDetailBean bleBean = (BelDetailBean) entity;

            // The bind code is generated and stored on the bean before the Wi-Fi check, so even a
            // return of 1 leaves the bean holding a new code.
            String eightRandomString = ModuleUtil.getEightRandomString();
            bean.setBindCode(eightRandomString);

            WiFiBean wiFiBean = bean.getRouterWiFi();
            if (wiFiBean == null) {
                Logc.e("WiFiBean is null");
                return 1;
            }

            // The scan is stopped before connecting. Nulling the field keeps a later stopConfig
            // from stopping it again.
            if (periodScanCallback != null) {
                ViseBluetooth.getInstance().stopScan(periodScanCallback);
                periodScanCallback = null;
            }
            if (onModuleRegisterListener != null) {
                onModuleRegisterListener.onRegiterState(22, "dev bindding info...");
            }

            // The body is built once and captured by the callbacks, so every reconnect resends the
            // same bind code and credentials.
            final byte[] body = ModuleUtil.getBleWiFiBody(activity, null, (short) 0, eightRandomString, wiFiBean.getSsid(), wiFiBean.getPassword(), (byte) bean.getHostType());
            final ViseBluetooth viseBluetooth = ViseBluetooth.getInstance();

            viseBluetooth.setConnectTimeout(BLE_TIME_OUT / 5);
            // The field is replaced on each connect. onConnectFailure compares against it, so only
            // the newest callback keeps retrying.
            connectCallback = new IConnectCallback() {
                @Override
                public void onConnectSuccess(BluetoothGatt gatt,int status) {
                    Logc.e("uu===蓝牙连接成功");
                    // Below API 18 no notification is set up after connecting, so neither branch
                    // below ever runs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // Selects the service and the read characteristic together with the
                        // standard Client Characteristic Configuration descriptor (0x2902), which
                        // is needed to enable notifications.
                        viseBluetooth.withUUIDString(SERIAL_DATA_SERVICE_UUID, READ_CHARACTERISTIC_UUID, "00002902-0000-1000-8000-00805f9b34fb");
                        IBleCallback bleCallback = new IBleCallback<byte[]>() {
                            @Override
                            public void onSuccess(byte[] data,int status) {
                                // Replies are told apart by length. Exactly 2 bytes starts sending
                                // the command, 12 or more bytes carries the MAC, and lengths 0–1
                                // and 3–11 are ignored.
                                if (data.length == 2) {

                                    // Switches the selection to the write characteristic before
                                    // belSendPiecePack writes through the same singleton.
                                    viseBluetooth.withUUIDString(SERIAL_DATA_SERVICE_UUID, WRITE_CHARACTERISTIC_UUID, null);
                                    HetCmdAssemble hetCmdAssemble = new HetCmdAssemble();
                                    hetCmdAssemble.setData(body);
                                    // Command flag 0x0090. The logs call the device's reply
                                    // 0xA090.
                                    hetCmdAssemble.setCommandFlag(new byte[]{(byte) 0x00, (byte) 0x90});
                                    byte[] sendData = hetCmdAssemble.assembleCommand();

                                    // 数据中含有WiFi密码, 只打印长度
                                    Logc.i("uu===蓝牙准备发送数据 长度:" + sendData.length);
                                    Logc.i("uu===蓝牙准备发送数据(body) 长度:" + body.length);

                                    final Queue<DataInfo> dataInfoQueue = BleUtils.splitPacketFor20Byte(sendData);

                                    belSendPiecePack(dataInfoQueue);

                                } else if (data.length >= 12) {

                                    // The MAC occupies bytes 6 to 11, which is why at least 12
                                    // bytes are required (6 + 6).
                                    final byte[] macByte = new byte[6];
                                    System.arraycopy(data, 6, macByte, 0, macByte.length);

                                    final String mac = ModuleUtil.byteToMac(macByte);

                                    Logc.w("uu===蓝牙 收到0xA090数据:" + ModuleUtil.toHexStrings(data) + " mac:" + mac);

                                    if (onModuleRegisterListener != null) {
                                        onModuleRegisterListener.onRegiterState(23, "dev bindding info...");
                                    }
                                    // The MAC read from the device replaces the one on the bean
                                    // before registration. BLE state and the discovery table are
                                    // cleared afterwards so a later scan reports devices again.
                                    bean.setDevMacAddr(mac);
                                    wiFiRegisterApi = new BleWiFiRegisterApi(onModuleRegisterListener, httpApi);
                                    wiFiRegisterApi.onRegister(bean);
                                    ViseBluetooth.getInstance().clear();

                                    discoverHashtable.clear();
                                }

                            }

                            @Override
                            public void onFailure(BleException exception) {
                                Logc.e("uu ############### 蓝牙接收0xA090失败 " + exception.getDescription());
                                if (onModuleRegisterListener != null) {
                                    onModuleRegisterListener.onRegiterState(17, exception.getDescription());
                                }
                                // A notification failure releases everything, including any
                                // reconnect still pending on the handler.
                                release();
                            }
                        };

                        // The data callback is registered on the current characteristic before
                        // notifications are enabled, so the first reply has somewhere to go.
                        viseBluetooth.addDataCallBack(viseBluetooth.getCharacteristic(), bleCallback);
                        viseBluetooth.enableCharacteristicNotification(bleCallback, false);

                    }

                }

                @Override
                public void onConnectFailure(BleException exception) {
                    if (exception != null) {
                        exception.printStackTrace();
                        Logc.e("uu ############### 蓝牙连接失败 " + exception.getDescription());
                    }
                    BluetoothGatt blegatt = viseBluetooth.getBluetoothGatt();
                    Logc.e("#############blegatt:" + blegatt);
                    // After release nulls the field, or a newer connect replaces it, an old
                    // callback stops here and does not schedule another retry.
                    if (connectCallback != this) {
                        return;
                    }
                    // After RE_CONN_TIME (3000), the GATT is closed and the connection reopened
                    // with the same callback. Each further failure schedules the next attempt.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            viseBluetooth.close();
                            viseBluetooth.connect(bleBean.getDev(), false, connectCallback);
                        }
                    }, RE_CONN_TIME);

                }

                @Override
                public void onDisconnect(String err) {
                    Logc.i("uu############### 蓝牙断开");
                }
            };

            // Returns right after starting the connection; everything else happens in the
            // callbacks above.
            viseBluetooth.connect(bleBean.getDev(), false, connectCallback);

            return 0;

        } else {
            Logc.e("BelDetailBean  CASTERROR");
            return 2;
        }
    }

    @Override
    public void stopConfig() {
        // Only stops scanning. It leaves the connection and the discovery table alone.
        if (periodScanCallback != null) {
            ViseBluetooth.getInstance().stopScan(periodScanCallback);
        }
    }

    /**
     * Order: cancel pending reconnects, stop scanning, disconnect, release the register API, clear
     * the Bluetooth state, then empty the discovery table so a later scan reports devices again.
     */
    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        // Nulling the field makes any in-flight onConnectFailure skip its retry.
        connectCallback = null;
        stopConfig();
        ViseBluetooth.getInstance().disconnect();
        if (wiFiRegisterApi != null) {
            wiFiRegisterApi.release();
        }
        ViseBluetooth.getInstance().clear();
        discoverHashtable.clear();
    }


    private IConnectCallback connectCallback;

    @Override
    public int getModuleId() {
        // Matches the 64 checks in the scan callback and filterBleDev, which decide whether scan
        // records are attached.
        return 64;
    }

    @Override
    public void onBlePermissionResult(int result, String des) {
        // A result of 0 restarts scanning, and 12, 14 and 15 are forwarded as config failures. Any
        // other code is ignored.
        if (result == 0) {

            startscan();
        } else if (result == 14) {
            if (null != onModuleConfigListener) {
                onModuleConfigListener.onMuduleConfigFailed(result, des);
            }
        } else if (result == 12) {
            if (null != onModuleConfigListener) {
                onModuleConfigListener.onMuduleConfigFailed(result, des);
            }
        } else if (result == 15) {
            if (null != onModuleConfigListener) {
                onModuleConfigListener.onMuduleConfigFailed(result, des);
            }
        }
    }

    @Override
    public int getInterval() {
        return 0;
    }

    /**
     * Runs on a new thread that polls one piece, writes it without waiting for its callback and
     * sleeps 1000 ms before the next. Three pieces take about three seconds, paced only by the
     * sleep.
     */
    private void belSendPiecePack(final Queue<DataInfo> dataInfoQueue) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!dataInfoQueue.isEmpty()) {
                    ViseBluetooth.getInstance().writeCharacteristic(dataInfoQueue.poll().getData(), new IBleCallback<BluetoothGattCharacteristic>() {
                        @Override
                        public void onSuccess(BluetoothGattCharacteristic data, int status) {
                            // The size logged here is the number of pieces still queued after this
                            // write's piece was polled.
                            Logc.e("uu===蓝牙发送0x0090数据成功 包数:" + dataInfoQueue.size());
                            if (dataInfoQueue.size() > 0) {
                                Logc.e("uu===分包发送:" + dataInfoQueue.size());
                            }
                        }

                        @Override
                        public void onFailure(BleException exception) {
                            Logc.e("uu===蓝牙发送0x0090数据失败:" + exception.getDescription());
                            if (onModuleRegisterListener != null) {
                                onModuleRegisterListener.onRegiterState(18, exception.getDescription());
                            }
                            // A failed write reports code 18 and releases the connection and
                            // discovery state.
                            release();
                        }
                    });
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }
}
