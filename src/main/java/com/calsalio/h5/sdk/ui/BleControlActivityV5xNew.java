/*
 * Extends the BLE activity with a direct data channel for the H5 page and with URI-driven
 * commands. initBleManagerCom builds a BleControlDelegate from a BleConfig whose status callback
 * feeds every connection state into sendBleState. Here, sendBleState also pushes configProtocol to
 * the page once the link is READY. The activity registers itself with h5BridgeManager, so the
 * page's setBleData and getBleData calls arrive as commands 80 and 87 on the delegate. Intents
 * arriving through onNewIntent with host h5ble are parsed from their URI, and /send2Ble turns the
 * query parameters into a JSON read request.
 */
package com.calsalio.h5.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalio.bluetoothbase.ViseBluetooth;
import com.calsalio.bluetoothbase.callback.IConnectStatusCallback;
import com.calsalio.bluetoothbase.common.ConnectState;
import com.calsalio.bluetoothoperate.device.BaseBluetoothDevice;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.device.logic.control.BleControlDelegate;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.ICtrlCallbackEx;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.callback.IGetBleDataInterfaceV5x;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BleControlActivityV5xNew extends BleControlActivityV5x implements IGetBleDataInterfaceV5x {
    private static final String TAG = BleControlActivityV5xNew.class.getSimpleName();
    protected BaseBluetoothDevice.IOnDataCallback onDataCallback;

    public static void startH5Ble3AControlActivity(Context context, H5PackParamBean param) {
        Intent intent = new Intent(context, BleControlActivityV5xNew.class);
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", param);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void sendBleState(int state) {
        super.sendBleState(state);
        // The parent has only started its background protocol registration at this point, so the
        // config push does not wait for that thread. The push is skipped while configProtocol or
        // the bridge is null.
        if (state == ConnectState.READY.getCode()
                && configProtocol != null
                && h5BridgeManager != null
        ) {
            h5BridgeManager.updateConfigData(configProtocol);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleIntent is private and called only here, so only intents delivered to an existing
        // instance are routed. A URI with host h5ble and path /send2Ble is sent to the device, and
        // other hosts and paths are ignored.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();

        if (data == null) {
            return;
        }

        String host = data.getHost();
        String path = data.getPath();
        if (host == null || path == null) {
            return;
        }
        switch (host) {
            case "h5ble": {
                switch (path) {
                    case "/send2H5": {
                        send2H5(data);
                    }
                    break;
                    case "/send2Ble": {
                        sendBleCommand(data);
                    }
                    break;
                    default:
                        break;
                }
            }
            break;
            default:
                break;

        }
    }

    /**
     * Returns every query parameter except the excluded names, with one value per name. For a
     * repeated name, Uri.getQueryParameter gives the first value.
     */
    private Map<String, String> getUriParametersMap(Uri data, List<String> excludeParametersNames) {
        // getQueryParameterNames() returns an unmodifiable set, so copy it before removing
        Set<String> paramNames = new HashSet<>(data.getQueryParameterNames());
        paramNames.removeAll(excludeParametersNames);

        Map<String, String> params = new HashMap<>();
        for (String paramName : paramNames) {
            params.put(paramName, data.getQueryParameter(paramName));
        }
        return params;
    }

    private void sendBleCommand(Uri data) {
        String method = "method";

        // Every parameter except method becomes a JSON string value, so ?method=read&mode=2 yields
        // {"mode":"2"}. That object is sent as a command 87 read whose outcome is only logged.
        Map<String, String> params = getUriParametersMap(data, new ArrayList<String>(Collections.singletonList(method)));
        Gson gson = new Gson();
        String json = gson.toJson(params);

        getBleData(json, new IH5BleCallBack() {
            @Override
            public void onSucess(String json) {
                // 成功
                Logc.d("getBleData OK: " + json);
            }

            @Override
            public void onFailed(String code) {
                Logc.e("getBleData FAIL: " + code);
            }
        });
    }

    private void send2H5(Uri data) {
        String method = "method";
        String eventTypeString = data.getQueryParameter(method);
        if (eventTypeString == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        Set<String> paramNames = data.getQueryParameterNames();
        if (paramNames != null) {
            for (String paramName : paramNames) {
                if (TextUtils.equals(paramName, method)) {
                    continue;
                }
                params.put(paramName, data.getQueryParameter(paramName));
            }
        }
    }

    @Override
    public void initExtraH5NativeBridge() {
        if (h5BridgeManager != null) {
            // Registering this activity as the bridge's data interface routes the page's
            // setBleData and getBleData calls to the overrides below.
            h5BridgeManager.setGetBleeDataInterface(this);
        }
    }

    /**
     * 初始化BLE
     */
    @Override
    protected void initBleManagerCom() {
        BluetoothDeviceManager.getInstance().init(this);
        // Scans and connection attempts both wait 5000 ms, and the config allows 0 reconnections.
        ViseBluetooth.getInstance().setScanTimeout(5000);
        deviceControlDelegate = new BleControlDelegate();
        // The delegate receives whatever sendListenerEx holds at this moment, which the parent's
        // onCreate assigns before calling its own super.onCreate.
        deviceControlDelegate.setSendListenerEx(sendListenerEx);
        bleConfig = new BleConfig();
        bleConfig.setDeviceBean(deviceBean);
        //Set the waiting time for device connection
        bleConfig.setConnectTimeOut(5 * 1000);
        //Set Maximum number of reconnections
        bleConfig.setMaxReconnect(0);
        bleConfig.setLegacyDevice(false);
        //Set device connection status callback
        bleConfig.setConnectStatusCallback(new IConnectStatusCallback() {
            @Override
            public void onStatus(int status) {
                Logc.d(TAG + "connect_status", status + "");
                newestStatus = status;
                sendBleState(status);
            }
        });
        // A subclass must assign onDataCallback before this method runs, since a null value is
        // never handed to the config.
        if (onDataCallback != null) {
            bleConfig.setOnDataCallback(onDataCallback);
        }
        deviceControlDelegate.setOnUpdateBleDataInView(onUpdateBleDataInView);
        deviceControlDelegate.onCreate(bleConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setBleData(String data, IH5BleCallBack h5CallBack) {
        // Writes use command 80. Either failure passes the throwable's message, which may be null,
        // to the page.
        deviceControlDelegate.send(data, 80, new ICtrlCallback() {
            @Override
            public void onSucess() {
                //设置成功不进行回调
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (h5CallBack != null) {
                    h5CallBack.onFailed(throwable.getMessage());
                }
            }

            @Override
            public void onProtocolError(Throwable throwable) {
                if (h5CallBack != null) {
                    h5CallBack.onFailed(throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void getBleData(final String data, IH5BleCallBack h5CallBack) {
        // Reads use command 87. The extended success passes the device's result string, while the
        // plain success echoes the request data back, so the page receives a string either way.
        deviceControlDelegate.send(data, 87, new ICtrlCallbackEx() {
            @Override
            public void onSuccess(String result) {
                if (h5CallBack != null) {
                    h5CallBack.onSucess(result);
                }
            }

            @Override
            public void onSucess() {
                if (h5CallBack != null) {
                    h5CallBack.onSucess(data);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (h5CallBack != null) {
                    h5CallBack.onFailed(throwable.getMessage());
                }
            }

            @Override
            public void onProtocolError(Throwable throwable) {
                if (h5CallBack != null) {
                    h5CallBack.onFailed(throwable.getMessage());
                }
            }
        });
    }

}
