/*
 * Connects a QN scale SDK (QNBleApi) to YolandaBleManager. initSdk registers discovery, connection
 * and data listeners on the SDK singleton, and the scan, connect and disconnect methods drive it.
 * Discovered devices collect in devicesList. connect stores a target MAC, and dealWithConnect
 * searches the list for it, both at once and again from the discovery listener while the target is
 * set. Live and stored measurements become JSON for mManager.uploadToTortanex, and connect
 * outcomes go to mManager.sendConnectState. initSdk has to run first because it stores the Context
 * that every other SDK call passes.
 */
package com.meltezo.yolanda.delegate;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltezo.ble.base.model.BleScanDevice;
import com.meltezo.ble.base.util.Util;
import com.meltezo.yolanda.R;
import com.meltezo.yolanda.YolandaBleManager;
import com.meltezo.yolanda.bean.User;
import com.meltezo.yolanda.helper.MappingHelper;
import com.meltezo.yolanda.sdk.IYolandaDelegate;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.qn.device.out.QNBleApi;
import com.qn.device.out.QNBleBroadcastDevice;
import com.qn.device.out.QNBleDevice;
import com.qn.device.out.QNBleKitchenDevice;
import com.qn.device.out.QNScaleData;
import com.qn.device.out.QNScaleItemData;
import com.qn.device.out.QNScaleStoreData;
import com.qn.device.out.QNUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YolandaDelegate implements IYolandaDelegate {
    /**
     * Replaced by setUser, or filled with a default User by createQNUser when null; it is read
     * each time a QNUser is built.
     */
    private User mUser;
    private static final String TAG = "YolandaDelegate";
    /**
     * Set only by initSdk; every SDK call and every string lookup in setBleStatus uses it.
     */
    private Context mContext;
    private YolandaBleManager mManager;
    /**
     * Set only when connectDevice reports OK and cleared only when disconnectDevice reports OK;
     * disconnect treats null as nothing connected.
     */
    private QNBleDevice mConnectBleDevice;
    /**
     * Cleared by initSdk and appended on every discovery with no de-duplication, so one scale can
     * appear several times; dealWithConnect reads a copy.
     */
    private final List<QNBleDevice> devicesList = new ArrayList<>();

    /**
     * 要连接的mac地址
     */
    private String mConnMacAddress = "";

    /**
     * Keeps the manager whose scanCallback, sendConnectState and uploadToTortanex receive all
     * results, and the initial user, which may be null.
     */
    public YolandaDelegate(YolandaBleManager manager, User user) {
        mManager = manager;
        mUser = user;
    }

    /**
     * Empties the device list, keeps the context, initialises the SDK with the asset path and
     * registers the three listeners; the init result is only logged, so a failed init goes no
     * further.
     */
    public void initSdk(Context context) {
        devicesList.clear();
        mContext = context;
        String path = "file:///android_asset/yolanda.qn";
        QNBleApi.getInstance(context).initSdk("YOUR_APP_ID", path, new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d("BaseApplication", "初始化文件" + msg);
            }
        });
        QNBleApi.getInstance(context).setBleDeviceDiscoveryListener(new QNBleDeviceDiscoveryListener() {
            @Override
            public void onDeviceDiscover(QNBleDevice device) {
                //搜索到设备
                Log.i(TAG, "onDeviceDiscover---device:" + device.getName());
                Log.i(TAG, "onDeviceDiscover---getBluetoothName:" + device.getBluetoothName());
                Log.i(TAG, "onDeviceDiscover---getMac:" + device.getMac());
                Log.i(TAG, "onDeviceDiscover---getMacFormat:" + Util.formatMac(device.getMac()));

                // Devices are forwarded only while no target MAC is set, and only when the
                // Bluetooth name in upper case starts with QN-SCALE; for example "qn-scale-a1"
                // becomes "QN-SCALE-A1" and matches. The MAC is passed formatted, with an empty
                // byte array as the record.
                if (mManager.scanCallback != null) {
                    String deviceName = device.getBluetoothName();
                    if (deviceName != null && TextUtils.isEmpty(mConnMacAddress)) {
                        deviceName = deviceName.toUpperCase();
                        String targetName = "QN-Scale".toUpperCase();
                        if (deviceName.startsWith(targetName)) {
                            mManager.scanCallback.onDeviceFound(new BleScanDevice(device.getBluetoothName(), Util.formatMac(device.getMac()), device.getRssi(), new byte[0]));
                        }
                    }

                }

                // Added whatever its name, so connect can match any discovered device, not only
                // those shown to scanCallback.
                devicesList.add(device);

                // While a target MAC is pending, every discovery retries the match. A scale that
                // shows up after connect() was called gets connected from here. The target is
                // cleared by a successful disconnect, or by disconnect() while nothing is
                // connected, so matching keeps running after a connection too.
                if (!TextUtils.isEmpty(mConnMacAddress)) {
                    dealWithConnect();
                }
            }

            @Override
            public void onStartScan() {
                Log.i(TAG, "onStartScan");
            }

            @Override
            public void onStopScan() {
                Log.i(TAG, "onStopScan");

            }

            @Override
            public void onScanFail(int errorCode) {
                Log.i(TAG, "onScanFail");
                // The numeric error code is forwarded as a string; nothing here retries the scan.
                if (mManager.scanCallback != null) {
                    mManager.scanCallback.onScanFail(String.valueOf(errorCode));
                }
            }

            @Override
            public void onBroadcastDeviceDiscover(QNBleBroadcastDevice broadcastDevice) {
                Log.i(TAG, "onBroadcastDeviceDiscover");
            }


            @Override
            public void onKitchenDeviceDiscover(QNBleKitchenDevice kitchenDevice) {
                Log.i(TAG, "onKitchenDeviceDiscover");
            }
        });

        QNBleApi.getInstance(context).setBleConnectionChangeListener(new QNBleConnectionChangeListener() {
            //回调蓝牙连接的状态
            @Override
            public void onConnecting(QNBleDevice device) {
                Log.d(TAG, "正在连接");
                // Only onConnecting reports a state to the manager; the other connection events
                // reach setBleStatus alone, which only logs.
                setBleStatus(2);

                mManager.sendConnectState(2, true);
            }

            @Override
            public void onConnected(QNBleDevice device) {
                Log.d(TAG, "已连接");
                setBleStatus(1);
            }

            @Override
            public void onServiceSearchComplete(QNBleDevice device) {
                // 蓝牙服务搜索完成，如有些操作需要在搜索服务完成以后才能执行，可以以这个回调为准
                Log.d(TAG, "onServiceSearchComplete");
            }

            @Override
            public void onStartInteracting(QNBleDevice qnKitchenBleDevice) {
                // 可以开始与蓝牙交互
                Log.d(TAG, "onStartInteracting");
            }

            @Override
            public void onDisconnecting(QNBleDevice device) {
                Log.d(TAG, "正在断开连接");
                setBleStatus(3);
            }

            @Override
            public void onDisconnected(QNBleDevice device) {
                Log.d(TAG, "断开连接");
                setBleStatus(0);
            }

            @Override
            public void onConnectError(QNBleDevice device, int errorCode) {
                Log.d(TAG, "出现了连接错误");
                setBleStatus(0);
            }
        });

        QNBleApi.getInstance(context).setDataListener(new QNScaleDataListener() {
            @Override
            public void onGetUnsteadyWeight(QNBleDevice qnBleDevice, double v) {
                Log.d(TAG, "onGetUnsteadyWeight， 体重是:" + v);

                //上传重量
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Weight is scaled by 100 before upload, e.g. 62.5 becomes 6250.0; each
                    // unsteady reading triggers its own upload.
                    double value = v * 100;
                    jsonObject.put("PressSensor_Mac_Value_Weight", value);
                    jsonObject.put("Base_SignalRecv_Status_Null", 5);
                    mManager.uploadToTortanex(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onGetScaleData(QNBleDevice qnBleDevice, QNScaleData qnScaleData) {
                Log.d(TAG, "onGetScaleData, 收到测量数据:" + qnScaleData.toString());

                // The upload happens before the item lookup; item 4 is only logged, so a missing
                // item does not affect what is uploaded.
                onReceiveScaleData(qnScaleData);

                //人体成分数据
                QNScaleItemData item = qnScaleData.getItem(4);
                if (item != null) {
                    String subFat = item.getValue() + "";
                    Log.d(TAG, "收到皮下脂肪数据:" + subFat);
                }
            }

            @Override
            public void onGetStoredScale(QNBleDevice qnBleDevice, List<QNScaleStoreData> list) {
                Log.d(TAG, "onGetStoredScale");
                Log.d(TAG, "收到存储数据");
                //存储称重数据，里面的数据未仅算结果，需要再次传入user进行计算
                if (list != null && list.size() > 0) {
                    // Every stored record gets the user attached, and its generated scale data
                    // is uploaded.
                    QNUser qnUser = createQNUser();
                    // One QNUser, built from mUser when the batch arrives, is attached to every
                    // record in it before each record's scale data is generated.
                    for (int i = 0; i < list.size(); i++) {
                        Log.d("ConnectActivity", "收到存储数据:" + list.get(i).getWeight());
                        QNScaleStoreData storeData = list.get(i);
                        storeData.setUser(qnUser);
                        onReceiveScaleData(storeData.generateScaleData());
                    }
                }
            }

            @Override
            public void onGetElectric(QNBleDevice qnKitchenBleDevice, int i) {
                Log.d(TAG, "onGetElectric");
                String electric = "收到电池电量百分比:" + i;
                Log.d(TAG, electric);
                // -1 is the only value treated as a failure; any other value is only logged.
                if (i == -1) {
                    Log.i(TAG, "获取电池信息失败");
                }
            }

            @Override
            public void onScaleStateChange(QNBleDevice device, int state) {
                Log.d(TAG, "onScaleStateChange:" + state);
                Log.d(TAG, "秤的连接状态是:" + state);
                // Scale state codes go straight into setBleStatus, which shares its code table
                // with the connection events above.
                setBleStatus(state);
            }

            @Override
            public void onScaleEventChange(QNBleDevice bleDevice, int eventCode) {
                Log.d(TAG, "onScaleEventChange");
                Log.d("ConnectActivity", "秤返回的事件是:" + eventCode);
            }

            @Override
            public void readSnComplete(QNBleDevice qnKitchenBleDevice, String s) {
                Log.d(TAG, "readSnComplete");
            }
        });
    }

    /**
     * Shared by live and stored data: MappingHelper turns all items into one JSON string that is
     * uploaded; any exception from mapping or upload is logged and that reading is dropped.
     */
    private void onReceiveScaleData(QNScaleData qnScaleData) {
        Log.i(TAG, "onReceiveScaleData");
        try {
            String json = MappingHelper.getUpdateJson(qnScaleData.getAllItem());
            Log.i(TAG, "jsonString:" + json);
            mManager.uploadToTortanex(json);
        } catch (Exception e) {
            String stackTrace = Log.getStackTraceString(e);
            Log.e(TAG, stackTrace);
        }
    }


    @Override
    public void startScan() {
        Log.i(TAG, "startScan");
        // The result is only logged, and a failed start is not passed to scanCallback; discoveries
        // arrive through the listener registered in initSdk.
        QNBleApi.getInstance(mContext).startBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d(TAG, "code:" + code + ";msg:" + msg);
                if (code != CheckStatus.OK.getCode()) {
                    Log.d(TAG, msg);
                }
            }
        });
    }

    @Override
    public void stopScan() {
        Log.i(TAG, "stopScan");
        // Called by dealWithConnect after a successful connect; the result is only logged.
        QNBleApi.getInstance(mContext).stopBleDeviceDiscovery(new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d(TAG, "code:" + code + ";msg:" + msg);
                if (code == CheckStatus.OK.getCode()) {
                    Log.d(TAG, msg);
                }
            }
        });
    }

    @Override
    public void connect(String mac) {
        Log.i(TAG, "connect");
        String realMac = mac;
        // checkBluetoothAddress accepts only upper-case, colon-separated addresses, and those are
        // kept as given. Otherwise a null or empty value aborts, a value with colons such as
        // "aa:bb:cc:dd:ee:ff" is normalised with Util.formatMac, and one without colons is stored
        // unchanged.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            if (TextUtils.isEmpty(mac)) {
                Log.e(TAG, "mac address is empty");
                return;
            }
            if (mac.contains(":")) {
                realMac = Util.formatMac(mac);
            }
        }
        // dealWithConnect compares this string exactly with Util.formatMac of each device MAC, so
        // a target kept unformatted matches only if it already equals that formatted form.
        mConnMacAddress = realMac;

        // Scanning starts before the first match attempt; the immediate dealWithConnect covers
        // devices already listed, and later discoveries repeat it.
        startScan();
        dealWithConnect();
    }


    /**
     * Picks the first entry whose formatted MAC equals the target and asks the SDK to connect with
     * a freshly built QNUser. With no match it only logs; the target stays set, so the discovery
     * listener tries again.
     */
    private void dealWithConnect() {
        Log.i(TAG, "dealWithConnect");
        final QNBleDevice finalDevice;
        QNBleDevice bleDevice = null;
        // Iterates over a copy so that discoveries appending to devicesList cannot disturb the
        // loop.
        List<QNBleDevice> tmpList = new ArrayList<>(devicesList);
        if (tmpList.size() > 0) {
            for (QNBleDevice device : tmpList) {
                if (device != null) {
                    String currentMac = Util.formatMac(device.getMac());
                    Log.i(TAG, "currentMac:" + currentMac);
                    if (currentMac.equals(mConnMacAddress)) {
                        bleDevice = device;
                        break;
                    }
                }
            }
        }
        // Copied into a final local so the anonymous callback can capture the chosen device.
        finalDevice = bleDevice;

        if (finalDevice == null) {
            Log.e(TAG, "connect device failed, device is null");
        } else {
            QNBleApi.getInstance(mContext).connectDevice(finalDevice, createQNUser(), new QNResultCallback() {
                @Override
                public void onResult(int code, String msg) {
                    Log.d("ConnectActivity", "连接设备返回:" + msg);
                    // On OK, scanning stops, the device is kept for disconnect and state 1 goes to
                    // the manager; any other code sends state 3 and leaves the target set.
                    if (code == CheckStatus.OK.getCode()) {
                        stopScan();
                        mConnectBleDevice = finalDevice;
                        mManager.sendConnectState(1, true);
                    } else {
                        mManager.sendConnectState(3, true);
                    }
                }
            });
        }

    }

    @Override
    public void disconnect() {
        Log.i(TAG, "disconnect");
        // If no connection ever succeeded, this only clears the pending target MAC.
        if (mConnectBleDevice == null) {
            Log.e(TAG, "ConnectBleDevice is null");
            mConnMacAddress = "";
            return;
        }
        // Only an OK result clears the device and the target and sends state 0; on any other code
        // both stay set and the manager hears nothing.
        QNBleApi.getInstance(mContext).disconnectDevice(mConnectBleDevice, new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d("ConnectActivity", "断开连接设备返回:" + msg);
                if (code == CheckStatus.OK.getCode()) {
                    mConnectBleDevice = null;
                    mConnMacAddress = "";
                    mManager.sendConnectState(0, true);
                }
            }
        });
    }

    @Override
    public void setUser(User user) {
        this.mUser = user;
    }

    private QNUser createQNUser() {
        // A missing user is replaced by a default User kept in mUser, so later calls reuse that
        // same object.
        if (mUser == null) {
            mUser = new User();
        }

        UserShape userShape;
        // Shape codes 1 to 4 map to SDK shapes; any other value, 0 included, gives SHAPE_NONE.
        switch (mUser.getChoseShape()) {
            case 1:
                userShape = UserShape.SHAPE_SLIM;
                break;
            case 2:
                userShape = UserShape.SHAPE_NORMAL;
                break;
            case 3:
                userShape = UserShape.SHAPE_STRONG;
                break;
            case 4:
                userShape = UserShape.SHAPE_PLIM;
                break;
            default:
                userShape = UserShape.SHAPE_NONE;
                break;
        }
        UserGoal userGoal;
        // Goal codes 1 to 6 map to SDK goals, e.g. 3 gives GOAL_GAIN_MUSCLE; any other value gives
        // GOAL_NONE.
        switch (mUser.getChoseGoal()) {
            case 1:
                userGoal = UserGoal.GOAL_LOSE_FAT;
                break;
            case 2:
                userGoal = UserGoal.GOAL_STAY_HEALTH;
                break;
            case 3:
                userGoal = UserGoal.GOAL_GAIN_MUSCLE;
                break;
            case 4:
                userGoal = UserGoal.POWER_OFTEN_EXERCISE;
                break;
            case 5:
                userGoal = UserGoal.POWER_LITTLE_EXERCISE;
                break;
            case 6:
                userGoal = UserGoal.POWER_OFTEN_RUN;
                break;
            default:
                userGoal = UserGoal.GOAL_NONE;
                break;

        }
        // buildUser's callback only logs, so a rejected profile is not reported, and the returned
        // QNUser is used as it comes.
        Log.i(TAG, "user-->" + mUser.toString());
        //创建body模式算法user
        return QNBleApi.getInstance(mContext).buildUser(mUser.getUserId(), mUser.getHeight(), mUser.getGender(), mUser.getBirthDay(), mUser.getAthleteType(), userShape, userGoal, mUser.getClothesWeight(), new QNResultCallback() {
            @Override
            public void onResult(int code, String msg) {
                Log.d("ConnectActivity", "创建用户信息返回:" + msg);
            }
        });
    }

    /**
     * Maps a state code to a status label and a button label from string resources and logs both;
     * nothing is stored or sent, so the log is its only effect. Connection events pass 0 to 3, and
     * scale state changes pass their own codes through the same table.
     */
    private void setBleStatus(int state) {
        String connState, btnText;
        switch (state) {
            case 2:
                connState = mContext.getString(R.string.connecting);
                btnText = mContext.getString(R.string.disconnected);
                break;
            case 1:
                connState = mContext.getString(R.string.connected);
                btnText = mContext.getString(R.string.disconnected);
                break;
            case 3:
                connState = mContext.getString(R.string.disconnect_in_progress);
                btnText = mContext.getString(R.string.connect);
                break;
            case 9:
                connState = mContext.getString(R.string.measure_complete);
                btnText = mContext.getString(R.string.disconnected);
                break;
            case 8:
                connState = mContext.getString(R.string.measuring_heart_rate);
                btnText = mContext.getString(R.string.disconnected);
                break;
            case 5:
                connState = mContext.getString(R.string.measuring);
                btnText = mContext.getString(R.string.disconnected);
                break;
            case 7:
                connState = mContext.getString(R.string.impedance_measured);
                btnText = mContext.getString(R.string.disconnected);
                break;
            case 14:
                connState = mContext.getString(R.string.measure_fail);
                btnText = mContext.getString(R.string.disconnected);
                Log.d(TAG, "身高体重秤测量失败");
                break;
            case 6:
                connState = mContext.getString(R.string.real_time_weight_measurement);
                btnText = mContext.getString(R.string.disconnected);
                break;
            case 10:
                connState = mContext.getString(R.string.start_set_wifi);
                btnText = mContext.getString(R.string.disconnected);
                Log.d(TAG, "开始设置WiFi");
                break;
            case 11:
                connState = mContext.getString(R.string.success_to_set_wifi);
                btnText = mContext.getString(R.string.disconnected);
                Log.d(TAG, "设置WiFi成功");
                break;
            case 12:
                connState = mContext.getString(R.string.failed_to_set_wifi);
                btnText = mContext.getString(R.string.disconnected);
                Log.d(TAG, "设置WiFi失败");
                break;
            default:
                // Reached by 0 from onDisconnected and onConnectError and by any code not listed,
                // e.g. 4 or 13, all giving the disconnected label with the connect button text.
                connState = mContext.getString(R.string.connection_disconnected);
                btnText = mContext.getString(R.string.connect);
                break;
        }
        Log.i(TAG, "stateString-->" + connState + "---btnString-->" + btnText);
    }

}
