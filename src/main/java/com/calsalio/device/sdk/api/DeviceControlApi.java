/*
 * Wraps the server calls a device page needs: fetching config, run and error data, loading
 * protocol definitions, and posting control packets. Each fetch subscribes to an Rx call from
 * DeviceApi and reports through the single OnDeviceDataListener given to the constructor.
 * Successful payloads are turned back into JSON with GsonUtil and tagged with a DevType.
 * getRunFromServer also moves the DeviceBean's online status between OFFLINE and SERVER_ONLINE,
 * firing the online or offline callback on each change. send(DeviceBean, ...) lets ProtocolManager
 * rewrite the JSON with an update flag before the deviceId-based send posts it.
 */
package com.calsalio.device.sdk.api;

import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.bean.DeviceConfigBean;
import com.calsalio.device.logic.bean.DigitalBean;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.device.logic.control.manager.DeviceStatusEnum;
import com.calsalio.device.sdk.bean.DevType;
import com.calsalio.device.sdk.bean.DeviceJsonBean;
import com.calsalio.device.sdk.callback.OnDeviceDataListener;
import com.calsalio.device.sdk.callback.OnSendListener;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.model.PacketDataBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * @Description 控制api(与服务器交互部分)
 */
public class DeviceControlApi {
    /**
     * Shared sink for every fetch result; it may be null, so each callback checks it before use.
     */
    private OnDeviceDataListener onDeviceDataListener;

    public DeviceControlApi(OnDeviceDataListener onDeviceDataListener) {
        this.onDeviceDataListener = onDeviceDataListener;
    }

    /**
     * 获取配置
     */
    public void getConfigFromServer(final DeviceBean bean) {
        // Code 0 means success, and the data payload is re-serialised to a JSON string and
        // delivered as DEV_CONFIG. Any other code becomes an exception carrying the server
        // message, and a null result is ignored.
        DeviceApi.getApi().getConfig(bean.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> s) {
                if (s != null) {
                    if (s.getCode() == 0) {
                        if (onDeviceDataListener != null) {
                            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_CONFIG, GsonUtil.getInstance().toJson(s.getData()));
                        }
                    } else {
                        if (onDeviceDataListener != null) {
                            onDeviceDataListener.onDeviceException(s.getCode(), new Exception(s.getMsg()));
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // Transport failures are only printed; the listener is not called from this path.
                e.printStackTrace();
            }
        });
    }

    /**
     * 获取运行数据，并据此更新设备在线状态
     */
    public void getRunFromServer(final DeviceBean bean) {
        DeviceApi.getApi().getRun(bean.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> s) {
                if (s != null) {
                    if (s.getCode() == 0) {
                        // Only a change out of OFFLINE fires onDeviceOnLine, so repeated
                        // successful polls do not announce the device again. The status is set
                        // before the callback fires.
                        if (bean.getOnlineStatus() == DeviceStatusEnum.OFFLINE.getStatus()) {
                            bean.setOnlineStatus(DeviceStatusEnum.SERVER_ONLINE.getStatus());

                            if (onDeviceDataListener != null) {
                                onDeviceDataListener.onDeviceOnLine();
                            }
                        }

                        // Run data is delivered on every success, whether or not the online status
                        // changed.
                        if (onDeviceDataListener != null) {
                            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_RUN,
                                    GsonUtil.getInstance().toJson(s.getData()));
                        }
                    } else if (s.getCode() == 100022006) {
                        // Code 100022006 is handled as the device going offline. The status
                        // becomes OFFLINE, and onDeviceOffLine fires only if the status was not
                        // already OFFLINE, so further polls of an offline device stay quiet.
                        Logc.w(bean.getMacAddress() + " 大循环离线 onlineStatus:" + bean.getOnlineStatus());
                        if (bean.getOnlineStatus() != DeviceStatusEnum.OFFLINE.getStatus()) {
                            bean.setOnlineStatus(DeviceStatusEnum.OFFLINE.getStatus());
                            if (onDeviceDataListener != null) {
                                onDeviceDataListener.onDeviceOffLine();
                            }
                        }
                    } else if (s.getCode() == 100022000) {
                        // Code 100022000 reaches the listener as an exception; any other non-zero
                        // code matches no branch and produces no callback.
                        if (onDeviceDataListener != null) {
                            onDeviceDataListener.onDeviceException(s.getCode(), new Exception(s.getMsg()));
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                // A ServerException keeps its own error code, while any other throwable is
                // reported with code -1. For example, a network timeout arrives as (-1, timeout),
                // which lets listeners tell the two kinds apart.
                if (throwable instanceof ServerException) {
                    ServerException serverException = (ServerException) throwable;
                    int code = serverException.getErrCode();
                    String msg = serverException.getMessage();
                    if (onDeviceDataListener != null) {
                        onDeviceDataListener.onDeviceException(code, throwable);
                    }
                    System.out.println("########## code:" + code + " msg:" + msg);
                } else {
                    if (onDeviceDataListener != null) {
                        onDeviceDataListener.onDeviceException(-1, throwable);
                    }
                }
            }
        });
    }

