/*
 * Adapts a Bluetooth LE device to the generic device-control base class. onInit builds a
 * BluetoothDeviceStateManager from the stored BleConfig, onSend forwards commands through that
 * manager, and onRelease stops its service. The manager reports events back through the
 * bleDeviceObserver field, which relays data, errors, readiness, power and online/offline changes
 * to onDeviceDataListener. The manager field is the state all methods share: it stays null until
 * onBleInit runs, and a send made before then is only logged.
 */
package com.calsalio.device.sdk;

import android.text.TextUtils;

import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.callback.IDataConverter;
import com.calsalio.device.logic.control.callback.SendListener;
import com.calsalio.device.logic.control.manager.BluetoothDeviceStateManager;
import com.calsalio.device.logic.control.manager.ob.IBleDeviceObserver;
import com.calsalio.device.sdk.base.DeviceControlSDK;
import com.calsalio.device.sdk.bean.BleRecvData;
import com.calsalio.device.sdk.bean.DevBleData;
import com.calsalio.device.sdk.bean.DevType;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.callback.OnSendListener;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.ProtocolBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;

import java.util.List;

public class BleDeviceControlSDK extends DeviceControlSDK<DevBleData, BleConfig> {

    /**
     * Configuration the manager is started with; onInit stores configData.clone() here and later
     * writes the protocol's product version into it.
     */
    private BleConfig config;
    /**
     * Taken from the incoming config; when non-null, onSend converts String payloads to bytes with
     * it, and onInit starts the manager at once, before the protocol is checked.
     */
    private IDataConverter dataConverter;

    public BleDeviceControlSDK(DeviceBean bean) {
        super(bean);
    }

    /**
     * With a converter, the manager starts before the data version is set; without one, it starts
     * only after a product version is read from the protocol list. A null JSON bean, a null
     * protocol model or an empty list each report error -4, and in those cases the manager exists
     * only if a converter was present.
     */
    @Override
    protected void onInit(final BleConfig configData, DeviceJsonBean deviceJsonBean, final boolean isProtocolLoadSucess) {
        this.dataConverter = configData.getDataConverter();
        this.config = configData.clone();
        if (dataConverter != null) {
            onBleInit(config);
        }
        if (deviceJsonBean != null) {
            ProtocolDataModel protocolDataModel = deviceJsonBean.getProtocolDataModel();
            if (protocolDataModel == null) {
                if (onDeviceDataListener != null) {
                    onDeviceDataListener.onDeviceException(-4, new Exception("no xml protocol!"));
                }
                return;
            }
            List<ProtocolBean> protocolBeanList = protocolDataModel.getList();
            if (protocolBeanList != null && protocolBeanList.size() > 0) {
                // Only the first protocol entry counts; with two entries of different product
                // versions, the first one's version becomes the data version.
                this.config.setDataVersion(protocolBeanList.get(0).getProductVersion());
                // Skips a second start when the converter branch above already created a manager.
                if (bluetoothDeviceStateManager == null) {
                    onBleInit(this.config);
                }
            } else {
                if (onDeviceDataListener != null) {
                    onDeviceDataListener.onDeviceException(-4, new Exception("no xml protocol!"));
                }
            }
        } else {
            if (onDeviceDataListener != null) {
                onDeviceDataListener.onDeviceException(-4, new Exception("error on get xml protocol!"));
            }
        }
    }


    /**
     * Null until onBleInit runs; isDeviceAlready, onSend and onRelease each check it before use.
     */
    private BluetoothDeviceStateManager bluetoothDeviceStateManager;

    /**
     * Each call creates a fresh manager, starts its service with the given config and then
     * subscribes bleDeviceObserver to its events.
     */
    private void onBleInit(BleConfig config) {
        bluetoothDeviceStateManager = new BluetoothDeviceStateManager();
        bluetoothDeviceStateManager.startBleService(config);
        bluetoothDeviceStateManager.registerObserver(bleDeviceObserver);

    }


    @Override
    protected boolean isDeviceAlready() {
        // Not ready before init has created a manager, even if a connection exists elsewhere.
        return bluetoothDeviceStateManager != null && bluetoothDeviceStateManager.getConnected();
    }


