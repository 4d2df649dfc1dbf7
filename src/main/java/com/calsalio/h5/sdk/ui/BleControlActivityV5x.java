/*
 * Activity that drives an H5 device page over BLE: control JSON from the page goes out as command
 * 64 through deviceControlDelegate, and device replies reaching sendListenerEx are pushed to
 * h5BridgeManager as run data. When the link reports READY, the device description is registered
 * with ProtocolManager on a background thread, and real-time data is then requested.
 * sendFromMassage is a second write path that encodes the JSON itself with getPackDataBean and
 * ProtocolManager and writes it straight through BluetoothDeviceManager.
 */
package com.calsalio.h5.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calsalio.bluetoothbase.callback.IBleCallback;
import com.calsalio.bluetoothbase.common.ConnectState;
import com.calsalio.bluetoothbase.exception.BleException;
import com.calsalio.bluetoothbase.utils.HexUtil;
import com.calsalio.bluetoothoperate.manager.BluetoothDeviceManager;
import com.calsalio.bluetoothoperate.mode.HetOpenPlatformCmdInfo;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.SendListenerEx;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.callback.IH5BleCallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.DeviceProBean;
import com.calsalio.xml.protocol.model.PacketDataBean;
import com.calsalio.xml.protocol.model.ProtocolBean;
import com.calsalio.xml.protocol.utils.GsonTool;

import java.util.ArrayList;
import java.util.List;

public class BleControlActivityV5x extends H5ComBle3AControlActivityV5X {

    /*
    *这个列表包含了一些特殊产品，这些产品不支持独立的命令 0X0037
     */
    private static final List<Integer> productsNotSupport0X0037 = new ArrayList<>();

    /**
     * Adds a product id to the shared static list at most once, so registering the same id
     * repeatedly does not grow the list.
     */
    public static void registerProductNotSupport0X0037(int productId) {
        List<Integer> list = productsNotSupport0X0037;
        if (!list.contains(productId)) {
            list.add(productId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the listener already exists while the parent sets up.
        // A successful reply is pushed to the page as run data, while a failure is only logged and
        // reaches no H5 callback.
        sendListenerEx = new SendListenerEx() {
            @Override
            public void onSendSuccess(int i, Object o, String s) {
                Logc.d("Send response: " + s);
                if (h5BridgeManager != null) {
                    h5BridgeManager.updateRunData(s);
                }
            }

            @Override
            public void onSendFailed(int i, Object o, Throwable throwable) {
                Logc.d("Send failed: " + throwable);
            }
        };
        super.onCreate(savedInstanceState);
    }

    public static void startH5Ble3AControlActivity(Context context, H5PackParamBean param) {
        Intent intent = new Intent(context, BleControlActivityV5x.class);
        // The extra key is the literal text with an equals sign and a trailing space, and the
        // reading side must use exactly the same string. FLAG_ACTIVITY_NEW_TASK lets this start
        // from a non-Activity context.
        intent.putExtra("HH5_PACK_PARAM_BEAN= ", param);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void send(String json, IMethodCallBack iMethodCallBack) {
        // The parent's send runs first, then the same json is also passed to the three-argument
        // overload as command 64.
        super.send(json, iMethodCallBack);
        send(json, 64, iMethodCallBack);
    }

    @Override
    public void sendBleState(int state) {
        super.sendBleState(state);
        if (state == ConnectState.READY.getCode()) {
            new Thread(() -> {
                // Serialising deviceBean with Gson and parsing it back as DeviceProBean copies the
                // fields whose names match into a fresh object, which is then registered with
                // ProtocolManager.
                String s = GsonTool.getInstance().toJson(deviceBean);
                DeviceProBean deviceProBean = GsonTool.getInstance().toObject(s, DeviceProBean.class);
                // mac 地址传递
                if (deviceBean.getProductFlag() == 1) {
                    deviceProBean.setMacAddress(deviceBean.getPhysicalAddr());
                }
                ProtocolManager.getInstance().addDevice(deviceProBean);
                // The real-time reply is only logged and a failure is ignored, so nothing from
                // this request reaches the page here.
                if (deviceBean.getProductId() != 12220) { //产品 12220 连接成功后不请求实时数据

                    getBLERealTimeDataCom(new IH5BleCallBack() {
                        @Override
                        public void onSucess(String json) {
                            Logc.d("Real time data after initialization: " + json);
                        }

                        @Override
                        public void onFailed(String code) {
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Maps the delegate's outcome to codes for the H5 side: 0 for success, -1 for a send failure
     * and -2 for a protocol error. Each case hands back the original request json rather than a
     * device reply, and a null callback is allowed.
     */
    public void send(String json, int cmd, IMethodCallBack methodCallBack) {
        deviceControlDelegate.send(json, cmd, new ICtrlCallback() {
            @Override
            public void onSucess() {
                if (methodCallBack != null) {
                    methodCallBack.onSucess(0,
                            json);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (methodCallBack != null) {
                    methodCallBack.onFailed(-1,
                            json);
                }
            }

            @Override
            public void onProtocolError(Throwable throwable) {
                if (methodCallBack != null) {
                    methodCallBack.onFailed(-2,
                            json);
                }
            }
        });
    }

    /**
     * 发送指令,通过设备管理发送指令
     */
    public void sendFromMassage(final int cmd, final String json) {
        // An encode exception is printed and not rethrown, and no write is made.
        PacketDataBean packDataBean = getPackDataBean(json);
        byte[] dataByte = null;
        try {
            dataByte = ProtocolManager.getInstance().encode(packDataBean);
            Logc.d("dataByte: " + HexUtil.encodeHexStr(dataByte) + ", json: " + json);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The packet header built in getPackDataBean and this write both use command 64. Results
        // are only logged.
        BluetoothDeviceManager.getInstance().write(new HetOpenPlatformCmdInfo(new IBleCallback<HetOpenPlatformCmdInfo>() {
            @Override
            public void onSuccess(HetOpenPlatformCmdInfo data, int from) {
                Logc.e("数据下发成功 :::: json = " + json);
            }

            @Override
            public void onFailure(BleException exception) {
                Logc.e("数据下发失败 :::: error = " + exception.toString());
            }
        })
                .setMac(deviceBean.getPhysicalAddr())   //设备mac
                .setCmd(64)
                .setSendParameter(dataByte));  //数据
    }

    public PacketDataBean getPackDataBean(String paramTsl) {
        PacketDataBean packDataBean = new PacketDataBean();
        packDataBean.setJson(paramTsl);

        packDataBean.setCommand((short) 64);
        packDataBean.setDeviceMac(deviceBean.getPhysicalAddr());
        // The narrowing casts keep only the low bits, so a subtype id of 300 is written as the
        // byte 44.
        packDataBean.setDeviceType((short) deviceBean.getDeviceTypeId());
        packDataBean.setDeviceSubType((byte) deviceBean.getDeviceSubtypeId());
        int productVersion = 0;
        try {
            // The first protocol entry for the product supplies the data version. Any exception
            // here, such as an empty list, is printed and leaves the version at 0.
            ProtocolBean protocolBean = (ProtocolBean) ProtocolManager.getInstance().getProtocolByProductId(this, deviceBean.getProductId()).getList().get(0);
            productVersion = protocolBean.getProductVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        packDataBean.setDataVersion(productVersion);
        return packDataBean;
    }

}