    /**
     * 获取设备异常信息
     */
    public void getErrorFromServer(final DeviceBean bean) {
        // Same success and failure split as getConfigFromServer, with the data tagged DEV_ERR.
        DeviceApi.getApi().getErrorData(bean.getDeviceId()).subscribe(new Action1<ApiResult<Object>>() {
            @Override
            public void call(ApiResult<Object> s) {
                if (s != null) {
                    if (s.getCode() == 0) {
                        if (onDeviceDataListener != null) {
                            onDeviceDataListener.onDeviceDataRecv(DevType.DEV_ERR, GsonUtil.getInstance().toJson(s.getData()));
                        }
                    } else {
                        if (onDeviceDataListener != null) {
                            onDeviceDataListener.onDeviceException(s.getCode(), new Exception(s.getMsg()));
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo(final DeviceBean bean) {
        DeviceApi.getApi().getDeviceInfo(bean.getDeviceId()).subscribe(new Action1<ApiResult<DeviceBean>>() {
            @Override
            public void call(ApiResult<DeviceBean> s) {
                if (s != null) {
                    if (s.getCode() == 0) {
                    } else {
                        if (onDeviceDataListener != null) {
                            onDeviceDataListener.onDeviceException(s.getCode(), new Exception(s.getMsg()));
                        }
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns the protocol's config JSON for the device's product id, or null when the device or
     * its device code is null. The device code is only checked and plays no part in the lookup.
     */
    public String getConfigJson(DeviceBean device) {
        if (device == null) {
            return null;
        }

        String deviceCode = device.getDeviceCode();
        if (deviceCode == null) {
            return null;
        }

        String json = ProtocolManager.getInstance().getConfigJson(device.getProductId());

        TextUtils.isEmpty(json);

        return json;
    }

    /**
     * Run-data counterpart of getConfigJson, with the same null rules and a product-id lookup.
     */
    public String getRunJson(DeviceBean device) {
        if (device == null) {
            return null;
        }

        String deviceCode = device.getDeviceCode();
        if (deviceCode == null) {
            return null;
        }

        String json = ProtocolManager.getInstance().getRunJson(device.getProductId());

        return json;
    }

    /**
     * 获取协议数据 - 协议版本-是否下载协议
     */
    public void getProtocolData(final DeviceBean deviceBean, final Action1<DeviceJsonBean> onNext, final Action1<Throwable> onError, final Action0 onComplate) {
        // A null device returns at once, so none of the three callbacks fire.
        if (deviceBean == null) {
            return;
        }

        int productId = deviceBean.getProductId();
        // The product id and the protocol version that ProtocolManager reports for this device
        // select the protocol list fetched from the server.
        String version = ProtocolManager.getInstance().getProtocolDate(AppDelegate.getAppContext(), deviceBean);
        DeviceApi.getApi().getProtocolListByProductId(String.valueOf(productId), version, 0).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                if (s != null) {
                    // loadFromJson runs before the config and run JSON are looked up, and all
                    // three results are bundled into one DeviceJsonBean for onNext. A null body
                    // skips onNext entirely.
                    ProtocolDataModel obj = ProtocolManager.getInstance().loadFromJson(AppDelegate.getAppContext(), s);

                    if (onNext != null) {
                        onNext.call(new DeviceJsonBean(getConfigJson(deviceBean), getRunJson(deviceBean), obj));
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The throwable is null-checked only for printing; it is forwarded to onError as
                // it is.
                if (throwable != null) {
                    throwable.printStackTrace();
                }
                if (onError != null) {
                    onError.call(throwable);
                }
            }
        }, new Action0() {
            @Override
            public void call() {
                // Completion is forwarded only when the caller supplied an action.
                if (onComplate != null) {
                    onComplate.call();
                }
            }
        });

    }


    /**
     * 获取设备匹配配置
     */
    public void getDeviceConfig(final int productId, final Action1<DeviceConfigBean> onNext, final Action1<Throwable> onError) {
        {
            // The config arrives as a DigitalBean whose value string holds JSON, which is parsed
            // into DeviceConfigBean. onNext fires only when the value is non-empty and parsing
            // yields an object, so an empty value produces no callback at all.
            DeviceApi.getApi().getDeviceConfig(String.valueOf(productId)).subscribe(new Action1<DigitalBean>() {
                @Override
                public void call(DigitalBean digitalBean) {
                    DeviceConfigBean deviceConfigBean = null;
                    if (digitalBean != null && !TextUtils.isEmpty(digitalBean.getValue())) {
                        String json = digitalBean.getValue();

                        deviceConfigBean = GsonUtil.getInstance().toObject(json, DeviceConfigBean.class);

                        if (deviceConfigBean != null) {
                            if (onNext != null) {
                                onNext.call(deviceConfigBean);
                            }
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (onError != null) {
                        onError.call(throwable);
                    }
                }
            });
        }
    }


    /**
     * Posts through setOfflineConfig with the fixed type "4" and the caller's isOffline flag. Code
     * 0 calls onSucess, another code calls onFailed with that code, and a transport error calls
     * onFailed with -1. A null result or null listener skips the result callbacks.
     */
    public void send(String deviceId, String json, String isOffline, final OnSendListener listener) {
        DeviceApi.getApi().setOfflineConfig(deviceId, "4", isOffline, json).subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> s) {
                if (s != null && listener != null) {
                    if (s.getCode() == 0) {
                        Logc.i("setOfflineConfig 大循环发送数据 成功");
                        listener.onSucess();
                    } else {
                        Logc.e("setOfflineConfig 大循环发送数据 失败");
                        listener.onFailed(s.getCode(), new Exception(s.getMsg()));
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Logc.e("setOfflineConfig 大循环发送数据 失败", e.toString());


                if (listener != null) {
                    listener.onFailed(-1, e);
                }
            }
        });
    }

    /**
     * 控制接口
     *
     * @param bean      设备
     * @param json 数据包
     * @param listener  回调
     */
    public void send(DeviceBean bean, String json, final OnSendListener listener) {
        // Device type, subtype and MAC are copied into the packet so ProtocolManager can compute
        // the update flag from them.
        PacketDataBean packetDataBean = new PacketDataBean();
        packetDataBean.setJson(json);
        if (bean != null) {
            //计算flag标志
            packetDataBean.setDeviceType((short) bean.getDeviceTypeId());
            packetDataBean.setDeviceSubType((byte) bean.getDeviceSubtypeId());
            packetDataBean.setDeviceMac(bean.getMacAddress());
        }
        // When ProtocolManager returns null or an empty string, the caller's JSON is sent
        // unchanged.
        String pJson = ProtocolManager.getInstance().calcUpdateFlag(packetDataBean);

        String needSend = json;
        if (!TextUtils.isEmpty(pJson)) {
            needSend = pJson;
        }

        send(bean.getDeviceId(), needSend, listener);
    }

    public void send(String deviceId, String packet, final OnSendListener listener) {
        // Same result handling as the offline variant, but through setConfig and without an
        // offline flag.
        DeviceApi.getApi().setConfig(deviceId, "4", packet).subscribe(new Action1<ApiResult<String>>() {
            @Override
            public void call(ApiResult<String> s) {
                if (s != null && listener != null) {
                    if (s.getCode() == 0) {
                        Logc.i("大循环发送数据 成功");
                        listener.onSucess();
                    } else {
                        Logc.e("大循环发送数据 失败");
                        listener.onFailed(s.getCode(), new Exception(s.getMsg()));
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Logc.e("大循环发送数据 失败");
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailed(-1, e);
                }
            }
        });
    }
}
