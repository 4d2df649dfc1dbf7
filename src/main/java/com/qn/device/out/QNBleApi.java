/*
 * Exposes the scale SDK through one lazily created instance. The initSdk variants unpack and parse
 * a configuration file, check the app id and package name against it and set the static sdkReady
 * flag, optionally refreshing the file from a remote request cached for half an hour. Listener
 * setters register local broadcast receivers; connect methods validate input, push currentDevice
 * and currentUser into those receivers, fill a BleScale and BleUser and start the service matching
 * the device type. Results reach a QNResultCallback as a CheckStatus code and message, often via
 * the static checkStatus field that each call overwrites.
 */
package com.qn.device.out;

import sdk.internal.core.manager.ConfigManager;
import sdk.internal.core.manager.UnitConverter;
import sdk.internal.core.receiver.BluetoothStateReceiver;
import sdk.internal.core.receiver.ConnectionStateReceiver;
import sdk.internal.core.receiver.DeviceDiscoveryReceiver;
import sdk.internal.core.util.AlgorithmMatcher;
import sdk.internal.core.util.ApiAsyncTask;
import sdk.internal.core.util.CoordinateUtils;
import sdk.internal.core.util.DateUtils;
import sdk.internal.core.util.FileDataParser;
import sdk.internal.core.util.LocalFileStore;
import sdk.internal.core.util.RemoteFileClient;
import sdk.internal.core.util.ScaleModelResolver;
import sdk.internal.core.util.ScanResultChecker;
import sdk.internal.core.util.TimeCache;
import sdk.internal.core.util.UnitFormatter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qingniu.heightscale.ble.HeightScaleBleService;
import com.qingniu.qnble.scanner.BleScanService;
import com.qingniu.qnble.scanner.ScanConfig;
import com.qingniu.qnble.scanner.ScanConfigManager;
import com.qingniu.qnble.scanner.ScanRecord;
import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.BleUtils;
import com.qingniu.qnble.utils.QNExternalLogListener;
import com.qingniu.qnble.utils.QNExternalLogManager;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ScaleConfigManager;
import com.qingniu.scale.config.WspUserDeleteConfig;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qingniu.scale.measure.ble.ScaleBleService;
import com.qingniu.scale.measure.ble.ScaleFoodietManager;
import com.qingniu.scale.measure.ble.va.ScaleVAManagerService;
import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qingniu.scale.measure.broadcast.ScaleBroadcastService;
import com.qingniu.scale.model.BleScale;
import com.qingniu.scale.model.BleScaleConfig;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.VaCustomConfig;
import com.qingniu.scale.model.WSPWiFIInfo;
import com.qingniu.scale.model.WspOTAInfo;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qingniu.scale.wsp.ble.ScaleNewWspService;
import com.qingniu.scale.wsp.ble.ScaleWspBleService;
import com.qingniu.scale.wsp.model.send.VisitUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.yl.pack.YLPacker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QNBleApi implements QNUnit {
    private static final String TAG = "QNBleApi-qnsdkX-2.7.12";

    /**
     * Application context taken in the constructor; receiver registration, service starts and file
     * access use it, so the singleton keeps no Activity alive.
     */
    private Context appContext;
    /**
     * Callback of a pending file-based initSdk. InitFileTask reads it in its background step and
     * clears it afterwards, so start no new initSdk until the previous result has arrived, or the
     * older task's cleanup can clear the newer callback.
     */
    private QNResultCallback resultCallback;

    /**
     * Scan id handed to BleScanService.startScan by startBleDeviceDiscovery.
     */
    public static final String SCAN_ID = "qn-sdk-scan";

    /**
     * App id given to initSdk; decodeFileData compares it with the file's app id ignoring case,
     * and registerWiFiBleDevice sends it with each registration request.
     */
    private String appId;
    /**
     * Package names split from the config file's comma-separated list. checkPackageName accepts
     * any package while this is empty and otherwise needs an exact match with one entry.
     */
    private List<String> packageNames = new ArrayList<>();
    /**
     * Static readiness flag. checkPackageName clears it and onPackageVerified sets it only when
     * the check passes; the discovery, connect, disconnect and build methods refuse to run while
     * it is false.
     */
    static boolean sdkReady;
    /**
     * Last status, shared across calls. Many methods write it before reporting, while
     * stopBleDeviceDiscovery and the not-ready path of setNotificationInfo report whatever value
     * an earlier call left behind.
     */
    static CheckStatus checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;

    /**
     * Title and detail stored by setNotificationInfo once the SDK is ready.
     */
    private String notificationTitle = "";
    private String notificationContent = "";

    //发现设备
    private QNBleDeviceDiscoveryListener discoveryListener;
    /**
     * Created together with the discovery listener. startBleDeviceDiscovery requires both this and
     * discoveryListener, so clearing the listener with null disables scanning until a new listener
     * is set.
     */
    private DeviceDiscoveryReceiver discoveryReceiver;

    //连接状态，数据接收
    private WSPWiFIInfo wifiInfo;
    /**
     * Macs handed to RegisterDeviceTask; registerWiFiBleDevice answers OK without any request when
     * the mac is already in this list.
     */
    private List<String> registeredMacs = new ArrayList<>();

    /**
     * Recreated by registerReceivers after initSdk. It also carries the WiFi config that
     * connectDeviceSetWiFi stores and connectDevice reads for device type 140;
     * connectDeviceSetWiFi uses it directly, so initSdk has to run before that call.
     */
    private ConnectionStateReceiver connectionReceiver;
    /**
     * Device recorded by the connect methods and buildProtocolHandler once their early checks
     * pass. disconnectByMac clears it 200 ms after stopping, and stopBleDeviceDiscovery,
     * deleteScaleUsers, switchUserScaleUser and setFatMeasurementSwitch branch on it.
     */
    private QNBleDevice currentDevice;
    /**
     * Kitchen scale set by connectBleKitchenDevice; disconnectByMac checks it before currentDevice
     * and clears it when stopping the kitchen connection.
     */
    private QNBleKitchenDevice kitchenDevice;
    /**
     * User recorded together with currentDevice; setFatMeasurementSwitch and
     * updateUserScaleIdentifyWeight refuse to act while it is null.
     */
    private QNUser currentUser;
    /**
     * The data and scale-event receivers are replaced together by setDataListener; the connect
     * methods and buildProtocolHandler report ERROR_MISS_DATA_LISTENER when either one is null.
     */
    private DataEventReceiver dataEventReceiver;
    private ScaleEventReceiver scaleEventReceiver;
    private KitchenEventReceiver kitchenEventReceiver;
    /**
     * OTA receiver; connectWspDevice and connectUserScaleDevice require it only when their config
     * carries an OTA config.
     */
    private OtaEventReceiver otaEventReceiver;
    /**
     * Registered with the application context, not LocalBroadcastManager, since the system sends
     * ACTION_STATE_CHANGED as a global broadcast. registerReceivers and setBleStateListener share
     * this one field.
     */
    private BluetoothStateReceiver bluetoothStateReceiver;

    /**
     * Keeps, per app id, the time of the last accepted remote config response; requestFirstData
     * skips the request within half an hour of it.
     */
    private TimeCache timeCache;
    /**
     * Runs the delayed disconnect completion and is handed to DeviceDiscoveryReceiver.
     */
    private SafeHandler handler;

    /**
     * Runs once, through InstanceHolder. Besides creating the handler and time cache, it installs
     * a default QNConfig in ConfigManager, so a config is present from the first getInstance call
     * on.
     */
    private QNBleApi(Context context) {
        appContext = context.getApplicationContext();
        handler = new SafeHandler(context.getApplicationContext());
        timeCache = TimeCache.getInstance(context.getApplicationContext());
        ConfigManager.getInstance().setConfig(new QNConfig());
    }

    /**
     * 注册广播接收器
     */
    private void registerReceivers() {
        // 注册连接状态广播
        if (connectionReceiver != null) {
            // Drops the receiver from an earlier initSdk so repeated initialisation leaves a
            // single registration. A listener, device or WiFi config set on the old receiver is
            // not carried over, so setBleConnectionChangeListener must be called again after a
            // re-init.
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(connectionReceiver);
        }
        // The new receiver gets connection state, error, service discovery, start of interaction,
        // ready and connect timeout actions through LocalBroadcastManager.
        connectionReceiver = new ConnectionStateReceiver();
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        connectionFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        connectionFilter.addAction("com.qingniu.ble.BROADCAST_SERVICES_DISCOVERED");
        connectionFilter.addAction("com.qingniu.ble.BROADCAST_ON_START_INTERACTING");
        connectionFilter.addAction("com.qingniu.ble.DEVICE_READY");
        connectionFilter.addAction("com.qingniu.ble.BROADCAST_CONNECT_OUTTIME");
        LocalBroadcastManager.getInstance(appContext)
                .registerReceiver(connectionReceiver, connectionFilter);

        // 注册手机蓝牙状态
        // A receiver already registered by setBleStateListener is kept, so its listener stays.
        if (bluetoothStateReceiver != null) {
            return;
        }
        bluetoothStateReceiver = new BluetoothStateReceiver();
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered without a listener; setBleStateListener supplies one. Because the early
        // return above keeps an existing receiver, a listener attached before initSdk survives
        // initialisation.
        appContext.registerReceiver(bluetoothStateReceiver, stateFilter);
    }

    /**
     * 发送增强广播
     *
     * @param config
     */
    private void sendEnhancedBroadcast(QNConfig config) {
        // Does nothing below Android 5.0 (API 21), where the BLE advertising API is absent.
        // Otherwise it advertises the configured unit converted by UnitTransform.bleToBroadcast;
        // both status callbacks are empty, so the outcome of starting is not passed on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        QNLogUtils.logAndWrite(TAG, "发送增强广播");
        QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
            @Override
            public void onStartSuccess() {

            }

            @Override
            public void onStartFailure() {

            }
        }).advertise(appContext, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(config.getUnit()));
    }

    /**
     * 检查包名
     *
     * @param appId
     */
    private void checkPackageName(String appId) {
        // Clears sdkReady first, so a failing check never leaves an earlier true in place; only
        // onPackageVerified sets it again. The app id must equal ScaleModelResolver.sdkAppId
        // exactly, case included. An empty packageNames then accepts any package; otherwise the
        // running package must equal one entry: with entries a.b and c.d, package c.d gives OK and
        // e.f gives ERROR_PACKAGE_NAME.
        sdkReady = false;
        CheckStatus status;
        if (appId == null || !appId.equals(ScaleModelResolver.sdkAppId)) {
            status = CheckStatus.ERROR_INVALIDATE_APP_ID;
        } else {
            if (packageNames.isEmpty()) {
                status = CheckStatus.OK;
            } else {
                String currentPackageName = appContext.getPackageName();
                boolean match = false;
                for (String packageName : packageNames) {
                    if (packageName.equals(currentPackageName)) {
                        match = true;
                        break;
                    }
                }
                if (match) {
                    status = CheckStatus.OK;
                } else {
                    status = CheckStatus.ERROR_PACKAGE_NAME;
                }
            }
        }
        checkStatus = status;
    }

    /**
     * 断开对应mac的设备连接
     *
     * @param mac
     * @param callback
     */
    private void disconnectByMac(String mac, final QNResultCallback callback) {
        // An active kitchen connection takes precedence when no body scale is current or the mac
        // is the kitchen scale's. It is then stopped and cleared, and the current-device checks
        // below are skipped; a current body scale is kept.
        if (kitchenDevice != null && (currentDevice == null || mac.equals(kitchenDevice.getMac()))) {
            // 断开连接
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--断开蓝牙厨房秤的连接");
            // Stops the kitchen manager and forgets the kitchen device. If a body scale is also
            // current, the callback fires at once below and that device stays current; otherwise
            // control falls through to the delayed completion at the end.
            ScaleFoodietManager.getInstance(appContext).stopConnect();
            kitchenDevice = null;
            if (currentDevice != null) {
                // The body scale stays connected, so it stays current.
                checkStatus = CheckStatus.OK;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                return;
            }
        } else {
            // Reached when no kitchen connection is active, or when a body scale is current and
            // the mac is not the kitchen scale's. With no current device there is nothing to stop
            // and the call reports OK immediately.
            if (currentDevice == null) {
                QNLogUtils.logAndWrite(TAG, "disconnectDevice--还没有设置连接设备就调用断开连接");
                checkStatus = CheckStatus.OK;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                return;
            } else if (!mac.equals(currentDevice.getMac())) {
                checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                QNLogUtils.logAndWrite(TAG, "disconnectDevice--设置断开的设备不是当前连接的设备");
                return;
            }
            // 断开连接
            if (currentDevice.getDeviceType() == 120 && !currentDevice.getOneToOne()) {
                ScaleBroadcastService.stop(appContext);
            } else if (currentDevice.getDeviceType() == 140) {
                if (currentDevice.isVaScale()) {
                    ScaleVAManagerService.getInstance(appContext).stopConnect();
                } else {
                    ScaleWspBleService.stop(appContext);
                }
            } else if (currentDevice.getDeviceType() == 160) {
                HeightScaleBleService.stop(appContext);
            } else {
                ScaleBleService.stop(appContext);
                ScaleBroadcastService.stop(appContext);
                ScaleFoodietManager.getInstance(appContext).stopConnect();
            }
        }
        QNLogUtils.logAndWrite(TAG, "disconnectDevice方法调用");
        // Completion runs 200 ms later on the handler's thread. It sets currentDevice to null
        // whatever it holds by then and sets checkStatus to OK, so a caller should wait for this
        // callback before connecting again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentDevice = null;
                checkStatus = CheckStatus.OK;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            }
        }, 200);
    }

    /**
     * 解析秤模块配置文件信息
     *
     * @param fileData
     * @param justWrite
     * @param callback
     */
    private void decodeFileData(String fileData, boolean justWrite, final QNResultCallback callback) {
        // Unpacks the stored text with YLPacker and parses it; a null parse ends with
        // ERROR_INIT_FILE through the shared callback call at the end of this method.
        String s = YLPacker.unpack(fileData);
        QNLogUtils.companyLog(TAG, "decodeFileData：" + s);
        FileData data = FileDataParser.parse(s);
        if (data == null) {
            checkStatus = CheckStatus.ERROR_INIT_FILE;
            QNLogUtils.logAndWrite(TAG, "decodeFileData--解析出来的数据异常：" + s);
        } else {
            QNLogUtils.companyLog(TAG, "decodeFileData--fileData：" + data);
            // With justWrite set (a file re-read after a remote request), a file older than
            // ScaleModelResolver.minUpdateTime or issued for another sdkAppId is not applied;
            // verification then runs against whatever configuration is already in effect.
            if (justWrite && (ScaleModelResolver.minUpdateTime > data.getUpdateTimeStamp()
                    || !ScaleModelResolver.sdkAppId.equals(data.getAppId()))) {
                onPackageVerified(callback);
                return;
            }
            // This comparison ignores case, while checkPackageName compares the app id with
            // sdkAppId exactly; both must pass before the SDK is marked ready.
            if (!appId.equalsIgnoreCase(data.getAppId())) {
                checkStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            } else if (TextUtils.isEmpty(data.getPackageNameArray())
                    || data.getPackageNameArray().contains(appContext.getPackageName())) {
                // Here the raw list text only has to contain the package name; checkPackageName
                // later needs an exact match among the split entries, so the text
                // com.x.app,com.y.app becomes the two entries com.x.app and com.y.app.
                ScaleModelResolver.apply(data);
                // A remote check follows only for server type 0 on a caller-supplied file. Files
                // read with justWrite never start another request, which keeps requestFirstData
                // from calling itself again through this method.
                boolean onlineCheck = data.getServerType() == 0 && !justWrite;
                packageNames.clear();
                if (!TextUtils.isEmpty(data.getPackageNameArray())) {
                    packageNames.addAll(Arrays.asList(data.getPackageNameArray().split(",")));
                }
                if (onlineCheck) {
                    QNLogUtils.log("decodeFileData--联网检查配置文件合法性");
                    // The callback receives a result here and can receive a second one when
                    // requestFirstData finishes, so callers on this path may see two results.
                    onPackageVerified(callback);
                    requestFirstData(appId, callback);
                } else {
                    onPackageVerified(callback);
                    QNLogUtils.log("decodeFileData--离线检查配置文件合法性");
                }
                return;
            } else {
                checkStatus = CheckStatus.ERROR_PACKAGE_NAME;
            }
        }
        // Reached only on failure: a null parse, an app id mismatch, or list text that does not
        // contain the running package name.
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
    }

    /**
     * 检查蓝牙生效条件
     */
    private boolean checkBluetooth(QNResultCallback callback) {
        // Checks stop at the first failure, which sets checkStatus and is reported through the
        // callback: BLE support, then adapter enabled, then location permission. Callers only need
        // to return when this gives false.
        if (!BleUtils.isSupportBLE(appContext)) {
            checkStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;//不支持BLE
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "checkBle--不支持蓝牙BLE");
            return false;
        }
        if (!BleUtils.isEnable(appContext)) {
            checkStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED; //未开启蓝牙
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "checkBle--没有开启蓝牙");
            return false;
        }

        QNConfig config = ConfigManager.getInstance().getConfig();
        boolean isNotCheckGPspermission = config != null && config.isNotCheckGPS();
        // Location is checked only when not in Android 12 mode and the config does not disable the
        // GPS check; the ternary equals !android12 && !isNotCheckGPS. Location services being
        // switched off is only logged and does not fail the check.
        if (BleUtils.isRunOnAndroid12Mode(appContext) ? false : !isNotCheckGPspermission) {
            if (!BleUtils.hasLocationPermission(appContext)) {
                checkStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                QNLogUtils.logAndWrite(TAG, "checkBle--没有定位权限");
                return false;
            }
            if (!BleUtils.isLocationOpen(appContext)) {
                QNLogUtils.logAndWrite(TAG, "checkBle--没有开启定位功能，可能导致扫描不到设备");
            }
        }
        return true;
    }

    /**
     * The first call creates the instance from the given context's application context; later
     * calls reuse it and ignore their context.
     */
    public static QNBleApi getInstance(Context context) {
        InstanceHolder.init(context.getApplicationContext());
        return InstanceHolder.instance;
    }

    /**
     * Holds the single instance; init creates it only while none exists yet.
     */
    private static class InstanceHolder {
        private static QNBleApi instance;

        private static void init(Context context) {
            if (instance == null) {
                instance = new QNBleApi(context);
            }
        }
    }

    /**
     * 注册接收数据监听
     */
    private void registerDataReceivers() {
        // Registers whatever dataEventReceiver currently holds, so setDataListener assigns the new
        // receiver before calling this; unregistering the previous receiver is left to
        // setDataListener.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_STORE_DATA");
        intentFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_BATTERY_DATA");
        intentFilter.addAction("com.qingniu.heightscale.ACTION_MEASURE_HEIGHT_FAIL");
        LocalBroadcastManager.getInstance(appContext)
                .registerReceiver(dataEventReceiver, intentFilter);
    }

    /**
     * 包名校验
     */
    private void onPackageVerified(QNResultCallback callback) {
        // Runs the package check and, when it passes, installs a default ScanConfig before setting
        // sdkReady. A null callback is accepted here, unlike the public entry points that return
        // early on a null callback.
        checkPackageName(appId);
        if (checkStatus.equals(CheckStatus.OK)) {
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            sdkReady = true;
            if (callback != null) {
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            }
            QNLogUtils.log(TAG, "包名校验成功");
        } else {
            sdkReady = false;
            if (callback != null) {
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            }
            QNLogUtils.log(TAG, "包名校验失败：" + checkStatus.getMsg());
        }
    }

    /**
     * 请求配置文件信息
     *
     * @param appId
     * @param callback
     */
    private void requestFirstData(String appId, final QNResultCallback callback) {
        // Within half an hour of the last accepted response (1800 × 1000 = 1,800,000 ms) the local
        // file is reused: a query made 10 minutes earlier gives a gap of 600,000 ms, so no request
        // is sent. Otherwise the response is fetched and unpacked and its code read: 50000 ends
        // with ERROR_INVALIDATE_APP_ID, while 20001 is thrown into the fallback below.
        long lastQueryTime = timeCache.getTime(appId, 0L);
        long timeGap = System.currentTimeMillis() - lastQueryTime;
        if (timeGap < 1800 * 1000) {//半小时内直接使用缓存数据
            initWithFileData(LocalFileStore.getPath(appContext), true, callback);
            return;
        }
        try {
            String response = RemoteFileClient.request(appId);
            String s = YLPacker.unpack(response);
            QNLogUtils.logAndWrite(TAG, "请求结果:", s);
            JSONObject jsonObject = new JSONObject(s);
            String code = jsonObject.getString("code");
            if (code.equalsIgnoreCase("50000")) {
                checkStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                return;
            } else if (code.equalsIgnoreCase("20001")) {
                QNLogUtils.logAndWrite(TAG, "请求服务器数据时，服务器提示频繁");
                throw new Exception("请求服务器数据时，服务器提示频繁");
            }
            // 记录获取服务器信息的时间便于缓存
            timeCache.putTime(appId, System.currentTimeMillis());
            // 写文件 - 写到本地
            if (!LocalFileStore.write(appContext, response)) {
                QNLogUtils.logAndWrite(TAG, "写文件到本地时出错");
                throw new Exception("写文件到本地时出错");
            } else {
                // Re-reads the written file with justWrite true, so decodeFileData applies it
                // without sending another request.
                initWithFileData(LocalFileStore.getPath(appContext), true, callback);
            }
        } catch (Exception error) {
            // Fallback for any failure, including the thrown codes. With no local file, the data
            // already applied from the caller's file is verified; otherwise the stored file is
            // read again as a justWrite file.
            error.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "请求异常" + error.getLocalizedMessage());
            if (!LocalFileStore.hasLocalFile(appContext)) { // 本地无可用配置文件
                QNLogUtils.log(TAG, "在线模式，请求设备信息没有成功过；initSdk--" + error.toString());
                onPackageVerified(callback);
            } else {
                initWithFileData(LocalFileStore.getPath(appContext), true, callback);
            }
        }
    }

    /**
     * 指定路径加载数据
     *
     * @param firstDataFilePath
     * @param justWrite
     * @param callback
     */
    private void initWithFileData(String firstDataFilePath, boolean justWrite, QNResultCallback callback) {
        // Reads a config file by path. A missing file, null content or empty content ends with
        // ERROR_FIRST_DATA_FILE_URI.
        String fileData = null;
        if (!LocalFileStore.exists(appContext, firstDataFilePath)) {
            QNLogUtils.error(TAG, "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
        } else {
            fileData = LocalFileStore.read(appContext, firstDataFilePath);
            // The regex \n removes line feeds anywhere in the text, while trim removes other
            // whitespace such as carriage returns only at the ends.
            fileData = fileData.replaceAll("\\n", "").trim();
            QNLogUtils.log(TAG, "initSdk--初始化文件读取数据:" + fileData + "；isLocal：" + justWrite);
            if (fileData == null) {
                QNLogUtils.error(TAG, "initSdk--初始化文件地址错误");
            } else if (!fileData.isEmpty()) {
                decodeFileData(fileData, justWrite, callback);
                return;
            } else {
                QNLogUtils.error(TAG, "initSdk--初始化文件读取数据异常,数据为空");
            }
        }
        checkStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
    }

    /**
     * 注册接收秤事件广播
     */
    private void registerScaleReceiver() {
        // Needs scaleEventReceiver assigned first, as setDataListener does. The filter covers user
        // register, delete and visit results in plain and VA forms, serial number, user sync
        // completion, location, reset, identify-weight and user-config results, plus connection
        // state.
        IntentFilter scaleFilter = new IntentFilter();
        scaleFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_SN");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_REGISTER_DATA");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_DELETE_DATA");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_VA_USER_VISIT_DATA");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_BOW_SN");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_GET_WSP_RESET_RESULT");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");
        scaleFilter.addAction("com.qingniu.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(scaleEventReceiver,
                scaleFilter);
    }

    /**
     * 停止增强广播
     */
    private void stopEnhancedBroadcast() {
        // Stops advertising started by sendEnhancedBroadcast, with the same API 21 guard and empty
        // status callbacks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
            @Override
            public void onStartSuccess() {

            }

            @Override
            public void onStartFailure() {

            }
        }).stop(appContext);
    }

    /**
     * 初始化操作，异步线程解析配置文件数据
     *
     * @param appId
     * @param firstDataFilePath
     * @param callback
     */
    public void initSdk(String appId, String firstDataFilePath, QNResultCallback callback) {
        // A null callback is only logged; app id, path and BLE support failures are then reported
        // through the callback. The file is parsed in InitFileTask's background step, which
        // delivers the result; receivers are registered right after starting the task, before that
        // result arrives and whatever it turns out to be.
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--appId为null");
            checkStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (firstDataFilePath == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--firstDataFile为null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(appContext)) {
            checkStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;//不支持BLE
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        try {
            this.resultCallback = callback;
            // The path travels as the task's single argument; the callback is read from
            // resultCallback inside the task.
            new InitFileTask(this).execute(new String[]{firstDataFilePath});
        } catch (Exception error) {
            error.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "读取文件数据异常：" + error.toString());
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        }
        registerReceivers();
    }

    /**
     * 初始化操作，直接解析传入的配置文件内容
     *
     * @param appId
     * @param fileContent
     * @param isContent
     * @param callback
     */
    public void initSdk(String appId, String fileContent, boolean isContent, QNResultCallback callback) {
        // Parses the given text at once and never sends a remote request. It repeats
        // decodeFileData's app id and package text checks but does not rebuild packageNames, so
        // checkPackageName uses whatever list an earlier file left, which on first use is empty
        // and accepts any package.
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--appId为null");
            checkStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (TextUtils.isEmpty(fileContent)) {
            QNLogUtils.error(TAG, "initSdk--fileContent为null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(appContext)) {
            checkStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;//不支持BLE
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        this.resultCallback = callback;
        // Line feeds are removed and the text trimmed before unpacking, in the same way
        // initWithFileData treats file contents.
        String s = YLPacker.unpack(fileContent.replaceAll("\\n", "").trim());
        QNLogUtils.log(TAG, "decodeFileData：" + s);
        FileData data = FileDataParser.parse(s);
        if (data == null) {
            QNLogUtils.logAndWrite(TAG, "decodeFileData--解析出来的数据异常：" + s);
            checkStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        // The parsed app id is compared ignoring case; onPackageVerified later still needs the
        // exact sdkAppId match.
        if (!this.appId.equalsIgnoreCase(data.getAppId())) {
            checkStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            QNLogUtils.logAndWrite(TAG, "decodeFileData--APPID异常：" + data.getAppId());
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (!TextUtils.isEmpty(data.getPackageNameArray())
                && !data.getPackageNameArray().contains(appContext.getPackageName())) {
            checkStatus = CheckStatus.ERROR_PACKAGE_NAME;
            QNLogUtils.logAndWrite(TAG, "decodeFileData--包名异常：");
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        // The parsed data is applied before verification, so checkPackageName sees the state this
        // file sets; receivers are registered whatever that verification reports.
        ScaleModelResolver.apply(data);
        onPackageVerified(callback);
        registerReceivers();
    }

    /**
     * 初始化操作，异步线程解析配置文件数据
     *
     * @param appId
     * @param fileUri
     * @param callback
     */
    public void initSdk(String appId, URI fileUri, QNResultCallback callback) {
        // Same flow as the path variant, after turning the URI into an absolute file path.
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--appId为null");
            checkStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (fileUri == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--uri为null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(appContext)) {
            checkStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;//不支持BLE
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.error(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        try {
            // File(URI) throws IllegalArgumentException for a URI that is not an absolute
            // hierarchical file URI, for example one with another scheme; the catch turns that
            // into ERROR_ILLEGAL_ARGUMENT.
            File file = new File(fileUri);
            String firstDataFilePath = file.getAbsolutePath();
            this.resultCallback = callback;
            new InitFileTask(this).execute(new String[]{firstDataFilePath});
        } catch (Exception error) {
            error.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "uri异常：" + error.toString());
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        }
        registerReceivers();
    }

    /**
     * Does nothing at all on a phone without BLE. A null listener unregisters and clears both the
     * data and the scale-event receiver, so later connects fail with ERROR_MISS_DATA_LISTENER. A
     * listener replaces both receivers, seeding them with the current device and user; call this
     * before connecting, because the connect methods require both receivers.
     */
    public void setDataListener(QNScaleDataListener listener) {
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite(TAG, "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            QNLogUtils.logAndWrite(TAG, "setDataListener--listener==null");
            if (dataEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataEventReceiver);
                dataEventReceiver = null;
            }
            if (scaleEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext)
                        .unregisterReceiver(scaleEventReceiver);
                scaleEventReceiver = null;
            }
            return;
        }
        QNLogUtils.log(TAG, "setDataListener--设置蓝牙数据监听");
        if (dataEventReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(dataEventReceiver);
        }
        // Each replacement captures currentDevice and currentUser as they are now; the connect
        // methods update them again through setDevice and setUser.
        dataEventReceiver = new DataEventReceiver(currentDevice, currentUser, listener);
        registerDataReceivers();
        QNLogUtils.log(TAG, "setDataListener--设置秤事件监听");
        if (scaleEventReceiver != null) {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(scaleEventReceiver);
        }
        scaleEventReceiver = new ScaleEventReceiver(currentDevice, currentUser, listener);
        registerScaleReceiver();
    }

    /**
     * 厨房设备的数据监听
     *
     * @param listener
     */
    public void setKitchenDataListener(QNBleKitchenDataListener listener) {
        // Needed before connectBleKitchenDevice, which reports ERROR_MISS_DATA_LISTENER while this
        // receiver is null. A null listener unregisters and clears it.
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite(TAG, "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            QNLogUtils.logAndWrite(TAG, "setKitchenDataListener--listener==null");
            if (kitchenEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(kitchenEventReceiver);
                kitchenEventReceiver = null;
            }
            return;
        }
        QNLogUtils.log(TAG, "setKitchenDataListener--设置蓝牙数据监听");
        // The new receiver listens for food-scale data, connection state and errors.
        kitchenEventReceiver = new KitchenEventReceiver(listener);
        IntentFilter intentFilter = new IntentFilter("com.qingniu.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_CONNECTION_STATE");
        intentFilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(kitchenEventReceiver, intentFilter);
    }

    /**
     * 注册蓝牙OTA数据监听器
     *
     * @param listener
     */
    public void setQNBleOTAListener(QNBleOTAListener listener) {
        // A null listener unregisters and clears the OTA receiver; otherwise a new receiver is
        // registered for OTA start, upgrading, completed, failed and progress actions plus errors.
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite(TAG, "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (listener == null) {
            QNLogUtils.logAndWrite(TAG, "setQNBleOTAListener--listener==null");
            if (otaEventReceiver != null) {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(otaEventReceiver);
                otaEventReceiver = null;
            }
            return;
        }
        QNLogUtils.log(TAG, "setQNBleOTAListener--设置蓝牙数据监听");
        otaEventReceiver = new OtaEventReceiver(listener);
        IntentFilter mfilter = new IntentFilter("action_ota_start");
        mfilter.addAction("action_ota_upgrading");
        mfilter.addAction("action_ota_completed");
        mfilter.addAction("action_ota_failed");
        mfilter.addAction("action_ota_progress");
        mfilter.addAction("com.qingniu.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(otaEventReceiver, mfilter);
    }

    /**
     * 配置log输出方式
     *
     * @param listener
     */
    public void setLogListener(final QNLogListener listener) {
        // Installs a wrapper that forwards each external log line; with a null listener the
        // wrapper is still installed and drops the lines. maxFileSave reports 1.
        QNExternalLogManager.getInstance().setQnExternalLogListener(new QNExternalLogListener() {
            @Override
            public int maxFileSave() {
                return 1;
            }

            @Override
            public void onExternalLog(String log) {
                if (listener != null) {
                    listener.onLog(log);
                }
            }
        });
    }

    /**
     * 取得配置信息
     */
    public QNConfig getConfig() {
        // Returns the ConfigManager config, or a fresh QNConfig when none is set; that fresh
        // object is not stored, so changes made to it are not seen by later calls.
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config == null) {
            config = new QNConfig();
        }
        return config;
    }

    /**
     * Returns the ordinal of a QNBLEState, so callers depend on the order of that enum. Support is
     * checked first, then permission, then adapter state; an exception while reading the adapter
     * yields Unknown.
     */
    public int getCurSystemBleState() {
        QNBLEState state;
        if (!BleUtils.isSupportBLE(appContext)) {
            // 不支持蓝牙
            state = QNBLEState.Unsupported;
        } else if (!BleUtils.hasBlePermission(appContext)) {
            // 没有蓝牙权限
            state = QNBLEState.Unauthiorized;
        } else {
            try {
                // 蓝牙开启了
                if (BleUtils.getBluetoothAdapter(appContext).isEnabled()) {
                    return QNBLEState.PoweredOn.ordinal();
                }
                // 蓝牙关闭了
                return QNBLEState.PoweredOff.ordinal();
            } catch (Exception e) {
            }
            //处于未知
            state = QNBLEState.Unknown;
        }
        return state.ordinal();
    }

    /**
     * A null callback returns silently. Readiness, then both the discovery listener and receiver,
     * then the Bluetooth checks must pass; on success the enhanced broadcast is sent if
     * configured, the scan starts and OK is reported, which means scanning was requested rather
     * than that devices were found.
     */
    public void startBleDeviceDiscovery(QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery--callback为null");
            return;
        }
        if (!sdkReady) {
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery还未初始化就调用了此方法");
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (discoveryListener == null || discoveryReceiver == null) {
            checkStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }
        //权限检查
        if (!checkBluetooth(callback)) {
            QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }
        QNConfig config = ConfigManager.getInstance().getConfig();
        boolean isNotCheckGPspermission = false;
        if (config != null) {
            isNotCheckGPspermission = config.isNotCheckGPS();
            if (config.isEnhanceBleBroadcast()) {
                sendEnhancedBroadcast(config);
            }
        }
        // Android 12 mode always selects the no-GPS scan, even when the config asks for the GPS
        // check; with neither condition set, the plain startScan overload runs.
        if (BleUtils.isRunOnAndroid12Mode(appContext)) {
            isNotCheckGPspermission = true;
        }
        if (isNotCheckGPspermission) {
            BleScanService.startScan(appContext, SCAN_ID, isNotCheckGPspermission);
        } else {
            BleScanService.startScan(appContext, SCAN_ID);
        }
        QNLogUtils.log(TAG, "startBleDeviceDiscovery--开始蓝牙扫描");
        checkStatus = CheckStatus.OK;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
    }

    /**
     * Stops the enhanced broadcast if configured. While a device is current the scan receiver is
     * left running: for types 124, 121, 120 and 123 with a listener set, the listener gets
     * onStopScan and the callback gets the current checkStatus; for other types, or without a
     * listener, the method returns with no callback. Without a current device the receiver is
     * stopped and the unchanged checkStatus is reported.
     */
    public void stopBleDeviceDiscovery(QNResultCallback callback) {
        QNConfig config = ConfigManager.getInstance().getConfig();
        if (config != null && config.isEnhanceBleBroadcast()) {
            stopEnhancedBroadcast();
        }
        if (currentDevice != null) {
            if (discoveryListener != null && (currentDevice.getDeviceType() == 124
                    || currentDevice.getDeviceType() == 121 || currentDevice.getDeviceType() == 120
                    || currentDevice.getDeviceType() == 123)) {
                discoveryListener.onStopScan();
                if (callback != null) {
                    callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                }
            }
            return;
        }
        if (discoveryReceiver != null) {
            discoveryReceiver.stop();
            QNLogUtils.logAndWrite(TAG, "stopBleDeviceDiscovery--停止蓝牙扫描");
        }
        // On the path without a current device, a null callback is only logged.
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "stopBleDeviceDiscovery--callback==null");
            return;
        }
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
    }

    /**
     * 配置扫描监听
     *
     * @param listener
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener listener) {
        // Null stops and unregisters the receiver and clears discoveryReceiver but keeps
        // discoveryListener, so startBleDeviceDiscovery then fails with
        // ERROR_MISS_DISCOVERY_LISTENER. Unregister failures are only printed.
        if (listener == null) {
            //手动设置监听为空
            if (this.discoveryReceiver != null) {
                this.discoveryReceiver.stop();
                try {
                    LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                this.discoveryReceiver = null;
            }
            QNLogUtils.logAndWrite(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
            return;
        }
        // The previous receiver is unregistered so only the new one receives device, start, stop
        // and failure broadcasts.
        if (this.discoveryReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(appContext).unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.discoveryListener = listener;
        this.discoveryReceiver = new DeviceDiscoveryReceiver(listener, handler, appContext);
        // 注册广播接收者
        IntentFilter discoveryFilter = new IntentFilter();
        discoveryFilter.addAction("action_device_appear");
        discoveryFilter.addAction("action_start_scan");
        discoveryFilter.addAction("action_stop_scan");
        discoveryFilter.addAction("action_scan_fail");
        LocalBroadcastManager.getInstance(appContext).registerReceiver(discoveryReceiver, discoveryFilter);
        QNLogUtils.logAndWrite(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
    }

    /**
     * 连接厨房秤的api
     *
     * @param kitchenDevice
     * @param callback
     */
    public void connectBleKitchenDevice(QNBleKitchenDevice kitchenDevice, QNResultCallback callback) {
        // Requires readiness, a device with a mac, the kitchen data listener and passing Bluetooth
        // checks, in that order. It then records the device, hands it to the receiver and starts
        // the kitchen manager with scale category 101; OK means the connection was started, not
        // that it succeeded.
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice");
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--" + checkStatus.getMsg());
            return;
        }
        if (kitchenDevice == null || TextUtils.isEmpty(kitchenDevice.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--device==null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }

        if (kitchenEventReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--mKitchenEventReceiver==null");
            checkStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        // 蓝牙检查
        if (!checkBluetooth(callback)) {
            return;
        }

        // kitchenDevice stays set until disconnectDevice stops the kitchen connection, for the
        // kitchen mac or when no body scale is current.
        this.kitchenDevice = kitchenDevice;
        kitchenEventReceiver.setDevice(kitchenDevice);
        BleScale bleScale = new BleScale();
        bleScale.setMac(kitchenDevice.getMac());
        bleScale.setScaleCategory(101);

        ScaleFoodietManager.getInstance(appContext).startConnect(bleScale);
        checkStatus = CheckStatus.OK;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * 连接
     *
     * @param qnDevice
     * @param qnUser
     * @param callback
     */
    public void connectDevice(QNBleDevice qnDevice, QNUser qnUser, QNResultCallback callback) {
        // Checks run in order: callback, readiness, device mac, a default user when none is given,
        // both data receivers, Bluetooth and the user conversion. OK is reported once a connection
        // service has been started, not when the scale connects.
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "connectDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(TAG, "connectDevice" + "还未初始化就调用了此方法");
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDevice--" + checkStatus.getMsg());
            return;
        }
        if (qnDevice == null || TextUtils.isEmpty(qnDevice.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectDevice--device==null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }

        if (qnUser == null) {
            QNLogUtils.logAndWrite(TAG, "connectDevice--qnUser==null,构建默认user");
            // The default user has id 123456789, height 170, male gender, a birthday exactly 30
            // years before today and no shape, goal or clothes weight.
            QNUser user = new QNUser();
            Calendar instance = Calendar.getInstance();
            instance.add(Calendar.YEAR, -30);
            qnUser = user.init("123456789", 170, "male", instance.getTime(), 0,
                    UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, null);
            QNLogUtils.logAndWrite(TAG, "构建用户:" + qnUser);
        }

        if (dataEventReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectDevice--mDataEventReceiver==null");
            checkStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (scaleEventReceiver == null) {
            QNLogUtils.error(TAG, "connectDevice--mScaleEventReceiver==null");
            checkStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        // 蓝牙检查
        if (!checkBluetooth(callback)) {
            return;
        }
        // toBleUser gives null when the user's gender cannot be used; that is reported as
        // ERROR_USER_GENDER before any state changes.
        BleUser bleUser = qnUser.toBleUser(qnUser);
        //设置身高性别等数据异常则回调错误信息，不进行连接
        if (bleUser == null) {
            QNLogUtils.logAndWrite("QNUser", "connectDevice--qnUser中的性别设置异常");
            checkStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }

        // The device and user are recorded on the receivers before the algorithm check, so a later
        // ERROR_USER_SHAPE_GOAL_TYPE still leaves them current.
        currentDevice = qnDevice;
        currentUser = qnUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(qnDevice);
        }
        if (dataEventReceiver != null) {
            dataEventReceiver.setDevice(qnDevice);
            dataEventReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(qnDevice);
            scaleEventReceiver.setUser(qnUser);
        }

        QNConfig config = ConfigManager.getInstance().getConfig();
        // The configured unit, or 0 without a config, is converted to a scale unit and written
        // into the shared scale config before any service starts.
        int unit = UnitConverter.toScaleUnit(config != null ? config.getUnit() : 0);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale bleScale = new BleScale();
        // 匹配可用算法
        int algorithm = AlgorithmMatcher.matchGoal(qnUser.getUserShape(), qnUser.getUserGoal());
        // Algorithm choice: -1 rejects the user; 0 or 10 take the device default; a valid selfhood
        // value overrides both. For example matchGoal 10 with device default 3 gives 3, and a
        // valid selfhood of 5 then gives 5.
        if (algorithm == -1) {
            checkStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDevice--匹配算法失败:" + checkStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = qnDevice.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }

        QNLogUtils.logAndWrite(TAG, "传入的用户信息 " + qnUser);
        QNLogUtils.logAndWrite(TAG, "fmf: " + ScaleModelResolver.fmfVersion);
        QNLogUtils.logAndWrite(TAG, "connectDevice--使用算法:" + algorithm);

        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(qnDevice.getMac());
        bleScale.setModelId(qnDevice.getModeId());
        QNLogUtils.logAndWrite(TAG, "connectDevice--秤类型:" + qnDevice.getDeviceType());
        // 开始连接设备参数类型的匹配
        if (qnDevice.getDeviceType() == 120 && !qnDevice.getOneToOne()) {
            if (!qnDevice.isBroadcastMode()) {
                bleScale.setScaleCategory(120);
            } else {
                bleScale.setScaleCategory(121);
            }
        } else {
            bleScale.setScaleCategory(qnDevice.getOneToOne() ? 124 : (qnDevice.isSupportWifi() ? 130 : 100));
        }
        // Only devices that are neither type 120 nor one-to-one use a connection service below;
        // one-to-one devices of any type go to the broadcast service in the else branch, together
        // with type 120.
        if (qnDevice.getDeviceType() != 120 && !qnDevice.getOneToOne()) {
            if (qnDevice.getDeviceType() == 140) {
                if (connectionReceiver != null) {
                    // WiFi details come from connectDeviceSetWiFi through connectionReceiver; the
                    // OTA URL and encryption key come from the defaults of a fresh
                    // QNUserScaleConfig.
                    QNWiFiConfig wifiConfig = connectionReceiver.getWifiConfig();
                    if (wifiConfig != null) {
                        QNUserScaleConfig userScaleConfig = new QNUserScaleConfig();
                        WSPWiFIInfo vaWifiInfo = new WSPWiFIInfo();
                        vaWifiInfo.setWifiName(wifiConfig.getSsid());
                        vaWifiInfo.setWifiPassword(wifiConfig.getPwd());
                        vaWifiInfo.setServerUrl(wifiConfig.getServeUrl());
                        vaWifiInfo.setFotaUrl(userScaleConfig.getOtaUrl());
                        vaWifiInfo.setEncryptionKey(userScaleConfig.getEncryption());
                        bleScale.setWspWiFIInfo(vaWifiInfo);
                    }
                }
                // The device's own scale category replaces the one chosen above, and the user's
                // algorithm is converted from the athlete type and the chosen algorithm before the
                // eight-electrode override.
                bleScale.setScaleCategory(qnDevice.getScaleCategory());
                bleScale.setResistanceDisrupt(true);
                bleScale.setSupportWSPReadDeviceInfo(qnDevice.isSupportReadDeviceInfo());
                // 开始蓝牙连接服务
                bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algorithm));
                bleUser.setNeedSyncUserInfo(true);
                bleUser.setVisitorMode(true);
                if (qnDevice.isSupportEightElectrodes()) {
                    // 支持8电极时使用8电极算法
                    bleScale.setSupportWSPEight(true);
                    bleUser.setAlgorithm(7);
                }
                // VA scales go to the VA manager; other type 140 scales start the WSP service,
                // which also gets the visitor resistance flag.
                if (qnDevice.isVaScale()) {
                    ScaleVAManagerService.getInstance(appContext).startConnect(appContext, bleScale, bleUser);
                    QNLogUtils.logAndWrite(TAG, "connectDevice--开启va蓝牙体脂秤连接服务");
                } else {
                    bleScale.setSupportVisitorResistanceAdjust(qnDevice.isSupportVisitorResistance());
                    ScaleWspBleService.start(appContext, bleScale, bleUser);
                    QNLogUtils.logAndWrite(TAG, "connectDevice--开启wsp蓝牙体脂秤连接服务");
                }
            } else if (qnDevice.isLeFuScale()) {
                // This branch only logs and starts no service, yet the method still reports OK at
                // its end.
                try {
                    QNLogUtils.logAndWrite(TAG, "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
                } catch (Exception e) {
                    QNLogUtils.logAndWrite(TAG, "connectDevice--乐福秤连接服务不存在");
                }
            } else if (qnDevice.getDeviceType() == 160) {
                HeightScaleBleService.start(appContext, bleScale, bleUser);
                QNLogUtils.logAndWrite(TAG, "connectDevice--开启身高一体机连接服务");
            } else {
                // Category 127 also takes the device's own category in place of the one chosen
                // above.
                if (qnDevice.getScaleCategory() == 127) {
                    // 该类型的秤使用8电极算法
                    bleScale.setAlgorithm(7);
                    bleUser.setAlgorithm(7);
                    bleScale.setScaleCategory(qnDevice.getScaleCategory());
                }
                // 把对应的参数传递进去，开启蓝牙连接服务
                ScaleBleService.start(appContext, bleScale, bleUser);
                QNLogUtils.logAndWrite(TAG, "connectDevice--开启蓝牙体脂秤连接服务");
            }
        } else {
            // 广播秤：取出配置判断是否检查定位
            QNConfig qnConfig = ConfigManager.getInstance().getConfig();
            boolean isNotCheckGPspermission = false;
            if (qnConfig != null) {
                isNotCheckGPspermission = qnConfig.isNotCheckGPS();
                if (qnConfig.isEnhanceBleBroadcast()) {
                    sendEnhancedBroadcast(qnConfig);
                }
                // setDuration(0) changes the shared QNConfig object itself, so later readers of
                // the config see a duration of 0.
                qnConfig.setDuration(0);
            }
            if (BleUtils.isRunOnAndroid12Mode(appContext)) {
                isNotCheckGPspermission = true;
            }
            // 开始广播连接服务
            ScaleBroadcastService.start(appContext, bleScale, bleUser,
                    isNotCheckGPspermission);
            QNLogUtils.logAndWrite(TAG, "connectDevice--开启蓝牙广播秤连接服务");
        }
        checkStatus = CheckStatus.OK;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        QNLogUtils.logAndWrite(TAG, "connectDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * 断开对应设备
     *
     * @param qnDevice
     * @param callback
     */
    public void disconnectDevice(QNBleDevice qnDevice, final QNResultCallback callback) {
        // Requires a callback, readiness and a non-null device, then disconnects by the device's
        // mac.
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--未初始化就调用了此方法");
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (qnDevice == null) {
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--设置断开的设备为Null");
            return;
        }
        disconnectByMac(qnDevice.getMac(), callback);
    }

    /**
     * 断开连接（接口）
     *
     * @param mac
     * @param callback
     */
    public void disconnectDevice(String mac, final QNResultCallback callback) {
        // An empty or null mac is rejected before disconnectByMac compares it with the kitchen and
        // current device macs.
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--还未初始化就调用了此方法");
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "设置断开的设备mac为Null");
            return;
        }
        disconnectByMac(mac, callback);
    }

    public String convertWeightWithTargetUnit(double weightKg, int unit) {
        // Converts the SDK unit code with UnitConverter.toScaleUnit and formats the kilogram
        // weight with UnitFormatter; readiness is not required.
        return UnitFormatter.format(weightKg, UnitConverter.toScaleUnit(unit));
    }

    /**
     * 体质推算
     *
     * @param qnUser
     * @param lifeStyle
     * @param weight
     * @param measureTime
     * @return
     */
    public QNScaleData physiqueCalculation(QNUser qnUser, int lifeStyle, double weight, Date measureTime) {
        // Returns null when the applied configuration does not support physique calculation.
        // Otherwise it builds measurement data from weight and time only, passing 8 for the Asia
        // area code and 1 for any other value as the first initWithAthlete argument, with height,
        // age, gender and athlete type from the converted user.
        if (!ScaleModelResolver.supportsPhysique()) {
            QNLogUtils.logAndWrite(TAG, "当前配置不支持体质推算");
            return null;
        }
        BleUser bleUser = qnUser.toBleUser(qnUser);
        BleScaleData bleScaleData = new BleScaleData();
        bleScaleData.setWeight(weight);
        bleScaleData.setMeasureTime(measureTime);

        bleScaleData.initWithAthlete(lifeStyle == QNAreaType.AreaTypeAsia.getCode() ? 8 : 1, bleUser.getHeight(),
                bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType());
        QNScaleData qnScaleData = new QNScaleData();
        return qnScaleData.convertDataWithPhysiqueCalculation(bleScaleData);
    }

    /**
     * Routes by the current device's scale category: 128 and 129 to the VA manager, 131 to the WSP
     * service, 132 to the new WSP service. No current device, or any other category such as 130,
     * leaves result false and reports ERROR_DEVICE_TYPE; checkStatus itself is not changed.
     */
    public void deleteScaleUsers(List<Integer> deleteUserIds, QNResultCallback callback) {
        boolean result = false;
        if (currentDevice != null) {
            switch (currentDevice.getScaleCategory()) {
                case 128:
                case 129:
                    result = ScaleVAManagerService.getInstance(appContext).deleteUser(deleteUserIds);
                    break;
                case 131:
                    result = ScaleWspBleService.deleteUser(appContext, deleteUserIds);
                    break;
                case 132:
                    result = ScaleNewWspService.deleteUser(appContext, deleteUserIds);
                    break;
            }
        }
        CheckStatus status = result ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * Uses the same algorithm choice as connectDevice with the current device's default, converts
     * it for the athlete type, forces 7 for eight-electrode devices and always sends the switch to
     * the VA manager. Without a current device ERROR_DEVICE_TYPE is reported.
     */
    public void switchUserScaleUser(QNUser qnUser, QNResultCallback callback) {
        if (currentDevice != null) {
            BleUser bleUser = qnUser.toBleUser(qnUser);
            // 匹配可用算法
            int algorithm = AlgorithmMatcher.matchGoal(qnUser.getUserShape(), qnUser.getUserGoal());
            if (algorithm != -1) {
                if (algorithm == 0 || algorithm == 10) {
                    algorithm = currentDevice.getDefaultAlgorithm();
                }
                if (qnUser.isSelfhoodValid()) {
                    algorithm = qnUser.getSelfhood();
                }
                QNLogUtils.logAndWrite(TAG, "切换到用户 " + qnUser);
                QNLogUtils.logAndWrite(TAG, "fmf: " + ScaleModelResolver.fmfVersion);
                QNLogUtils.logAndWrite(TAG, "switchUserScaleUser--秤类型:" + currentDevice.getDeviceType());
                // 这一步进行转化
                bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algorithm));
                QNLogUtils.logAndWrite(TAG, "switchUserScaleUser--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
                if (currentDevice.isSupportEightElectrodes()) {
                    // 支持8电极时使用8电极算法
                    bleUser.setAlgorithm(7);
                }
                // The VA manager's boolean decides between OK and ERROR_DEVICE_TYPE, whatever type
                // the current device has.
                CheckStatus status = ScaleVAManagerService.getInstance(appContext).switchUser(bleUser) ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            } else {
                checkStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--匹配算法失败:" + checkStatus.getMsg());
                return;
            }
        }
        CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 开启或者关闭测量身体成分
     *
     * @param measureBodyFat
     * @param isResultMeasureFat
     * @param qnResultCallback
     */
    public void setFatMeasurementSwitch(boolean measureBodyFat, boolean isResultMeasureFat, QNResultCallback qnResultCallback) {
        // Acts only with a current user and a current VA scale; otherwise, or when the VA manager
        // returns false, ERROR_DEVICE_TYPE is reported.
        boolean result = false;
        if (currentUser != null && currentDevice != null && currentDevice.isVaScale()) {
            result = ScaleVAManagerService.getInstance(appContext).setFatMeasurementSwitch(measureBodyFat, isResultMeasureFat);
        }
        CheckStatus status = result ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        qnResultCallback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 恢复出厂设置
     *
     * @param callback
     */
    public void restoreFactorySettingsCallback(QNResultCallback callback) {
        // Goes straight to the WSP service without checking readiness or the current device; a
        // false result reports ERROR_DEVICE_TYPE.
        boolean result = ScaleWspBleService.reset(appContext);
        CheckStatus status = result ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * 设置蓝牙监听
     *
     * @param listener
     */
    public void setBleStateListener(QNBleStateListener listener) {
        // Without BLE support or permission the listener is told Unsupported or Unauthiorized once
        // and nothing is registered. A null listener unregisters and clears the receiver;
        // otherwise the receiver is reused or created and given the listener.
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite(TAG, "setBleStateListener--手机设备不支持蓝牙BLE");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }
        if (!BleUtils.hasBlePermission(appContext)) {
            QNLogUtils.logAndWrite(TAG, "setBleStateListener--手机未打开蓝牙权限");
            if (listener != null) {
                listener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }

        if (listener == null) {
            QNLogUtils.logAndWrite(TAG, "setBleStateListener--listener==null");
            if (bluetoothStateReceiver != null) {
                appContext.unregisterReceiver(bluetoothStateReceiver);
                bluetoothStateReceiver = null;
            }
            return;
        }
        // Before initSdk, or after setBleStateListener(null), the receiver is created and
        // registered here on the application context.
        if (bluetoothStateReceiver == null) {
            bluetoothStateReceiver = new BluetoothStateReceiver();
            appContext.registerReceiver(bluetoothStateReceiver,
                    new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        bluetoothStateReceiver.setListener(listener);
    }

    /**
     * 设置蓝牙连接状态监听
     *
     * @param listener
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener listener) {
        // The call is ignored without BLE, before the SDK is ready, or with a null listener, so a
        // connection listener cannot be removed this way. The device is copied from currentDevice
        // so a receiver recreated by a re-init still knows it.
        if (!BleUtils.isSupportBLE(appContext)) {
            QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }
        if (listener == null) {
            QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--listener==null");
            return;
        }
        QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--设置连接状态监听");
        if (connectionReceiver != null) {
            connectionReceiver.setListener(listener);
            connectionReceiver.setDevice(currentDevice);
        }
    }

    /**
     * 设置是否忽略广播
     */
    public void setIgnoreAdvertise(boolean ignore) {
        // Passes the flag straight to BleUtils; nothing stored here changes.
        BleUtils.setIgnoreAdvertise(ignore);
    }

    /**
     * 构建设备
     *
     * @param device   {@link BluetoothDevice}
     * @param rssi
     * @param scanRecord
     * @param callback   返回构建的结果
     */
    public QNBleDevice buildDevice(BluetoothDevice device, int rssi, byte[] scanRecord, QNResultCallback callback) {
        // The callback is only called on failure: readiness, null arguments and an advertisement
        // that cannot be parsed report errors and return null, and a null callback returns null
        // silently. A successful build returns the device without calling the callback.
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--callback==null");
            return null;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--还未初始化就调用了此方法");
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (device == null || scanRecord == null) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--参数为null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        QNBleDevice qnBleDevice = new QNBleDevice().parseBroadcast(device, rssi, scanRecord);
        if (qnBleDevice == null) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--广播数据异常");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        return qnBleDevice;
    }

    /**
     * 专供flutter使用的构建device方法
     *
     * @param modeId
     * @param mac
     * @return
     */
    public QNBleDevice buildFlutterDevice(String modeId, String mac) {
        // Builds a device from a model id and mac without checking readiness or arguments and
        // without any callback.
        return new QNBleDevice().init(modeId, mac);
    }

    /**
     * 构建广播设备
     *
     * @param device   {@link BluetoothDevice}
     * @param rssi
     * @param scanRecord
     * @param callback   返回构建的结果
     */
    public QNBleBroadcastDevice buildBroadcastDevice(BluetoothDevice device, int rssi, byte[] scanRecord, QNResultCallback callback) {
        // Parses the raw advertisement and requires both the scale check and the scan result check
        // to pass. Scale types 120 and 121 build a broadcast device and report OK; any other type
        // reports ERROR_DEVICE_TYPE and returns null.
        if (!sdkReady) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--还未初始化就调用了此方法");
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        //解析广播
        ScanRecord scanRecord1 = ScanRecord.parseFromBytes(scanRecord);
        ScanResult scanResult = new ScanResult(device, scanRecord1, rssi);
        int scaleType = ScaleBleUtils.checkScaleType(scanResult);
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultChecker.isValid(scanResult)) {
            QNLogUtils.logAndWrite(TAG, "buildBroadcastDevice--参数异常");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (scaleType == 121 || scaleType == 120) {
            QNBleBroadcastDevice qnBleBroadcastDevice = new QNBleBroadcastDevice();
            qnBleBroadcastDevice.buildData(appContext, scanResult);
            checkStatus = CheckStatus.OK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return qnBleBroadcastDevice;
        } else {
            QNLogUtils.logAndWrite(TAG, "buildBroadcastDevice--不是广播秤");
            checkStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        }
        return null;
    }

    /**
     * 构建厨房设备
     *
     * @param device     {@link BluetoothDevice}
     * @param rssi
     * @param scanRecord
     * @param callback   返回构建的结果
     */
    public QNBleKitchenDevice buildKitchenDevice(BluetoothDevice device, int rssi, byte[] scanRecord,
                                      QNResultCallback callback) {
        // Parses like buildBroadcastDevice. Scale type 123 builds with buildData(scanResult,
        // false), type 101 with true, and any other type reports ERROR_DEVICE_TYPE and returns
        // null.
        if (!sdkReady) {
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }
        //解析广播
        ScanRecord scanRecord1 = ScanRecord.parseFromBytes(scanRecord);
        ScanResult scanResult = new ScanResult(device, scanRecord1, rssi);
        int scaleType = ScaleBleUtils.checkScaleType(scanResult);
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultChecker.isValid(scanResult)) {
            QNLogUtils.logAndWrite(TAG, "buildKitchenDevice--参数异常");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        QNBleKitchenDevice qnBleKitchenDevice;
        if (scaleType == 123) {
            qnBleKitchenDevice = new QNBleKitchenDevice();
            qnBleKitchenDevice.buildData(scanResult, false);
        } else if (scaleType == 101) {
            qnBleKitchenDevice = new QNBleKitchenDevice();
            qnBleKitchenDevice.buildData(scanResult, true);
        } else {
            QNLogUtils.logAndWrite(TAG, "buildKitchenDevice--不是厨房秤");
            checkStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        checkStatus = CheckStatus.OK;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        return qnBleKitchenDevice;
    }

    /**
     * 构建用户模型
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay,
                            int athleteType, UserShape userShape, UserGoal userGoal,
                            double clothesWeight, int userIndex, int userKey,
                            QNResultCallback callback) {
        // Passes a null indicate config to the full overload.
        return buildUser(userId, height, gender, birthDay, athleteType,
                userShape, userGoal, clothesWeight, userIndex, userKey, null, callback);
    }

    /**
     * 构建用户模型
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay,
                            int athleteType, UserShape userShape, UserGoal userGoal,
                            double clothesWeight, QNResultCallback callback) {
        // Defaults the user index and key to 0.
        return buildUser(userId, height, gender, birthDay, athleteType,
                userShape, userGoal, clothesWeight, 0, 0, callback);
    }

    /**
     * 构建用户模型
     *
     * @param userId
     * @param height
     * @param gender         male 或 female
     * @param birthDay
     * @param athleteType    0 或 1
     * @param userShape
     * @param userGoal
     * @param clothesWeight  不能小于0
     * @param userIndex      不能小于0
     * @param userKey        不能小于0
     * @param indicateConfig
     * @param callback
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay,
                            int athleteType, UserShape userShape, UserGoal userGoal,
                            double clothesWeight, int userIndex, int userKey,
                            QNIndicateConfig indicateConfig,
                            QNResultCallback callback) {
        // Validation order, reporting the first failure: callback, readiness, shape, goal, gender
        // exactly male or female, user id, birthday present and accepted by
        // DateUtils.compareWithToday, athlete type 0 or 1, a shape and goal pair that matchGoal
        // accepts, then non-negative clothes weight, index and key. Only a full pass reports OK
        // and returns the user.
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--callback==null");
            return null;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite(TAG, "buildUser--还未初始化SDK就调用了此方法");
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (userShape == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--userShape==null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (userGoal == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--userGoal==null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (!(gender != null && (gender.equals("male") || gender.equals("female")))) {
            QNLogUtils.logAndWrite(TAG, "buildUser--设置gender异常;gender:" + gender);
            checkStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (userId == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--userId==null");
            checkStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (birthDay == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--birthDay==null");
            checkStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        // A negative result from the comparison rejects the birthday with ERROR_USER_BIRTHDAY.
        if (DateUtils.compareWithToday(birthDay) < 0) {
            QNLogUtils.logAndWrite(TAG, "buildUser--设置birthDay异常;"
                    + "birthDay:" + DateUtils.format(birthDay));
            checkStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (!((athleteType == 0 || athleteType == 1))) {
            QNLogUtils.logAndWrite(TAG, "buildUser--模式设置参数异常");
            checkStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        // The same matchGoal that the connect methods use runs here, so a user built here never
        // fails their -1 check.
        if (AlgorithmMatcher.matchGoal(userShape, userGoal) == -1) {
            QNLogUtils.logAndWrite(TAG, "buildUser--算法匹配失败:"
                    + "userShape:" + userShape.getCode()
                    + ";userGoal:" + userGoal.getCode());
            checkStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (clothesWeight < 0) {
            QNLogUtils.logAndWrite(TAG, "buildUser--clothesWeight小于0:" + clothesWeight);
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (userIndex < 0) {
            QNLogUtils.logAndWrite(TAG, "buildUser--index:" + userIndex);
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (userKey < 0) {
            QNLogUtils.logAndWrite(TAG, "buildUser--secret:" + userKey);
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }

        QNUser qnUser = new QNUser().init(userId, height, gender, birthDay, athleteType, userShape,
                userGoal, clothesWeight, userIndex, userKey, indicateConfig);
        QNLogUtils.log(TAG, "构建用户:" + qnUser);
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return qnUser;
    }

    /**
     * Defaults clothes weight, index and key to zero.
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay,
                            int athleteType, UserShape userShape, UserGoal userGoal, QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType, userShape, userGoal, 0.0, 0, 0, callback);
    }

    /**
     * Defaults shape and goal to none, with zero clothes weight, index and key.
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay,
                            int athleteType, QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, athleteType,
                UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, callback);
    }

    /**
     * Defaults athlete type to 0.
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay,
                            UserShape userShape, UserGoal userGoal, QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, 0, userShape, userGoal, 0.0, 0, 0, callback);
    }

    /**
     * Defaults athlete type to 0 and shape and goal to none.
     */
    public QNUser buildUser(String userId, int height, String gender, Date birthDay,
                            QNResultCallback callback) {
        return buildUser(userId, height, gender, birthDay, 0,
                UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0.0, 0, 0, callback);
    }

    /**
     * Connects a type 140 device through the WSP service with category 131. Early checks:
     * callback, readiness, mac, config, device type, the change and register pair, data receivers,
     * OTA receiver when an OTA config is present, and Bluetooth. Once device and user are
     * recorded, later failures for algorithm, secret, index or WiFi fields leave them current and
     * any delete list already stored.
     */
    public void connectWspDevice(
            QNBleDevice qnDevice,
            QNWspConfig qnWspConfig,
            QNResultCallback callback
    ) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (qnDevice == null || TextUtils.isEmpty(qnDevice.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--device==null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (qnWspConfig == null) {
            QNLogUtils.logAndWrite(TAG, "QNWspConfig--config==null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (qnDevice.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
            return;
        }

        // Change and register together are rejected unless the user is a visitor: visitor false
        // with both true fails, visitor true with both true passes and is handled as a visitor
        // below.
        if (!qnWspConfig.isVisitor() && qnWspConfig.isChange() && qnWspConfig.isRegist()) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (dataEventReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--mDataEventReceiver==null");
            checkStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (scaleEventReceiver == null) {
            QNLogUtils.error(TAG, "connectWspDevice--mScaleEventReceiver==null");
            checkStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        QNBleOTAConfig qnbleOTAConfig = qnWspConfig.getOtaConfig();
        if (qnbleOTAConfig != null) {
            if (otaEventReceiver == null) {
                QNLogUtils.error(TAG, "connectWspDevice--mQNBleOTAEventReceiver==null");
                checkStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                return;
            }
        }

        // 蓝牙检查
        if (!checkBluetooth(callback)) {
            return;
        }

        BleUser bleUser;
        QNUser qnUser = qnWspConfig.getCurUser();
        //未传入用户时直接配网
        if (qnUser == null) {
            // The placeholder user has index and key -1, today's birthday and neither visitor mode
            // nor sync; a QNUser is filled from it so later code can read its shape, goal and
            // flags.
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            qnUser = new QNUser();
            qnUser.applyBleUser(bleUser);
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser);
        }

        // Fat measurement and indicator display are inverted into the close and hide flags; hide
        // weight and close heart rate are copied from the config.
        bleUser.setCloseMeasureBodyFat(!qnUser.isMeasureFat());
        bleUser.setHideIndicator(!qnUser.isIndicateDis());
        bleUser.setHideWeight(qnWspConfig.isHideWeight());
        bleUser.setCloseHeartRate(qnWspConfig.isCloseHeartRate());
        boolean supportBow = qnDevice.isSupportBow();
        if (supportBow) {
            String longitude = qnWspConfig.getLongitude();
            String latitude = qnWspConfig.getLatitude();
            // With one coordinate missing the case is only logged and the raw values still reach
            // the scale; with both present each must pass CoordinateUtils.isValid and is rewritten
            // in the config in its formatted form.
            if (TextUtils.isEmpty(longitude) || TextUtils.isEmpty(latitude)) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            } else {
                //校验经纬度字段
                if (!CoordinateUtils.isValid(longitude) || !CoordinateUtils.isValid(latitude)) {
                    QNLogUtils.logAndWrite(TAG, "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");
                    checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                    callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                    return;
                }
                qnWspConfig.setLongitude(CoordinateUtils.format(longitude));
                qnWspConfig.setLatitude(CoordinateUtils.format(latitude));
            }
        }

        currentDevice = qnDevice;
        currentUser = qnUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(qnDevice);
        }
        if (dataEventReceiver != null) {
            dataEventReceiver.setDevice(qnDevice);
            dataEventReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(qnDevice);
            scaleEventReceiver.setUser(qnUser);
        }
        if (otaEventReceiver != null) {
            otaEventReceiver.setDevice(qnDevice);
        }

        QNConfig config = ConfigManager.getInstance().getConfig();
        int unit = UnitConverter.toScaleUnit(config != null ? config.getUnit() : 0);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale bleScale = new BleScale();
        // 匹配可用算法
        int algorithm = AlgorithmMatcher.matchGoal(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            checkStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--匹配算法失败:" + checkStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = qnDevice.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        QNLogUtils.logAndWrite(TAG, "selfhood:" + qnUser.getSelfhood() + " fmf: " + ScaleModelResolver.fmfVersion);
        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(qnDevice.getMac());
        bleScale.setModelId(qnDevice.getModeId());
        bleScale.setResistanceDisrupt(true);
        bleScale.setSupportBow(supportBow);
        // An exact Bluetooth name match sets the scale's special-model flag.
        boolean isQardioScale = "QardioBase X".equals(qnDevice.getBluetoothName());
        if (isQardioScale) {
            bleScale.setQardioScale(true);
        }
        bleScale.setLongitude(qnWspConfig.getLongitude());
        bleScale.setLatitude(qnWspConfig.getLatitude());
        bleScale.setReadSN(qnWspConfig.isReadSN());
        bleScale.setDelayScreenOff(qnWspConfig.isDelayScreenOff());
        bleScale.setSupportWSPReadSN(qnDevice.isSupportReadSN());
        if (qnbleOTAConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(qnbleOTAConfig.getOTAData());
            wspOTAInfo.setOTAVer(qnbleOTAConfig.getOTAVer());
            bleScale.setWspOTAInfo(wspOTAInfo);
        }
        bleScale.setSupportWSPReadDeviceInfo(qnDevice.isSupportReadDeviceInfo());
        QNLogUtils.logAndWrite(TAG, "connectWspDevice--秤类型:" + qnDevice.getDeviceType());
        // The category is fixed at 131 here, unlike connectUserScaleDevice, which keeps the
        // device's own category.
        bleScale.setScaleCategory(131);

        bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algorithm));
        QNLogUtils.logAndWrite(TAG, "connectWspDevice--使用算法:" + algorithm + ", 转化后的wsp算法：" + bleUser.getAlgorithm());
        if (qnDevice.isSupportEightElectrodes()) {
            // 支持8电极时使用8电极算法
            bleScale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }

        // 删除用户操作
        if (!qnWspConfig.getDeleteUsers().isEmpty()) {
            // Each index becomes a VisitUser stored in the WspUserDeleteConfig singleton; an empty
            // list leaves any earlier stored list in place.
            List<VisitUser> userList = new ArrayList<>();
            for (Integer index : qnWspConfig.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                userList.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(userList);
        }

        //同一设备可以管理多个人，当前操作的用户基本信息
        if (qnWspConfig.getCurUser() != null) {
            // Visitor takes precedence over register and change. Registration resets the index to
            // -1 and needs a secret from 1 to 9999, so 0 or 10000 gives ERROR_WSP_USER_SECRET.
            // Otherwise a non-visitor needs an index from 1 to 8 and syncs its info only when
            // change is set.
            if (qnWspConfig.isVisitor()) {
                //访客
                bleUser.setVisitorMode(true);
                //需要立刻同步用户信息
                bleUser.setNeedSyncUserInfo(true);
            } else if (qnWspConfig.isRegist()) {
                //注册用户
                bleUser.setUserIndex(-1);
                //判断用户密钥是否合法
                if (qnWspConfig.getCurUser().getSecret() < 1 || qnWspConfig.getCurUser().getSecret() > 9999) {
                    QNLogUtils.logAndWrite(TAG, "connectWspDevice--传入的用户secret错误：" + qnWspConfig.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else if(!bleUser.isVisitorMode()){
                //非访客并验证是否需要修改用户信息
                //判断用户的index是否符合要求
                if (qnWspConfig.getCurUser().getIndex() < 1 || qnWspConfig.getCurUser().getIndex() > 8) {
                    QNLogUtils.logAndWrite(TAG, "connectWspDevice--QNWspConfig中传入的用户index错误：" + qnWspConfig.getCurUser().getIndex());
                    CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
                //修改用户数据
                if (qnWspConfig.isChange()) {
                    bleUser.setNeedSyncUserInfo(true);
                }
            }
        }

        // 连接配网操作
        if (qnWspConfig.getWifiConfig() != null) {
            // -wifi 配置信息校验
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // At least one of the serve URL and data URL must be set; an empty serve URL is then
            // filled from the data URL, which changes the caller's WiFi config object.
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(qnWspConfig.getDataUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(qnWspConfig.getDataUrl())) {
                //将dataUrl赋值给ServeUrl
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-将dataUrl赋值给ServeUrl");
                qnWspConfig.getWifiConfig().setServeUrl(qnWspConfig.getDataUrl());
            }
            if (TextUtils.isEmpty(qnWspConfig.getOtaUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnWspConfig.getEncryption())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // The key must be exactly 16 characters, so a 15- or 17-character key gives
            // ERROR_ILLEGAL_ARGUMENT.
            if (qnWspConfig.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            // The info is kept in the wifiInfo field as well as on the scale; without a WiFi
            // config the scale gets null and connects without network setup.
            wifiInfo = new WSPWiFIInfo();//配网的相关信息设备配置
            wifiInfo.setEncryptionKey(qnWspConfig.getEncryption());
            wifiInfo.setFotaUrl(qnWspConfig.getOtaUrl());
            wifiInfo.setServerUrl(qnWspConfig.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(qnWspConfig.getWifiConfig().getPwd());
            wifiInfo.setWifiName(qnWspConfig.getWifiConfig().getSsid());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice-设置的WiFi信息为：" + qnWspConfig.getWifiConfig().getSsid());
            bleScale.setWspWiFIInfo(wifiInfo);
        } else {
            bleScale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite(TAG, "connectWspDevice-配网信息为空");
        }

        bleScale.setSupportVisitorResistanceAdjust(qnDevice.isSupportVisitorResistance());

        // 开始蓝牙连接服务
        ScaleWspBleService.start(appContext, bleScale, bleUser);
        QNLogUtils.logAndWrite(TAG, "connectWspDevice--开启wsp蓝牙体脂秤连接服务");
        checkStatus = CheckStatus.OK;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        QNLogUtils.log(TAG, "connectWspDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * Needs only a current user, not a current device; the VA manager's result decides between OK
     * and ERROR_DEVICE_TYPE.
     */
    public void updateUserScaleIdentifyWeight(double identifyWeight, QNResultCallback callback) {
        boolean result = false;
        if (currentUser != null) {
            result = ScaleVAManagerService.getInstance(appContext).identifyWeight(identifyWeight);
        }
        CheckStatus status = result ? CheckStatus.OK : CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(status.getCode(), status.getMsg());
    }

    /**
     * Same checks and user handling as connectWspDevice, with these differences: the scale keeps
     * the device's own category, no bow coordinates are set, secret and index failures use
     * ERROR_USER_SECRET and ERROR_USER_INDEX, and there is no data URL fallback. VA scales go to
     * the VA manager with a custom config; others use the WSP service.
     */
    public void connectUserScaleDevice(QNBleDevice qnDevice, QNUserScaleConfig qnWspConfig, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--callback==null");
            return;
        }
        if (!sdkReady) {
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }
        if (qnDevice == null || TextUtils.isEmpty(qnDevice.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--device==null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (qnWspConfig == null) {
            QNLogUtils.logAndWrite(TAG, "QNWspConfig--config==null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (qnDevice.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + status.getMsg());
            return;
        }

        if (!qnWspConfig.isVisitor() && qnWspConfig.isChange() && qnWspConfig.isRegist()) {
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(status.getCode(), status.getMsg());
            return;
        }

        if (dataEventReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--mDataEventReceiver==null");
            checkStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        if (scaleEventReceiver == null) {
            QNLogUtils.error(TAG, "connectUserScaleDevice--mScaleEventReceiver==null");
            checkStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return;
        }
        QNBleOTAConfig qnBleOTAConfig = qnWspConfig.getOtaConfig();
        if (qnBleOTAConfig != null) {
            if (otaEventReceiver == null) {
                QNLogUtils.error(TAG, "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
                checkStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                return;
            }
        }

        // 蓝牙检查
        if (!checkBluetooth(callback)) {
            return;
        }

        BleUser bleUser;
        QNUser qnUser = qnWspConfig.getCurUser();
        //未传入用户时直接配网
        if (qnUser == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            qnUser = new QNUser();
            qnUser.applyBleUser(bleUser);
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = qnUser.toBleUser(qnUser);
        }

        currentDevice = qnDevice;
        currentUser = qnUser;
        if (connectionReceiver != null) {
            connectionReceiver.setDevice(qnDevice);
        }
        if (dataEventReceiver != null) {
            dataEventReceiver.setDevice(qnDevice);
            dataEventReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(qnDevice);
            scaleEventReceiver.setUser(qnUser);
        }
        if (otaEventReceiver != null) {
            otaEventReceiver.setDevice(qnDevice);
        }

        QNConfig config = ConfigManager.getInstance().getConfig();
        int unit = UnitConverter.toScaleUnit(config != null ? config.getUnit() : 0);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale bleScale = new BleScale();
        // 匹配可用算法
        int algorithm = AlgorithmMatcher.matchGoal(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            checkStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--匹配算法失败:" + checkStatus.getMsg());
            return;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = qnDevice.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        QNLogUtils.logAndWrite(TAG, "传入的用户信息 " + qnUser);
        QNLogUtils.logAndWrite(TAG, "fmf: " + ScaleModelResolver.fmfVersion);
        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(qnDevice.getMac());
        bleScale.setModelId(qnDevice.getModeId());
        bleScale.setResistanceDisrupt(true);
        bleScale.setSupportBow(qnDevice.isSupportBow());
        boolean isQardioScale = "QardioBase X".equals(qnDevice.getBluetoothName());
        if (isQardioScale) {
            bleScale.setQardioScale(true);
        }
        bleScale.setDelayScreenOff(qnWspConfig.isDelayScreenOff());
        bleScale.setReadSN(qnWspConfig.isReadSN());
        bleScale.setSupportWSPReadSN(qnDevice.isSupportReadSN());
        if (qnBleOTAConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(qnBleOTAConfig.getOTAData());
            wspOTAInfo.setOTAVer(qnBleOTAConfig.getOTAVer());
            bleScale.setWspOTAInfo(wspOTAInfo);
        }
        bleScale.setSupportWSPReadDeviceInfo(qnDevice.isSupportReadDeviceInfo());
        QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--秤类型:" + qnDevice.getDeviceType());
        bleScale.setScaleCategory(qnDevice.getScaleCategory());

        bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algorithm));
        QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--使用算法:" + algorithm + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());
        if (qnDevice.isSupportEightElectrodes()) {
            // 支持8电极时使用8电极算法
            bleScale.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }

        // 删除未注册的用户坑位
        if (qnWspConfig.getUserlist() != null) {
            // Every slot from 1 to 8 missing from the registered users is queued for deletion:
            // registered indexes 1 and 3 queue 2, 4, 5, 6, 7 and 8. A non-empty delete list below
            // replaces this queue, since both write the same singleton.
            List<Integer> indexList = new ArrayList<>();
            for (QNUser user : qnWspConfig.getUserlist()) {
                indexList.add(user.getIndex());
                QNLogUtils.logAndWrite(TAG, "当前已注册用户坑位" + user.getIndex());
            }
            List<Integer> userList = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8);
            List<Integer> userDeleteList = new ArrayList<>();
            for (Integer index : userList) {
                if (!indexList.contains(index)) {
                    userDeleteList.add(index);
                }
            }
            List<VisitUser> deleteList = new ArrayList<>();
            for (Integer index : userDeleteList) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                deleteList.add(visitUser);
                QNLogUtils.logAndWrite(TAG, "当前需删除的用户坑位" + index);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(deleteList);
        }

        // 删除用户操作
        if (!qnWspConfig.getDeleteUsers().isEmpty()) {
            List<VisitUser> userList = new ArrayList<>();
            for (Integer index : qnWspConfig.getDeleteUsers()) {
                VisitUser visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                userList.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(userList);
        }

        //同一设备可以管理多个人，当前操作的用户基本信息
        if (qnWspConfig.getCurUser() != null) {
            // Same user-mode rules as connectWspDevice: visitor first, then registration with a
            // secret from 1 to 9999, then an index from 1 to 8 for other users.
            if (qnWspConfig.isVisitor()) {
                //访客
                bleUser.setVisitorMode(true);
                //需要立刻同步用户信息
                bleUser.setNeedSyncUserInfo(true);

            } else if (qnWspConfig.isRegist()) {
                //注册用户
                bleUser.setUserIndex(-1);
                //判断用户密钥是否合法
                if (qnWspConfig.getCurUser().getSecret() < 1 || qnWspConfig.getCurUser().getSecret() > 9999) {
                    QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--传入的用户secret错误：" + qnWspConfig.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_USER_SECRET;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else if(!bleUser.isVisitorMode()){
                //非访客并验证是否需要修改用户信息
                //判断用户的index是否符合要求
                if (qnWspConfig.getCurUser().getIndex() < 1 || qnWspConfig.getCurUser().getIndex() > 8) {
                    QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + qnWspConfig.getCurUser().getIndex());
                    CheckStatus status = CheckStatus.ERROR_USER_INDEX;
                    callback.onResult(status.getCode(), status.getMsg());
                    return;
                }
                //修改用户数据
                if (qnWspConfig.isChange()) {
                    bleUser.setNeedSyncUserInfo(true);
                }
            }
        }

        // 连接配网操作
        if (qnWspConfig.getWifiConfig() != null) {
            // -wifi 配置信息校验
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // Unlike connectWspDevice, an empty serve URL is rejected here without looking at a
            // data URL.
            if (TextUtils.isEmpty(qnWspConfig.getWifiConfig().getServeUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-dataUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnWspConfig.getOtaUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (TextUtils.isEmpty(qnWspConfig.getEncryption())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }
            if (qnWspConfig.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(status.getCode(), status.getMsg());
                return;
            }

            wifiInfo = new WSPWiFIInfo();//配网的相关信息设备配置
            wifiInfo.setEncryptionKey(qnWspConfig.getEncryption());
            wifiInfo.setFotaUrl(qnWspConfig.getOtaUrl());
            wifiInfo.setServerUrl(qnWspConfig.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(qnWspConfig.getWifiConfig().getPwd());
            wifiInfo.setWifiName(qnWspConfig.getWifiConfig().getSsid());
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-设置的WiFi信息为：" + qnWspConfig.getWifiConfig().getSsid());
            bleScale.setWspWiFIInfo(wifiInfo);
        } else {
            bleScale.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-配网信息为空");
        }

        if (qnDevice.isVaScale()) {
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            vaCustomConfig.setCloseMeasureFat(qnWspConfig.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(qnWspConfig.isLongTimeValid());
            bleUser.setVaCustomConfig(vaCustomConfig);
            // Any area type other than Asia gives fat grade 2 and Asia gives 1; the close-fat and
            // long-validity flags travel on the user in a VaCustomConfig.
            if (qnWspConfig.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
                bleUser.setFatGrade(2);
            } else {
                bleUser.setFatGrade(1);
            }
            ScaleVAManagerService.getInstance(appContext).startConnect(appContext, bleScale, bleUser);
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            // Non-VA scales get the visitor resistance flag before the WSP service starts.
            bleScale.setSupportVisitorResistanceAdjust(qnDevice.isSupportVisitorResistance());
            ScaleWspBleService.start(appContext, bleScale, bleUser);
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
        }
        checkStatus = CheckStatus.OK;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        QNLogUtils.log(TAG, "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");
    }

    public void connectDeviceSetWiFi(QNBleDevice qnDevice, QNUser qnUser,
                                     QNWiFiConfig wiFiConfig, QNResultCallback callback) {

        // Device type 140 is rejected when its server URL fails checkServerVail().
        if (qnDevice.getDeviceType() == 140 && !wiFiConfig.checkServerVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG,
                    "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对："
                            + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl："
                            + wiFiConfig.getServeUrl());
            return;
        }
        // 判断是否是双模设备
        if (!qnDevice.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDeviceSetWiFi--设备异常，非双模称："
                    + status.getMsg());
            return;
        }

        // The device must support WiFi and the password and SSID must pass their checks, each
        // failure reporting without connecting.
        if (!wiFiConfig.checkPWDVail() || !wiFiConfig.checkSSIDVail()) {
            CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDeviceSetWiFi--参数错误："
                    + status.getMsg());
            return;
        }
        // Stored before connectDevice runs, so it stays on the receiver even if connectDevice then
        // fails; connectDevice's type 140 branch reads it, and readiness is checked only inside
        // connectDevice.
        connectionReceiver.setWifiConfig(wiFiConfig);
        connectDevice(qnDevice, qnUser, callback);
    }

    /**
     * 注册双模设备
     *
     * @param qnDevice
     * @param callback
     */
    public void registerWiFiBleDevice(QNBleDevice qnDevice, QNResultCallback callback) {
        // Type 140 is refused and only type 100 devices with WiFi are registered. A mac already in
        // registeredMacs answers OK at once; otherwise RegisterDeviceTask gets the app id, mac and
        // model id along with the callback. Other devices get ERROR_DEVICE_TYPE.
        if (qnDevice.getDeviceType() == 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤："
                    + status.getMsg());
            return;
        }
        if (qnDevice.getDeviceType() == 100 && qnDevice.isSupportWifi()) {
            // 已注册过的设备直接返回成功
            if (registeredMacs.size() > 0 && registeredMacs.contains(qnDevice.getMac())) {
                checkStatus = CheckStatus.OK;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
                return;
            }
            try {
                new RegisterDeviceTask(this, callback, registeredMacs)
                        .execute(new String[]{appId, qnDevice.getMac(), qnDevice.getModeId()});
            } catch (Exception error) {
                error.printStackTrace();
                QNLogUtils.logAndWrite(TAG, "registerWiFiBleDevice--注册请求异常：" + error.toString());
                checkStatus = CheckStatus.ERROR_REGISTER_DEVICE;
                callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            }
            return;
        }
        CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
        callback.onResult(status.getCode(), status.getMsg());
        QNLogUtils.logAndWrite(TAG, "registerWiFiBleDevice--设备异常，非双模称：" + status.getMsg());
    }

    /**
     * Before readiness the current checkStatus is reported unchanged; once ready, the title and
     * detail are stored and OK is reported.
     */
    public void setNotificationInfo(String title, String detail, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "setNotificationInfo--callback==null");
            return;
        }
        if (!sdkReady) {
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "setNotificationInfo--" + checkStatus.getMsg());
            return;
        }
        this.notificationTitle = title;
        this.notificationContent = detail;
        checkStatus = CheckStatus.OK;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
    }


    // 异步读取初始化文件
    private static class InitFileTask extends ApiAsyncTask<String, Integer, Void, QNBleApi> {

        /**
         * Gives the instance to ApiAsyncTask, which passes it to each step.
         */
        public InitFileTask(QNBleApi api) {
            super(api);
        }

        @Override
        protected void onPreExecute(QNBleApi api) {
        }

        @Override
        protected Void doInBackground(QNBleApi api, String... values) {
            // Reads the path and the callback from the instance; an empty path or a cleared
            // callback is only logged and no result is delivered. A caller-supplied file is read
            // with justWrite false, so decodeFileData may go on to the remote check within this
            // step.
            String s = values[0];
            if (!TextUtils.isEmpty(s) && api.resultCallback != null) {
                api.initWithFileData(values[0], false, api.resultCallback);
            } else {
                QNLogUtils.logAndWrite("QNAsyncTask", "doInBackground中数据异常:" + s);
            }
            return null;
        }

        @Override
        protected void onPostExecute(QNBleApi api, Void aVoid) {
            // Clears the callback once the background step is done, so the instance stops holding
            // it.
            api.resultCallback = null;
        }
    }

    // 使用弱引用避免handle导致的内存泄露
    private static class SafeHandler extends Handler {

        final private WeakReference<Context> contextRef;

        /**
         * The implicit Handler() super call binds to the Looper of the constructing thread, so the
         * first getInstance must run on a thread that has one, such as the main thread; delayed
         * disconnect completions then run on that thread.
         */
        public SafeHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = this.contextRef.get();
        }
    }

    /**
     * Builds a protocol handler without starting any connection service. It checks readiness,
     * device mac, user, delegate, both data receivers and gender, records device and user on the
     * data receivers only, applies the unit and algorithm choice as connectDevice does, and picks
     * category 126 for type 160, 130 for WiFi devices and 100 otherwise.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice qnDevice, QNUser qnUser,
                                                     QNBleProtocolDelegate delegate,
                                                     QNResultCallback callback) {
        QNLogUtils.logAndWrite(TAG, "buildProtocolHandler---------------");
        if (!sdkReady) {
            checkStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }
        if (qnDevice == null || TextUtils.isEmpty(qnDevice.getMac())) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--device==null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }

        if (qnUser == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--user==null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }

        if (delegate == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--delegate==null");
            checkStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }

        if (dataEventReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--mDataEventReceiver==null");
            checkStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }
        if (scaleEventReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--mScaleEventReceiver==null");
            checkStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }

        BleUser bleUser = qnUser.toBleUser(qnUser);
        if (bleUser == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--qnUser中的性别设置异常");
            checkStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            return null;
        }

        currentDevice = qnDevice;
        currentUser = qnUser;
        if (dataEventReceiver != null) {
            dataEventReceiver.setDevice(qnDevice);
            dataEventReceiver.setUser(qnUser);
        }
        if (scaleEventReceiver != null) {
            scaleEventReceiver.setDevice(qnDevice);
            scaleEventReceiver.setUser(qnUser);
        }

        QNConfig config = ConfigManager.getInstance().getConfig();
        int unit = UnitConverter.toScaleUnit(config != null ? config.getUnit() : 0);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);

        BleScale bleScale = new BleScale();
        int algorithm = AlgorithmMatcher.matchGoal(qnUser.getUserShape(), qnUser.getUserGoal());
        if (algorithm == -1) {
            checkStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--匹配算法失败:" + checkStatus.getMsg());
            return null;
        }
        if (algorithm == 0 || algorithm == 10) {
            algorithm = qnDevice.getDefaultAlgorithm();
        }
        if (qnUser.isSelfhoodValid()) {
            algorithm = qnUser.getSelfhood();
        }
        bleScale.setAlgorithm(algorithm);
        bleScale.setMac(qnDevice.getMac());
        int scaleCategory = 100;
        if (qnDevice.getDeviceType() == 160) {
            scaleCategory = 126;
        } else if (qnDevice.isSupportWifi()) {
            scaleCategory = 130;
        }
        bleScale.setScaleCategory(scaleCategory);
        bleScale.setModelId(qnDevice.getModeId());
        checkStatus = CheckStatus.OK;
        callback.onResult(checkStatus.getCode(), checkStatus.getMsg());
        return new QNBleProtocolHandler(bleScale, bleUser, qnDevice,delegate, appContext);

    }

    /**
     * Unpacks hmacData to JSON and returns null unless it matches the given values: weight within
     * 0.5, the same measure time, model id and heart rate, and both resistances within 0.5, which
     * for integers means equal. Missing required keys throw JSONException and also give null; mac
     * and category are optional, defaulting to an empty mac and 0.
     */
    public QNScaleData generateScaleData(QNUser qnUser, String modeId, double weight,
                                         int r50, int R500, int heartRate,
                                         String hmacData, Date date) {
        QNScaleStoreData mScaleStoreData = new QNScaleStoreData();
        String dataJson = YLPacker.unpack(hmacData);
        QNLogUtils.error("dataJson=", dataJson);
        if (dataJson == null) {
            QNLogUtils.logAndWrite(TAG, "hmac 不合法，无法进行解析");
            return null;
        }
        String hMac = "";
        int hCategory = 0;
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            String hModelId = jsonObject.getString("model_id");
            Double hWeight = jsonObject.getDouble("weight");
            Object hMeasureTime = jsonObject.get("measure_time");
            int hResistance_50 = jsonObject.getInt("resistance_50");
            int hResistance_500 = jsonObject.getInt("resistance_500");
            int hHeartRate = jsonObject.getInt("heart_rate");
            if (jsonObject.has("mac")) {
                hMac = jsonObject.getString("mac");
            }
            if (jsonObject.has("category")) {
                hCategory = jsonObject.getInt("category");
            }
            // For example a stored 70.3 against 70.0 differs by 0.3 and passes, while 70.6 differs
            // by 0.6 and fails.
            if (Math.abs(hWeight - weight) > 0.5) {
                QNLogUtils.logAndWrite(TAG, "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }
            String measureTime = "";
            // A string time is compared with the date formatted as yyyy-MM-dd HH:mm:ss in the
            // default time zone; any other type is compared with the date in whole seconds, so
            // getTime 12,345,678 ms gives 12345. The check uses String.valueOf of the stored value
            // and ignores case.
            if (hMeasureTime instanceof String) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                measureTime = sdf.format(date);
            } else {
                measureTime = String.valueOf(date.getTime() / 1000);
            }
            if (!String.valueOf(hMeasureTime).equalsIgnoreCase(measureTime)) {
                QNLogUtils.logAndWrite(TAG, "上传时间不一致,measureTime=" + measureTime + ",hMeaureTime=" + hMeasureTime);
                return null;
            }
            if (TextUtils.isEmpty(hModelId) || !hModelId.equals(modeId)) {
                QNLogUtils.logAndWrite(TAG, "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModelId + "modeId： " + modeId);
                return null;
            }
            if (hHeartRate != heartRate) {
                QNLogUtils.logAndWrite(TAG, "心率不一致,heartRate=" + heartRate + ",hHeartRate=" + hHeartRate);
                return null;
            }
            if (Math.abs(r50 - hResistance_50) > 0.5 || Math.abs(R500 - hResistance_500) > 0.5) {
                QNLogUtils.logAndWrite(TAG, "阻抗不一致,resistance=" + r50 + ",hResistance_50=" + hResistance_50);
                QNLogUtils.logAndWrite(TAG, "阻抗不一致,secResistance=" + R500 + ",hResistance_500=" + hResistance_500);
                return null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "generateScaleData 加密字符串解析错误:" + e.getMessage());
            return null;
        }

        // The device is rebuilt from the given model id and the JSON mac, which is empty when that
        // key is absent.
        QNBleDevice device = new QNBleDevice().init(modeId, hMac);
        mScaleStoreData.setUser(qnUser);
        mScaleStoreData.setWeight(weight);
        // The stored resistances are derived from the inputs and rounded half up through
        // BigDecimal: with r50 500 and R500 400, scaledR50 is 750, resistance50 becomes 1200 − 750
        // = 450 and resistance500 750 − 400 = 350; with r50 301, scaledR50 is 451.5, giving 748.5
        // rounded to 749 and 51.5 rounded to 52.
        double scaledR50 = r50 * 1.5;
        mScaleStoreData.setResistance50(new BigDecimal(String.valueOf(R500 * 3 - scaledR50)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        mScaleStoreData.setResistance500(new BigDecimal(String.valueOf(scaledR50 - R500)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        mScaleStoreData.setHeartRate(heartRate);
        mScaleStoreData.setScaleCategory(hCategory);
        mScaleStoreData.setDevice(device);
        return mScaleStoreData.generateScaleData();
    }

    /**
     * Hands the kitchen config straight to KitchenConfigManager without any checks.
     */
    public void setBleKitchenDeviceConfig(QNBleKitchenConfig qnBleKitchenConfig) {
        KitchenConfigManager.getInstance().setConfig(qnBleKitchenConfig);
    }
}
