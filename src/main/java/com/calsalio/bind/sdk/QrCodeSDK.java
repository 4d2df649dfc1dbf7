/*
 * Routes QR and barcode scanning through one shared instance: scanning is handed to an injected
 * IQrScanSDK, while onQrDecode classifies a scanned string and decodeQrCode turns it into a
 * product lookup. A string goes first to the optional OnQrCodeInterceptor and then to
 * HeTQrDecoder. After that it goes either to the optional OnQrDecoder or to the
 * IQrResultInterceptor modules found through ModuleApiService, giving a HeTQrResultBean whose
 * command picks the branch. Results reach the single OnQrCodeDecodeListener, which gets
 * onPreExecute before a network lookup and onDecode, onException and onCompleteExecute afterwards.
 * All collaborators are plain fields set through setters, so they must be set before scanning or
 * decoding for their hooks to take effect.
 */
package com.calsalio.bind.sdk;

import android.content.Context;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.sdk.qrcode.bean.HeTQrResultBean;
import com.calsalio.bind.sdk.qrcode.bean.QrCodeBean;
import com.calsalio.bind.sdk.qrcode.callback.IQrScanSDK;
import com.calsalio.bind.sdk.qrcode.callback.OnQrCodeDecodeListener;
import com.calsalio.bind.sdk.qrcode.callback.OnQrCodeInterceptor;
import com.calsalio.bind.sdk.qrcode.callback.OnQrScanListener;
import com.calsalio.bind.sdk.qrcode.callback.OnScanErrorCallback;
import com.calsalio.bind.sdk.qrcode.decode.OnQrDecoder;
import com.calsalio.bind.sdk.qrcode.decode.impl.HeTQrDecoder;
import com.calsalio.bind.util.MacAndImeiUtil;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.qr.IQrResultInterceptor;

import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * <p>Description : </p>  二维码SDK类
 */
public class QrCodeSDK {
    /**
     * The one shared instance, created lazily by getInstance; every setter below changes state
     * that all callers see.
     */
    private static QrCodeSDK instance = null;
    private IQrScanSDK qrScanSDK;
    private OnQrCodeInterceptor onQrCodeInterceptor;
    private OnQrCodeDecodeListener onQrCodeDecodeListener;
    private OnQrDecoder onQrDecoder;

