/*
 * Adds Bluetooth LE handling on top of the common H5 control activity. After the parent has built
 * the web view and bridge, onCreate requests Bluetooth through startTaskWithBle and then starts
 * the subclass's BLE manager; onDestroy tears that manager down. The page's BLE data requests
 * (real-time, timed, history, clear) arrive through IGetBleDataInterface and pass one-to-one to
 * abstract ...Com methods that subclasses implement. The send methods push BLE state, power and
 * status data back to the page through h5BridgeManager.
 */
package com.calsalio.h5.sdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.callback.IGetBleDataInterface;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.h5.sdk.callback.IH5BleHistroyCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

import java.util.TreeMap;

/**
 * H5 Base BLE Control Activity
 */
public abstract class H5BaseBleControlActivity extends H5CommonBaseControlActivity implements IGetBleDataInterface {

    private final String TAG = H5BaseBleControlActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initBleManagerCom runs whether or not the Bluetooth request returned RESULT_OK. Only the
        // failure path logs first and wraps the call in a try/catch, so a subclass must cope with
        // Bluetooth being unavailable.
        startTaskWithBle(result -> {
            if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                ///有ble蓝牙设备
                initBleManagerCom();
            } else {
                Logc.e("Something might be wrong! " + getString(R.string.common_h5_no_bluetooth));
                try {
                    initBleManagerCom();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initExtraH5NativeBridge() {
        // The parent's initData calls this right after building the bridge manager, so the bridge
        // routes the page's BLE data requests to this activity.
        if (h5BridgeManager != null) {
            h5BridgeManager.setGetBleeDataInterface(this);
        }
    }

    @Override
    public void initControlData() {

    }

    @Override
    protected void send(String json, IMethodCallBack iMethodCallBack) {

    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, so the web view and Rx subscriptions are already released
        // when destroyBleManagerCom is called.
        super.onDestroy();
        destroyBleManagerCom();
    }

    //初始化BLE管理
    protected abstract void initBleManagerCom();

    //销毁BLE管理
    protected abstract void destroyBleManagerCom();

    protected abstract void setBLETimeDataCom(IH5BleCallBack callBack);

    @Override
    public void setBLETimeData(IH5BleCallBack callBack) {
        setBLETimeDataCom(callBack);
    }

    //获取实时数据
    protected abstract void getBLERealTimeDataCom(IH5BleCallBack callBack);

    @Override
    public void getBLERealTimeData(IH5BleCallBack callBack) {
        getBLERealTimeDataCom(callBack);
    }

    //获取空调等历史数据
    protected abstract void getBLETimeDataCom(IH5BleCallBack callBack);

    @Override
    public void getBLETimeData(IH5BleCallBack callBack) {
        getBLETimeDataCom(callBack);
    }

    //获取计步历史等历史数据
    protected abstract void getBLEHistoryDataCom(IH5BleHistroyCallBack callBack);

    @Override
    public void getBLEHistoryData(IH5BleHistroyCallBack callBack) {
        getBLEHistoryDataCom(callBack);
    }

    protected abstract void clearBleHistroyDateCom();

    @Override
    public void clearBleHistroyDate() {
        clearBleHistroyDateCom();
    }


    /**
     * H5 BLE status change state
     *
     * @param state BLE state
     */
    public void sendBleState(int state) {
        // Each send method does nothing when the bridge manager was never created.
        if (h5BridgeManager != null) {
            h5BridgeManager.sendBleState(state);
        }
    }


    /**
     * H5 BLE power state
     *
     * @param powerState BLE power state
     */
    public void sendBLEPower(int powerState) {
        if (h5BridgeManager != null) {
            h5BridgeManager.sendBLEPower(powerState);
        }
    }

    /**
     * H5 BLE 实时状态变化
     *
     * @param data 蓝牙data
     */
    public void sendBLEStatusData(String data) {
        if (h5BridgeManager != null) {
            h5BridgeManager.sendBLEStatusData(data);
        }
    }

    public void relNativeProxyHttp(String api,TreeMap<String, String> para, int isPost, int isUserApi, IMethodCallBack callBack) {
        if (h5BridgeManager != null) {
            h5BridgeManager.relNativeProxyHttp(api, para, isPost, isUserApi, callBack);
        }
    }


}
