/*
 * Finds, connects to and reads Bioland BLE thermometers, blood pressure monitors and glucose
 * meters through the ZBleManager singleton, then passes readings to a data callback and connection
 * states to a converter. initConvert chooses a protocol module by productId, and initData builds
 * the callbacks and sets up the BLE manager. scan or connect then starts a scan that filters
 * devices by name for the configured product and connects each new address. After connecting,
 * indications are enabled on one of two service/characteristic pairs and a request command is
 * written. Notified frames go to dealData, which runs the product parser and then compares the
 * device SN with identifier to keep or drop the link. ThermoModel, first, mDevice and connetcMac
 * are shared between the connect, indicate, write and handler paths.
 */
package com.meltezo.bioland.manager;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.meltezo.bioland.impl.BiolandBleConvert;
import com.meltezo.bioland.impl.BiolandBleDataCallbackImpl;
import com.meltezo.bioland.impl.BiolandBleSendCmdImpl;
import com.meltezo.bioland.interFace.IBleConnectStatusListener;
import com.meltezo.bioland.interFace.IBleIndicateListener;
import com.meltezo.bioland.interFace.IBleScanListener;
import com.meltezo.bioland.interFace.IBleStateListener;
import com.meltezo.bioland.interFace.IBleWriteListener;
import com.meltezo.bioland.interFace.IPermissionsListener;
import com.meltezo.bioland.module.BiolandBLEModule;
import com.meltezo.bioland.module.BiolandBloodGlucoseModule;
import com.meltezo.bioland.module.BiolandBloodPressureModule;
import com.meltezo.bioland.module.BiolandThermometerModule;
import com.meltezo.bioland.util.Contast;
import com.meltezo.bioland.util.StringUtil;
import com.meltezo.bioland.util.ZBleManager;
import com.meltezo.bioland.util.ZDataUtil;
import com.meltezo.bioland.util.ZDigitalTransTool;
import com.meltezo.bioland.util.ZHexUtil;
import com.meltezo.bioland.util.ZTimeTool;
import com.meltezo.ble.base.callback.IConnectionCallback;
import com.meltezo.ble.base.callback.IScanCallback;
import com.meltezo.ble.base.manager.BaseBleNsdManager;
import com.meltezo.ble.base.model.BleScanDevice;
import com.meltezo.ble.base.util.ThreadUtils;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.bluetoothbase.common.State;
import com.calsalio.log.Logc;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bioland 蓝牙实现类
 * Bioland 的体温计 血压计共用一套蓝牙keyvalue ,故也只能同时支持一种设备
 */