    /**
     * A null payload or a missing manager returns without invoking the listener. Failures reported
     * by the manager map to -2 for an EncodeException and -1 for any other error.
     */
    @Override
    protected void onSend(DevBleData devBleData, final OnSendListener listener) {
        if (devBleData == null) {
            return;
        }
        Object data = devBleData.getData();
        int cmd = devBleData.getCmd();
        // Only String payloads are converted; a String stays a String when no converter is set,
        // and other types pass through unchanged.
        if (data instanceof String) {
            String strData = (String) data;
            if (dataConverter != null) {
                data = dataConverter.convertToBytes(strData);
            } else {
                data = strData;
            }
        }
        try {
            if (bluetoothDeviceStateManager == null) {
                Logc.i("Should not control before init completely!");
                return;
            }
            bluetoothDeviceStateManager.send(cmd, data, bean.getMacAddress(), new SendListener() {
                @Override
                public void onSendSuccess(int cmd, Object object) {
                    if (listener != null) {
                        listener.onSucess();
                    }
                    Logc.i("onSendSuccess");
                }

                @Override
                public void onSendFailed(int cmd, Object object, Throwable e) {
                    if (listener != null) {
                        if (e instanceof EncodeException) {
                            listener.onFailed(-2, e);
                        } else {
                            listener.onFailed(-1, e);
                        }
                    }
                    Logc.i("onSendFailed:" + e);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown synchronously by send are only printed, so the caller's listener
            // never hears of them.
            e.printStackTrace();
        }
    }

    @Override
    protected void onRelease() {
        if (bluetoothDeviceStateManager != null) {
            bluetoothDeviceStateManager.stopBleService();//一定要关闭服务
        }

    }

    /**
     * Online and reconnect events are matched against this device's MAC address. Received data,
     * errors, readiness and power are forwarded without a MAC check, each tagged with its own
     * DevType.
     */
    private IBleDeviceObserver bleDeviceObserver = new IBleDeviceObserver() {
        @Override
        public void onReceive(int cmd, byte[] body, String json) {
            if (onDeviceDataListener == null) {
                return;
            }

            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_BLE_DATA, new BleRecvData(cmd, body, json));
        }

        @Override
        public void onDeviceOnlineListener(boolean isOnline, String macAddr) {
            // The match is case-insensitive, so "aa:bb" matches a bean holding "AA:BB"; an empty
            // address or another device's address is ignored.
            if (TextUtils.isEmpty(macAddr) || !bean.getMacAddress().equalsIgnoreCase(macAddr)) {
                return;
            }
            Logc.e("[" + macAddr + (isOnline ? "] 设备在线" : "]sheb离线"));
            if (isOnline && onDeviceDataListener != null) {
                onDeviceDataListener.onDeviceOnLine();
            } else if (onDeviceDataListener != null) {
                onDeviceDataListener.onDeviceOffLine();
            }
        }

        @Override
        public void onDeviceReconnect(String deviceMac) {
            if (TextUtils.isEmpty(deviceMac) || !bean.getMacAddress().equalsIgnoreCase(deviceMac)) {
                return;
            }
            if (onDeviceDataListener != null) {
                String errMsg = "[" + deviceMac + ":重连]";
                Logc.e(errMsg);
                // A reconnect of this device reaches the listener as exception -5, not as an
                // offline event.
                onDeviceDataListener.onDeviceException(-5, new Exception(errMsg));
            }
        }

        @Override
        public void onDeviceError(String errInfo) {
            if (onDeviceDataListener == null) {
                return;
            }
            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_BLE_ERR, errInfo);
        }

        @Override
        public void onDeviceReady(String macAddress) {
            if (onDeviceDataListener == null) {
                return;
            }
            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_BLE_READY, macAddress);
        }

        @Override
        public void onPower(int power) {
            if (onDeviceDataListener == null) {
                return;
            }

            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_BLE_ONPOWER, power);
        }

        @Override
        public String getTargetDeviceMacAddress() {
            // Without a bean, the manager is given no target address.
            if (bean == null) {
                return null;
            }
            return bean.getMacAddress();
        }
    };
}