    /**
     * Creates the instance on the first call, taking the class lock only while it is still null,
     * and returns the same object afterwards.
     */
    public static QrCodeSDK getInstance() {
        if (instance == null) {
            synchronized (QrCodeSDK.class) {
                if (instance == null) {
                    instance = new QrCodeSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 设置二维码扫描SDK
     *
     * @param qrScanSDK
     */
    public void setQrScanSDK(IQrScanSDK qrScanSDK) {
        this.qrScanSDK = qrScanSDK;
    }

    /**
     *
     * 开始扫描二维码默认摄像头0
     *
     * @param context 上下文
     * @param listen  二维码回调
     */
    public void startQrScan(Context context, OnQrScanListener listen) {
        // Defaults cameraId to 0, documented as the rear camera, and then follows the chain below,
        // which ends with isFinish true and isShowZxingScan false.
        startQrScan(context, listen, 0);
    }

    /**
     * 开始扫描二维码
     *
     * @param context  上下文
     * @param listen   二维码回调
     * @param cameraId 摄像头ID 0 后置 1 前置
     */
    public void startQrScan(Context context, OnQrScanListener listen, int cameraId) {
        startQrScan(context, listen, null, cameraId);
    }

    /**
     *
     * 开始扫描二维码默认摄像头0
     *
     * @param context 上下文
     * @param listen  二维码回调
     */
    public void startQrScan(Context context, OnQrScanListener listen ,boolean isFinish) {
        // Uses the same default camera but keeps the caller's isFinish; no error callback is
        // passed.
        startQrScan(context, listen, 0,isFinish);
    }

    /**
     * 开始扫描二维码
     *
     * @param context  上下文
     * @param listen   二维码回调
     * @param cameraId 摄像头ID 0 后置 1 前置
     */
    public void startQrScan(Context context, OnQrScanListener listen, int cameraId,boolean isFinish) {
        startQrScan(context, listen, null, cameraId,isFinish);
    }

    /**
     * 开始扫描二维码
     *
     * @param context           上下文
     * @param listen            二维码回调
     * @param errorCallback     错误回调
     * @param cameraId          摄像头Id
     */
    public void startQrScan(Context context, OnQrScanListener listen, OnScanErrorCallback errorCallback, int
            cameraId) {
        // Defaults isFinish to true, so per the parameter docs the scan page closes after a
        // result.
        startQrScan(context, listen, errorCallback, cameraId, true);
    }

    /**
     * 开始扫描二维码
     *
     * @param context           上下文
     * @param listen            二维码回调
     * @param errorCallback     错误回调
     * @param cameraId          摄像头Id
     */
    public void startQrScan(Context context, OnQrScanListener listen, OnScanErrorCallback errorCallback, int
            cameraId,boolean isFinish) {
        // Every shorter overload ends here with isShowZxingScan false, so the built-in UI is
        // requested only by calling the six-argument form directly.
        startQrScan(context, listen, errorCallback, cameraId, isFinish, false);
    }

    /**
     * 开始扫描二维码
     *
     * @param context           上下文
     * @param listen            二维码回调
     * @param errorCallback     错误回调
     * @param cameraId          摄像头Id
     * @param isFinish          是否完成后结束当前页面
     * @param isShowZxingScan  是否显示自带UI界面
     */
    public void startQrScan(Context context, OnQrScanListener listen, OnScanErrorCallback errorCallback, int
            cameraId, boolean isFinish, boolean isShowZxingScan) {
        // With no scan SDK set, the call returns silently: no scan starts and neither the listener
        // nor the error callback is invoked.
        if (qrScanSDK != null) {
            qrScanSDK.startQrScan(context, listen, errorCallback, cameraId, isFinish, isShowZxingScan);
        }
    }

    /**
     * 二维码解析
     *
     * @param result 二维码字符串
     * @return 是否已处理该二维码
     */
    public boolean onQrDecode(String result) {
        // A registered interceptor is asked first; if it returns true, processing ends with true
        // and this class sends no listener callback.
        if (onQrCodeInterceptor != null) {
            boolean isInterceptor = onQrCodeInterceptor.onQrCode(result);
            if (isInterceptor) {
                return isInterceptor;
            }
        }
        HeTQrResultBean hetResultBean = new HeTQrDecoder().onDecode(result);
        // Takes the module-interceptor path whenever the built-in decode fails, yields data other
        // than a QrCodeBean, or no custom OnQrDecoder is set; only a QrCodeBean result with a
        // decoder present reaches the else branch.
        if (hetResultBean == null || !(hetResultBean.getData() instanceof QrCodeBean) || onQrDecoder == null) {
            List<IQrResultInterceptor> codeInterceptors = ModuleApiService.getInstances(IQrResultInterceptor.class);
            if (codeInterceptors != null && !codeInterceptors.isEmpty()) {
                for (IQrResultInterceptor codeInterceptor : codeInterceptors) {
                    if (codeInterceptor != null) {
                        // Any interceptor that does not return -1 turns the raw string into a
                        // command-2 (barcode) result, replacing whatever HeTQrDecoder produced;
                        // the loop keeps going, so several claims just rebuild the same bean.
                        // Example: "ABC" rejected by HeTQrDecoder and answered with 0 by one
                        // interceptor becomes command 2 with data "ABC", which case 2 below sends
                        // to getProductByBarCode.
                        if (codeInterceptor.onInterceptor(result) != -1) {
                            hetResultBean = new HeTQrResultBean();
                            hetResultBean.setCommand(2);
                            hetResultBean.setData(result);
                        }
                    }
                }
            }
        } else {
            // If the custom decoder returns null, the HeTQrDecoder bean is kept unchanged and its
            // own command decides the branch.
            QrCodeBean qrCodeBean = onQrDecoder.onDecode(result);
            if (qrCodeBean != null) {
                hetResultBean = new HeTQrResultBean();
                hetResultBean.setCommand(3);
                hetResultBean.setData(qrCodeBean);
            }
        }
        if (hetResultBean != null) {
            // The raw string is kept on the bean so the encrypted-code branch can copy it onto the
            // product.
            hetResultBean.setQrCode(result);
        }
        decodeQrCode(hetResultBean);
        // True means a result bean existed and was dispatched; it does not mean the product lookup
        // succeeded, which is reported later, asynchronously, through the listener.
        return hetResultBean != null;
    }

    /**
     * 根据实际情况进行二维码解析
     *
     * @param hetResultBean
     */
    private void decodeQrCode(final HeTQrResultBean hetResultBean) {
        if (hetResultBean == null) {
            return;
        }
        // Commands handled here are 0 (product and device code), 1 (encrypted code), 2 (barcode)
        // and 3 (custom decoder result); any other value, or data of an unexpected type, produces
        // no callback at all.
        switch (hetResultBean.getCommand()) {
            case 0: {
                //产品+设备二维码
                if (hetResultBean.getData() instanceof DevProductBean) {
                    DevProductBean productBean = (DevProductBean) hetResultBean.getData();
                    if (onQrCodeDecodeListener != null) {
                        // Case 0 needs no network lookup, so onPreExecute and onCompleteExecute
                        // are not called.
                        onQrCodeDecodeListener.onDecode(0, productBean);
                    }
                }
            }
            break;
            case 2: {
                //条形码
                if (hetResultBean.getData() instanceof String) {
                    String barCode = (String) hetResultBean.getData();
                    if (onQrCodeDecodeListener != null) {
                        onQrCodeDecodeListener.onPreExecute();
                    }
                    // A reply with code 0 but null data means no product is defined for this
                    // barcode and is reported as an exception; a nonzero code is reported with the
                    // server message.
                    BindHttpApi.getInstance().getProductByBarCode(barCode).subscribe(new Action1<ApiResult<DevProductBean>>() {
                        @Override
                        public void call(ApiResult<DevProductBean> s) {
                            if (s.getCode() == 0) {
                                if (s.getData() == null) {
                                    //未用该条形码定义的产品
                                    if (onQrCodeDecodeListener != null) {
                                        onQrCodeDecodeListener.onException(new Exception("qr code is error rule"));
                                    }
                                } else {
                                    DevProductBean dev = s.getData();
                                    if (dev != null) {
                                        dev.setQrCode((String) hetResultBean.getData());
                                        if (onQrCodeDecodeListener != null) {
                                            onQrCodeDecodeListener.onDecode(2, dev);
                                        }
                                    }
                                }

                            } else {
                                if (onQrCodeDecodeListener != null) {
                                    onQrCodeDecodeListener.onException(new Exception(s.getMsg()));
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                            if (onQrCodeDecodeListener != null) {
                                onQrCodeDecodeListener.onException(e);
                            }
                        }
                    }, new Action0() {
                        @Override
                        public void call() {
                            if (onQrCodeDecodeListener != null) {
                                onQrCodeDecodeListener.onCompleteExecute();
                            }
                        }
                    });
                }
            }
            break;
            // Case 1 falls through into case 3, since both carry a QrCodeBean and share one
            // lookup.
            case 1:
                //密文二维码
            case 3: {
                if (hetResultBean.getData() instanceof QrCodeBean) {
                    final QrCodeBean qrCodeBean = (QrCodeBean) hetResultBean.getData();
                    if (onQrCodeDecodeListener != null) {
                        onQrCodeDecodeListener.onPreExecute();
                    }
                    // Only the value from getA, converted with String.valueOf, is sent as the
                    // first argument, with null as the second; the getM and getI values are copied
                    // onto the returned product afterwards.
                    BindHttpApi.getInstance().getProductByIdOrCode(String.valueOf(qrCodeBean.getA()), null)
                            .subscribe(new Action1<ApiResult<DevProductBean>>() {
                                @Override
                                public void call(ApiResult<DevProductBean> s) {
                                    if (s.getCode() == 0) {
                                        DevProductBean dev = s.getData();
                                        if (dev != null) {
                                            dev.setDeviceMacAddr(qrCodeBean.getM());
                                            dev.setImei(qrCodeBean.getI());
                                            dev.setQrCode(hetResultBean.getQrCode());
                                            // Products whose bind type MacAndImeiUtil accepts are
                                            // reported with type 1 and the rest with type 2, the
                                            // same type the barcode branch uses. Unlike the
                                            // barcode branch, a code-0 reply with null data
                                            // produces neither onDecode nor onException here.
                                            if (MacAndImeiUtil.isBindTypeMacOrIMEI(dev.getBindType())) {
                                                if (onQrCodeDecodeListener != null) {
                                                    onQrCodeDecodeListener.onDecode(1,
                                                            dev);
                                                }
                                            } else {
                                                if (onQrCodeDecodeListener != null) {
                                                    onQrCodeDecodeListener.onDecode(2, dev);
                                                }
                                            }
                                        }

                                    } else {
                                        if (onQrCodeDecodeListener != null) {
                                            onQrCodeDecodeListener.onException(new Exception(s.getMsg()));
                                        }
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if (onQrCodeDecodeListener != null) {
                                        onQrCodeDecodeListener.onException(throwable);
                                    }
                                }
                            }, new Action0() {
                                @Override
                                public void call() {
                                    if (onQrCodeDecodeListener != null) {
                                        onQrCodeDecodeListener.onCompleteExecute();
                                    }
                                }
                            });
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Each setter replaces the previous hook; passing null turns it off, since every use checks
     * for null.
     */
    public void setOnQrCodeInterceptor(OnQrCodeInterceptor onQrCodeInterceptor) {
        this.onQrCodeInterceptor = onQrCodeInterceptor;
    }

    public void setOnQrDecoder(OnQrDecoder onQrDecoder) {
        this.onQrDecoder = onQrDecoder;
    }

    public void setOnQrCodeDecodeListener(OnQrCodeDecodeListener onQrCodeDecodeListener) {
        this.onQrCodeDecodeListener = onQrCodeDecodeListener;
    }
}