public class BiolandBleDeviceManager extends BaseBleNsdManager<BiolandBleDataCallbackImpl,
        BiolandBleSendCmdImpl> implements IPermissionsListener,IBleStateListener {
    /**
     * Set in initScan; stopScan, disconnect and every BLE step dereference it, so initData must
     * have run before any of them.
     */
    private ZBleManager mBleManager;
    /**
     * Device from the latest successful connection; the resend handler and write's glucose-meter
     * check read its address and name.
     */
    private BluetoothDevice mDevice;
    /**
     * Assigned only when a device's SN equals identifier; the fail and disconnect callbacks ignore
     * events for any other address.
     */
    private String connetcMac;
    /**
     * 1 when the connected device offers GATT_SERVICE_PRIMARYNEW1, otherwise 0; indicate and write
     * both read it to pick the service and characteristic pair.
     */
    private int ThermoModel=0;
    /**
     * Static, so it is shared by every instance; it holds addresses already passed to autoConnect
     * during the current scan, is guarded by synchronizing on the list itself, and is emptied by
     * stopScan.
     */
    public static ArrayList<String> preipheralCopy = new ArrayList<String>();

    /**
     * 血压数据
     */
    private String mHighValue;
    /**
     * Last blood pressure values as decimal strings, overwritten by each accepted 14-byte record.
     */
    private String mmLowValue;
    private String mHeratValue;

    /**
     * 初始化蓝牙连接回调
     */
    @Override
    public void initBleCallback() {
        // Scan timeout and scan failure become CONNECT_FAILURE only while hasFound is still false,
        // so a device that was already found is not marked failed.
        scanCallback = new IScanCallback() {
            @Override
            public void scanTimeout() {
                Logc.hetMobLogInfo("ble====: onScanFail timeout");
                if (!hasFound.get()) {
                    state = State.CONNECT_FAILURE;
                }
            }

            @Override
            public void onDeviceFound(final BleScanDevice device) {
                // Runs on a worker thread; once hasFound is set, later reports return at once and
                // only the first report stops the scan.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            Logc.hetMobLogInfo("ble====: found device : " + device.getName() + ", " + device.getAddress());
                            if (hasFound.get()) {
                                return;
                            }
                            hasFound.set(true);
                            stopScan();
                            if(identifier!=null){
                                if (identifier.equalsIgnoreCase(device.getAddress())) {
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onScanFail(String error) {
                Logc.hetMobLogError("ble====: onScanFail " + error);
                if (!hasFound.get()) {
                    state = State.CONNECT_FAILURE;
                }
            }
        };
        // Maps each State to a numeric code: CONNECT_FAILURE is 3, DISCONNECT is 0,
        // CONNECT_SUCCESS is 1 and also sets reConnect, and any other state is 2. sendConnectState
        // then rewrites state from that code.
        connectionCallback = new IConnectionCallback() {
            @Override
            public void onConnectionState(State connectionState) {//蓝牙连接回调状态
                state = connectionState;
                if (state == State.CONNECT_FAILURE || state == State.DISCONNECT) {
                    if (state == State.CONNECT_FAILURE) {
                        sendConnectState(3,true);
                    } else {
                        sendConnectState(0,true);
                    }
                    Logc.hetMobLogInfo("ble====: 蓝牙连接状态改变----->断开连接或连接失败");
                    Logc.saveException(new Throwable("ble====: connect failed"));
                } else if (state == State.CONNECT_SUCCESS) {
                    reConnect.set(true);
                    sendConnectState(1,true);
                    Logc.hetMobLogInfo("ble====: 蓝牙连接状态改变----->连接成功");
                    Logc.saveException(new Throwable("ble====: connect success"));
                } else {//连接中
                    sendConnectState(2,true);
                    Logc.hetMobLogInfo("ble====: 蓝牙连接状态改变----->连接中");
                    Logc.saveException(new Throwable("ble====: connecting"));
                }
            }

            @Override
            public void onDiscovered(boolean result) {//是否发现读写通道
                if (result) {
                    Logc.hetMobLogInfo("ble====: 读写通道建立成功----->");
                    if (sendCmd != null){
                    }
                } else {//建立失败
                    // A failed read/write channel setup is reported as a disconnect (code 0), not
                    // as code 3.
                    sendConnectState(0,true);
                    Logc.hetMobLogInfo("ble====: 读写通道建立失败----->");
                }
            }
        };
    }

    @Override
    public void sendConnectState(int connectedState, boolean fromBle) {
        // With fromBle false the single-argument base overload handles the code. Otherwise the
        // code sets state: 0 DISCONNECT, 1 CONNECT_SUCCESS, 2 CONNECT_PROCESS, and any other
        // value, such as 3, CONNECT_FAILURE.
        if (!fromBle) {
            this.sendConnectState(connectedState);
        } else {
            if (connectedState == 0) {
                state = State.DISCONNECT;
            } else if (connectedState == 1) {
                state = State.CONNECT_SUCCESS;
            } else if (connectedState == 2) {
                state = State.CONNECT_PROCESS;
            } else {
                state = State.CONNECT_FAILURE;
            }
            // The module gets the status before to3AProtocol runs, so the conversion sees the new
            // code; the upload flag is cleared each time.
            convert.getModule().setBase_Null_Status_Connect(connectedState);
            setUploadFlag(false);
            convert.to3AProtocol();
        }
    }

    /**
     * 初始化蓝牙协议解析类
     */
    @Override
    public void initConvert() {
        // Must run before initData, which passes convert to the data callback. An unknown
        // productId gets the base BiolandBLEModule, and bleScan's name filter then accepts no
        // device for it.
        BiolandBLEModule biolandBleModule = null;
        if(productId == 11257){//体温
             biolandBleModule = new BiolandThermometerModule();
        }else if(productId == 11281){//血压
            biolandBleModule = new BiolandBloodPressureModule();
        }else if(productId == 11282){   //血糖
            biolandBleModule = new BiolandBloodGlucoseModule();
        }else{
            biolandBleModule = new BiolandBLEModule();
        }
        convert = new BiolandBleConvert(biolandBleModule, this);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // Depends on convert from initConvert; initScan then gets the BLE manager and may ask to
        // turn Bluetooth on.
        dataCallback = new BiolandBleDataCallbackImpl(convert);
        sendCmd = new BiolandBleSendCmdImpl();
        initScan();
    }

    /**
     * 开始扫描设备
     */
    @Override
    public void scan(int timeOut) {
        Logc.hetMobLogInfo("ble====: 开始扫描蓝牙 ");
        // A null context means the manager was never initialized; results of this scan go to
        // bleScan's listener, not to scanCallback.
        if (context == null) {
            throw new IllegalArgumentException("manage is not init");
        }
        bleScan();
    }

    /**
     * 结束扫描
     */
    @Override
    public void stopScan() {
        mBleManager.cancelScan();
        // Clearing the list lets the next scan connect addresses that were already seen.
        preipheralCopy.clear();
    }

    /**
     * 扫描到蓝牙后，开始连接
     */
    @Override
    public void connect(String mac) {
        // The mac goes only to the base class. The device itself is found by rescanning, and the
        // SN check in dealData decides which connection is kept.
        super.connect(mac);
        if (connectionCallback == null) {
            ToastUtil.showToast(context, "未初始化");
            return;
        }
        if (!isOpenBle()) {
            return;
        }
        // Connecting (2) is reported before the old scan is stopped and its seen-address list
        // cleared, and only then does a fresh scan start.
        sendConnectState(2,true);
        stopScan();
        bleScan();
    }

    /**
     * 断开连接
     */
    @Override
    public void disconnect(String mac) {
        Log.e("zdw","disconnect:"+mac);
        stopScan();
        // Both the SN-matched address and the last connected device are disconnected; they may be
        // the same address.
        if(connetcMac!=null){ mBleManager.disConnectDevice(connetcMac);}
        if(mDevice != null){mBleManager.disConnectDevice(mDevice.getAddress());}
    }

    /**
     * 蓝牙释放回调
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // With connectionCallback null, connect shows the not-initialized toast and returns.
        connectionCallback = null;
    }

    /**
     * 初始化蓝牙
     **/
    private void initScan() {
        mBleManager = ZBleManager.getInstance();
        mBleManager.initBle(context);
        // openBluetooth gets this object as its listener, so onBleOpen starts a scan once
        // Bluetooth is on.
        if (mBleManager.isSupportBle() && !mBleManager.isBlueOpen())//去打开蓝牙
            mBleManager.openBluetooth(this);
    }

    /**
     * 动态开始扫描设备
     **/
    private void bleScan() {
        mBleManager.scan(new IBleScanListener() {
            @Override
            public void onScanStarted() {//开始扫描
                Log.e("zdw","onScanStarted");
            }

            @Override
            public void onScanCanceled() {//扫描取消
                Log.e("zdw","onScanCanceled");
            }

            @Override
            public void onScanStop() {
                Log.e("zdw","onScanFinished");
                // When identifier is set, the end of a scan is reported as code 3
                // (CONNECT_FAILURE).
                if(identifier!=null){
                    sendConnectState(3,true);
                }
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                if (device == null) return;
                // Each productId accepts only its own name fragment: 11257 needs Bioland-IT, 11281
                // Bioland-BPM and 11282 Bioland-BGM.
                if ((productId==11257&&device.getName().contains("Bioland-IT"))||(productId==11281&&device.getName().contains("Bioland-BPM"))||(productId==11282&&device.getName().contains("Bioland-BGM"))) {
                    Log.e("zdw", "onScanning:" +device.device.toString());
                    // Only an address not yet in the list is added and connected. For example,
                    // with [A] stored, another report of A is skipped, while B is appended and
                    // connected.
                    synchronized (preipheralCopy) {
                        if (preipheralCopy.size() == 0) {
                            preipheralCopy.add(device.device.getAddress());
                            autoConnect(device);
                        } else {
                            boolean isTrue = false;
                            for (int i = 0; i < preipheralCopy.size(); i++) {
                                String mac = preipheralCopy.get(i);
                                if (mac.equals(device.device.getAddress())) {
                                    isTrue = true;
                                }
                            }
                            if (!isTrue) {
                                preipheralCopy.add(device.device.getAddress());
                                autoConnect(device);
                            }
                        }
                    }
                }
            }
        });
    }
    /***连接设备**/
    private void autoConnect(SearchResult device) {
        if (device == null) return;
        connectDevice(device.device);
    }
    private void connectDevice(final BluetoothDevice device) {
        // All of this device's connection events arrive through this listener.
        mBleManager.connect(device.getAddress(), new IBleConnectStatusListener() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail() {//连接失败
                Log.e("zdw","---onConnectFail");
                // Acts only for the SN-matched address; setting first again lets a later session's
                // resend handler send commands.
                if(connetcMac!=null&&connetcMac.equals(device.getAddress())){
                    stopScan();
                    sendConnectState(0,true);
                    Log.e("zdw", "---onDisConnected00000001:" +connetcMac);
                    first =true;
                }
            }

            @Override
            public void onConnectSuccess(int status, BleGattProfile profile, String mac) {
                Log.e("zdw","---onConnectSuccess");
                // ThermoModel is reset and then set from this device's service list before
                // indicate reads it, so a value from an earlier device cannot carry over.
                ThermoModel = 0;
                List<BleGattService> list = profile.getServices();
                for (BleGattService gattService : list) {
                    if (gattService.getUUID().toString().equals(Contast.GATT_SERVICE_PRIMARYNEW1)) {
                        ThermoModel = 1;
                        break;
                    }
                }
                // mDevice must be set before indicate, because the write and handler paths use it.
                mDevice = device;
                indicate(device);
            }

            @Override
            public void onDisConnected(String mac) {//断开连接
                Log.e("zdw", "---onDisConnected:" + mac+":"+connetcMac);
                // Disconnects of devices whose SN was never matched are only logged.
                if(connetcMac!=null&&connetcMac.equals(mac)){
                    stopScan();
                    sendConnectState(0,true);
                    Log.e("zdw", "---onDisConnected00000000:" + mac+":"+connetcMac);
                    first =true;
                }
            }
        });
    }
    /**
     * 连接设备后使能 indicate
     */
    private void indicate(final BluetoothDevice mDevice) {
        // Devices with the newer service use the NEW1 characteristics. Their frames go straight to
        // dealData without the getVersion step.
        if(ThermoModel==1){//新型电子体温计
            mBleManager.indicate(mDevice.getAddress(), Contast.GATT_SERVICE_PRIMARYNEW1, Contast.CHARACTERISTIC_READABLENEW1, new IBleIndicateListener() {
                @Override
                public void onIndicateSuccess() {
                    Log.e("zdw", "indicate_success");
                    try {
                        // Pauses this callback thread for 500 ms before writing the first request
                        // command (getSendHex(0)).
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    byte[] datas = ZHexUtil.hexStringToBytes(ZDataUtil.getSendHex(0));
                    write(mDevice.getAddress(), datas);
                }

                @Override
                public void onIndicateFailure(int i) {
                    Log.e("zdw", "indicate_failure，code:" + "--" + i);
                    // When indications cannot be enabled, the scan is cancelled and the link
                    // dropped, so no half-configured connection stays open.
                    mBleManager.cancelScan();
                    mBleManager.disConnectDevice(mDevice.getAddress());
                }
                @Override
                public void onCharacteristicChanged(byte[] datas) {
                    Log.e("zdw", Arrays.toString(ZHexUtil.setStr(ZHexUtil.bytes2HexString(datas, datas.length))));
                    dealData(mDevice, datas);
                }
            });

        }else{
            if(productId == 11282 && mDevice.getName().contains("Bioland-BGM")){
                // Glucose meters are unsubscribed from the same characteristic before it is
                // subscribed again.
                mBleManager.unIndicate(mDevice.getAddress(), Contast.GATT_SERVICE_PRIMARY,Contast.CHARACTERISTIC_READABLE);
            }
            mBleManager.indicate(mDevice.getAddress(), Contast.GATT_SERVICE_PRIMARY, Contast.CHARACTERISTIC_READABLE, new IBleIndicateListener() {
                @Override
                public void onIndicateSuccess() {
                    Log.e("zdw", "indicate_success");
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    byte[] datas = ZHexUtil.hexStringToBytes(ZDataUtil.getSendHex(0));
                    write(mDevice.getAddress(), datas);
                }

                @Override
                public void onIndicateFailure(int i) {
                    Log.e("zdw", "indicate_failure，code:" + "--" + i);
                    mBleManager.cancelScan();
                    mBleManager.disConnectDevice(mDevice.getAddress());
                }
                @Override
                public void onCharacteristicChanged(byte[] datas) {
                    Log.e("zdw", Arrays.toString(ZHexUtil.setStr(ZHexUtil.bytes2HexString(datas, datas.length))));
                    // getVersion runs before dealData so that first is cleared, or an SN request
                    // is sent, before the frame is parsed for readings.
                    getVersion(mDevice, datas);
                    dealData(mDevice, datas);
                }
            });
        }
    }
    /**
     * True until a frame shows that the device answered. The handler resends only while it is
     * true. getVersion on a 0x00 frame and a glucose 0x03 record clear it. Disconnects, a glucose
     * 0x05 frame and a successful write whose third byte is 0 set it again.
     */
    boolean first = true;//是否是一次进行数据传输

    /**
     * The no-argument Handler uses the looper of the thread that builds this manager. A message is
     * acted on only while first is true and getConnectStatus for mDevice returns 2; both message
     * codes send the same getSendHex(0) command.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("zdw",first+";"+msg.what);
            if(first&&mBleManager.getConnectStatus(mDevice.getAddress()) == 2){
                switch (msg.what){
                    case 0:
                        byte[] huadu = ZHexUtil.hexStringToBytes(ZDataUtil.getSendHex(0));
                        write(mDevice.getAddress(), huadu);
                        break;
                    case 1:
                        byte[] wakeup = ZHexUtil.hexStringToBytes(ZDataUtil.getSendHex(0));
                        write(mDevice.getAddress(), wakeup);
                        break;
                }
            }
        }
    };

    /**
     * 解析设备版本
     */
    private void getVersion(BluetoothDevice mDevice,byte[] datas) {
        if (datas == null) return;
        int len = datas.length;
        // Frames start with header 0x55 and carry their command in byte 2. A 0x00 frame of length
        // 15 or 18 carries the SN, which getBleInfo reads. A 0x00 frame of any other length
        // triggers a getSendHex(5) request.
        if (datas[0] != (byte) 0x55) return;
        if (datas.length < 3) return;
        byte command = datas[2];
        if (command == (byte) 0x00) {
          first=false;
          if(len == 15 || len == 18){//新版sn
          }else{
              byte[] version = ZHexUtil.hexStringToBytes(ZDataUtil.getSendHex(5));//旧版sn
              write(mDevice.getAddress(), version);
          }
        }
    }
    /**
     * 解析硬件数据
     */
    private void dealData(BluetoothDevice mDevice, byte[] datas) { //bioland 只会用一个key进行传输
        // The product's reading is parsed first and the SN second, so one frame can give a reading
        // or an SN depending on its command and length.
        Log.e("zdw", bytesToHexString(datas));
        String sn = getBleInfo(datas);
         if(productId == 11257){//体温
             String tempur = showContent(datas);
             if(tempur!=null){
                 Log.e("zdw", "获取到温度:" + tempur );
                 sendConnectState(1, true);
                 if(dataCallback!=null){//温度数据传输
                     dataCallback.onDeviceTemperatureValue(tempur);
                 }
             }
         }else if(productId == 11281){//血压计
             getValueData3(datas,mDevice);
         }else if(productId == 11282){   //血糖
             showBloodSugarContent(datas,mDevice);
         }
        // If identifier matches the SN, the address is kept and the scan cancelled. If it differs,
        // the device is dropped. With no identifier, the device is dropped and its name and SN are
        // reported through scanCallback as a found device.
        if (sn != null) {
            Log.e("zdw", "获取到sn号:"+sn);
            if (identifier != null){
                if(sn.equals(identifier)) {
                    connetcMac = mDevice.getAddress();
                    mBleManager.cancelScan();
                    sendConnectState(1, true);
                }else{
                    mBleManager.disConnectDevice(mDevice.getAddress());
                }
            }else{
                mBleManager.disConnectDevice(mDevice.getAddress());
                if (scanCallback!= null) scanCallback.onDeviceFound(new BleScanDevice(mDevice.getName(), sn));//扫描到设备
            }
        }
    }

    /***
     * 解析血糖数据
     ***/
    private void showBloodSugarContent(byte[] datas,BluetoothDevice mDevice) {
        if (datas == null) return;
        if (datas[0] != (byte) 0x55)    return;
        // For command 0x03, bytes 3 to 7 are the two-digit year, month, day, hour and minute, and
        // bytes 9 and 10 hold the glucose value.
        byte command = datas[2];
        if (command == (byte) 0x03) {//血糖
            byte yearByte = datas[3];
            byte monthByte = datas[4];
            byte dayByte = datas[5];
            byte intHour = datas[6];
            byte intMinute = datas[7];
            // Byte 10 is placed first, so it forms the high-order digits of the hex string parsed
            // in base 16. For example, byte 9 = 0x5A and byte 10 = 0x00 give 90, and 90 / 18.0 =
            // 5.0 is passed to formatTo1.
            byte[] GlucoseByte = {datas[10], datas[9]};
            int value = Integer.valueOf(ZHexUtil.encodeHexStr(GlucoseByte), 16);
            String glucoseOK = StringUtil.formatTo1(value/18.0);
            sendConnectState(1, true);
            if (dataCallback != null) {//回调血糖值
                dataCallback.onDeviceGluValues(glucoseOK);
            }
            String data = String.format("日期：20%s-%s-%s %s:%s，\n血糖值:%smmol/L", String.format("%02d", yearByte), String.format("%02d", monthByte), String.format("%02d", dayByte), String.format("%02d", intHour), String.format("%02d", intMinute),glucoseOK);
            Log.e("zdw", "血糖数据:"+data);
            first= false;
        }else if(command == (byte) 0x05){
            // A 0x05 frame sets first again, so the resend handler keeps asking for data.
            first = true;
        }
    }
    /****
     * 血压计 数据测量结束，真实数据
     ****/
    private void getValueData3(byte[] datas,BluetoothDevice mDevice) {
        if (datas == null)
            return;
        if(datas.length < 3) return;
        // Only command 0x03 frames of exactly 14 bytes produce a reading; other commands and
        // lengths leave the stored values unchanged.
        byte command = datas[2];
        switch (command) {
            case (byte) 0x02:
                int len = datas.length;
                break;
            case (byte) 0xEE:
                len = datas.length;
                break;
            case (byte) 0x03:
                if (datas.length == 14) {
                    try {
                        byte yearByte = datas[3];
                        byte monthByte = datas[4];
                        byte dayByte = datas[5];
                        byte intHour = datas[6];
                        byte intMinute = datas[7];
                        byte dataB = datas[8];
                        // Systolic pressure is bytes 10 (high) and 9 (low), diastolic is byte 11
                        // and pulse is byte 12. For example, 0x00 0x78, 0x50 and 0x48 give 120, 80
                        // and 72.
                        byte[] byte1 = {datas[10], datas[9]};//高压
                        byte[] byte2 = {datas[11]};//低压
                        byte[] byte3 = {datas[12]};// 心跳
                        sendConnectState(1, true);
                        String data = String.format("20%s-%s-%s %s:%s：", String.format("%02d", yearByte), String.format("%02d", monthByte), String.format("%02d", dayByte), String.format("%02d", intHour), String.format("%02d", intMinute));
                        mHighValue = String.valueOf(Integer.valueOf(ZHexUtil.encodeHexStr(byte1), 16));//高压
                        mmLowValue = String.valueOf(Integer.valueOf(ZHexUtil.encodeHexStr(byte2), 16));//低压
                        mHeratValue = String.valueOf(Integer.valueOf(ZHexUtil.encodeHexStr(byte3), 16));//心率
                        if (dataCallback != null) dataCallback.onDeviceBloodpressureValue(mHighValue,mmLowValue,mHeratValue);//血压回调
                        String data1 = data + String.format("收缩压:%s 舒张压:%s 心率:%s", mHighValue, mmLowValue, mHeratValue);
                        Log.e("zdw", "获取到血压计的数据:" + data1);
                    } catch (Exception e) {
                        Log.e("zdw007", e.toString());
                    }
                }
                break;
        }
    }

    /**
     * 获取体温数据
     **/
    private String showContent(byte[] datas) {
        if (datas == null) {
            return null;
        }
        if (datas[0] != (byte) 0x55) return null;//可能是通讯不好，未过滤到头
        // Returns null for a 0x05 frame, which the code marks as having no temperature; dealData
        // then sends no reading.
        byte command = datas[2];
        String data = null;
        if (command == (byte) 0x03) {//体温
            byte yearByte = datas[3];
            byte monthByte = datas[4];
            byte dayByte = datas[5];
            byte intHour = datas[6];
            byte intMinute = datas[7];
            // The value is a 16-bit number in hundredths of a degree with byte 10 high. For
            // example, byte 10 = 0x0E and byte 9 = 0x76 give 3702, and 37.02 goes to
            // formatTo1ROUNDDOWN.
            byte[] byte1 = {datas[10], datas[9]};
            int value = Integer.valueOf(ZHexUtil.encodeHexStr(byte1),16);
            Log.e("zdw", "value --" +value );
            String oneResult = StringUtil.formatTo1ROUNDDOWN(value / 100.0);
            data = String.format("\n日期:%s   温度值:%s℃",ZTimeTool.getCurrentDateTime("yyyy-MM-dd HH:mm:ss"), oneResult);
            return oneResult;
        } else if (command == (byte) 0x05) {//没有温度
            return null;
        }
        return data;
    }
    /**
     * 解析设备sn
     */
    private String getBleInfo(byte[] datas) {
        if (datas == null)
            return null;
        // SN frames are recognised by length, header 0x55 and command 0x00; up to 9 SN bytes start
        // at index 8, before the trailing checksum.
        if (datas.length != 18 && datas.length != 15) return null;
        if (datas[0] != (byte) 0x55) return null;
        byte command = datas[2];
        if (command == (byte) 0x00) {
            // An 18-byte frame copies min(9, 9) = 9 bytes, indexes 8 to 16. A 15-byte frame copies
            // min(9, 6) = 6 bytes, indexes 8 to 13.
            byte[] snSource = new byte[Math.min(9, datas.length - 9)];
            System.arraycopy(datas, 8, snSource, 0, snSource.length);
            String mSnNumber = ZDigitalTransTool.bytetoString(snSource);
            byte checkByte = datas[4];
            String sn = String.format("%s", mSnNumber);
            return sn;
        }
        return null;
    }
    /**
     * 二进制转换为字符串HexString
     */
    public static String bytesToHexString(byte[] src) {
        // Null or empty input returns null. Each byte becomes two lowercase hex digits, padded
        // with a leading zero, so {0x55, 0x0A} gives "550a".
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 十六进制字符串转换为字符串
     *
     * @param hexStr the hex string
     * @return String
     */
    public static String hexStr2Str(String hexStr) {
        // Only uppercase hex digits are found in the lookup string. An odd final character is
        // dropped by the division by 2, and the bytes are decoded with the platform default
        // charset.
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hexString the hex string
     * @return byte[]
     */
    public static byte[] hexStringToBytes(String hexString) {
        // The input is uppercased before lookup, so "0a1F" gives {0x0A, 0x1F}. With an odd length
        // the last character is ignored.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Convert char to byte
     *
     * @param c char
     * @return byte
     */
    public static byte charToByte(char c) {
        // Gives the digit's position in the table, so 'A' is 10. A character outside the table
        // gives -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /***
     * 发送指令
     * @param mac
     * @param datas
     */
    private void write(final String mac, final byte[] datas) {
        // ThermoModel picks the NEW1 write characteristic or the standard one, matching the
        // characteristic chosen in indicate.
        if(ThermoModel ==1){
            mBleManager.write(mac, Contast.GATT_SERVICE_PRIMARYNEW1, Contast.CHARACTERISTIC_WRITEABLENEW1, datas, new IBleWriteListener() {
                @Override
                public void onWriteSuccess() {
                    Log.e("zdw", "write_data_ok:" + Arrays.toString(datas));
                }

                @Override
                public void onWriteFailure(int i) {
                    Log.e("zdw", "write_data_error" + Arrays.toString(datas));
                }
            });
        }else{
            mBleManager.write(mac, Contast.GATT_SERVICE_PRIMARY, Contast.CHARACTERISTIC_WRITEABLE, datas, new IBleWriteListener() {
                @Override
                public void onWriteSuccess() {
                    Log.e("zdw", "write_data_ok:" + Arrays.toString(datas));
                    //血糖仪 3 秒后重发指令
                    if(productId == 11282 && mDevice.getName().contains("Bioland-BGM")){
                        // For a glucose meter, a successful write whose byte 2 is 0 sets first,
                        // and each success posts message 0 after 3 s. The handler's write then
                        // succeeds and posts again, so the request repeats every 3 s until first
                        // is cleared or the connect status stops being 2.
                        if(datas[2]==0){
                            first= true;
                        }
                        handler.sendEmptyMessageDelayed(0, 3000);
                    }
                }

                @Override
                public void onWriteFailure(int i) {
                    Log.e("zdw", "write_data_error" + Arrays.toString(datas));
                }
            });
        }
    }
    @Override
    public void onBleOpen() {
        // Called once openBluetooth has turned Bluetooth on, so scanning starts without another
        // call.
        bleScan();
    }
    @Override
    public void onBleClose() {
        // Losing Bluetooth is reported as code 3, so state becomes CONNECT_FAILURE.
        sendConnectState(3,true);
    }

    @Override
    public void onPermissionsSuccess() {
        // Once permissions are granted the BLE manager is set up again, which may ask to turn
        // Bluetooth on.
        initScan();
    }

    @Override
    public void onPermissionsFail() {

    }
}
