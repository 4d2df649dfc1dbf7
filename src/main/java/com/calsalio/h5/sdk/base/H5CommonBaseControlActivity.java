/*
 * Hosts an H5 device-control page. onCreate reads the launch parameters and builds the JS bridge
 * (H5BridgeManager plus H5BridgeInterfaceArchieve) around the web view from the UI base class. It
 * then either loads a given URL or lets H5UrlPathManager check and open the device's plug-in. Page
 * callbacks return through an IH5ArchieveInterface, by default the inner one, whose onWebViewShow
 * runs the subclass's initControlData and sends the bar heights. Data meant for the hardware goes
 * to the abstract send. Rx messages for network changes and unbinding are registered in onCreate
 * and removed in onDestroy.
 */
package com.calsalio.h5.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.control.DeviceApi;
import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.bean.ShortCutArgsBean;
import com.calsalio.h5.sdk.biz.H5BridgeInterfaceArchieve;
import com.calsalio.h5.sdk.biz.H5UrlPathManager;
import com.calsalio.h5.sdk.biz.HetH5SdkBaseManager;
import com.calsalio.h5.sdk.callback.IH5ArchieveInterface;
import com.calsalio.h5.sdk.callback.IH5BridgeInterfaceEx;
import com.calsalio.h5.sdk.callback.IH5CallBack;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.h5.sdk.down.H5DownManager;
import com.calsalio.h5.sdk.manager.H5BridgeManager;
import com.calsalio.library.hfive.callback.OnH5RightClick;
import com.calsalio.library.observer.HObserver;
import com.calsalio.log.Logc;
import com.calsalio.sdk.HService;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * H5 Base Control Activity
 *
 */
public abstract class H5CommonBaseControlActivity extends H5CommonBaseUiActivity implements IH5BridgeInterfaceEx {

    private final String TAG = HetH5SdkBaseManager.COMMON_TAG + H5CommonBaseControlActivity.class.getSimpleName();

    protected DeviceBean deviceBean;
    protected H5PackParamBean h5PackParamBean;
    protected H5BridgeManager h5BridgeManager;
    protected H5BridgeInterfaceArchieve h5BridgeInterfaceArchieve;

    protected String h5OpenUrl;
    /**
     * Static, so one callback registered through registerStartDeviceControlCallback serves every
     * instance; startDeviceControl returns false while it is null.
     */
    protected static StartDeviceControlCallback startDeviceControlCallback = null;

    /**
     * Takes effect only if set before initData runs, because initData fills it with the inner
     * default handler when it is still null.
     */
    protected IH5ArchieveInterface ih5ArchieveInterfaceImpl;

    public void setIh5ArchieveInterfaceImpl(IH5ArchieveInterface ih5ArchieveInterfaceImpl) {
        this.ih5ArchieveInterfaceImpl = ih5ArchieveInterfaceImpl;
    }

    /**
     * Default page-callback handler: only sendData and onWebViewShow do real work, while the media
     * and h5SendDataToNative callbacks just log or do nothing.
     */
    private IH5ArchieveInterface ih5ArchieveInterface = new IH5ArchieveInterface() {

        @Override
        public void sendData(String json, IMethodCallBack iMethodCallBack) {
            send(json, iMethodCallBack);
        }

        @Override
        public void onWebViewShow() {
            // Order matters: the load time is logged from the UI class's start time, the subclass
            // pushes its first control data, the page receives the bar heights, and then the
            // loading dialog is hidden.
            printDownTime();
            initControlData();
            sendNavigationBarHeight();
            Logc.e("################onWebViewShow###################");
            H5UrlPathManager.getInstance().hideLoadingDialog();
        }

        @Override
        public void onWebViewCreate() {
            Logc.e("################onWebViewCreate###################");
        }

        @Override
        public void takingPictures(String url, IH5CallBack iH5CallBack) {
            Logc.e("################takingPictures###################");
        }

        @Override
        public void idCardPhoto(String url, IH5CallBack iH5CallBack) {
            Logc.e("################idCardPhoto###################");
        }

        @Override
        public void chooseImage(String url, IH5CallBack iH5CallBack) {
            Logc.e("################chooseImage###################");
        }

        @Override
        public void chooseVideo(String url, IH5CallBack iH5CallBack) {
            Logc.e("################chooseVideo###################");
        }

        @Override
        public void chooseFile(String url, IH5CallBack iH5CallBack) {
            Logc.e("################chooseFile###################");
        }


        @Override
        public void h5SendDataToNative(int code, String channelID, String json, IH5CallBack iH5CallBack) {
        }
    };


    public void sendNavigationBarHeight() {
        // Both bridge objects are needed, so nothing is sent before initData has built them.
        if (h5BridgeInterfaceArchieve != null && h5BridgeManager != null) {
            String ANDROID_ID = Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            // One hard-coded Android ID gets fixed values; every other device gets the title and
            // status-bar heights measured by the archive object.
            if ("f080354ef12240c6".equals(ANDROID_ID)) {
                h5BridgeManager.sendNavigationBarHeight(112, 24);
            } else {
                h5BridgeManager.sendNavigationBarHeight(h5BridgeInterfaceArchieve.getTitleHeight(),
                        h5BridgeInterfaceArchieve.getStateHeight());
            }
        }
    }


    /**
     * 开启H5页面
     */
    public static void startH5CommonBaseControlActivity(Context context, DeviceBean deviceBean, String url) {
        Intent intent = new Intent(context, H5CommonBaseControlActivity.class);
        intent.putExtra("DEVICE_BEAN ", deviceBean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData must run first, because it sets deviceBean and h5BridgeManager, which the Rx
        // handlers and the version check below rely on.
        initData();
        registerRxMsg();
        Logc.e("H5 container start..");
        if (deviceBean != null) {
            H5DownManager.getInstance().checkCommAndDevVersion(deviceBean, this);//用来更新设备插件

            //设置消息触发指令，同一个产品拥有
            String offlineSendCmd = DeviceApi.getProductOfflineSend(String.valueOf(deviceBean.getProductId()));
            // A null offline-send command for the product leaves the device untouched; otherwise
            // the command is copied onto this device's ID.
            if (offlineSendCmd != null) {
                DeviceApi.setDeviceOfflineSend(deviceBean.getDeviceId(), offlineSendCmd);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (h5BridgeManager != null) {
            // Tells the page it became visible; onPause sends the matching disappear.
            h5BridgeManager.viewAppear();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (h5BridgeManager != null) {
            h5BridgeManager.viewDisAppear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unRegisterRxMsg();
    }

    /**
     * 发送给硬件
     * @param json
     * @param iMethodCallBack
     */
    protected abstract void send(String json, IMethodCallBack iMethodCallBack);
    protected abstract void initControlData();
    /**
     * Activity class taken from the launch parameters; it is only stored here, for subclasses.
     */
    protected Class<?> clazzRightClick;

    /**
     * A serialized H5PackParamBean extra takes priority; otherwise a JSON string extra is parsed
     * with Gson. A non-empty user ID in the parsed bean is posted through HObserver as a
     * ShortCutArgsBean. Parse errors are printed and leave the bean null.
     */
    public void initData() {
        h5PackParamBean = (H5PackParamBean) getIntent().getSerializableExtra("HH5_PACK_PARAM_BEAN= ");
        String shortCutParamBean = getIntent().getStringExtra("H5_PACK_PARAM_JSON");
        Logc.i("short.dev.json:"+shortCutParamBean);
        if(!TextUtils.isEmpty(shortCutParamBean)&&h5PackParamBean==null){
            try {
                H5PackParamBean bean = GsonUtil.getInstance().toObject(shortCutParamBean,H5PackParamBean.class);
                if(bean!=null) {
                    Logc.i("short.dev.json.bean:"+shortCutParamBean);
                    h5PackParamBean=bean;
                    String userId = bean.getUserId();
                    if(!TextUtils.isEmpty(userId)){
                        HObserver.getInstance().post(new ShortCutArgsBean(this, userId));
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The bridge object may arrive as a Class, created through its no-arg constructor, or as a
        // ready instance used as it is. If creating it fails, the bridge is built with null.
        Object mBridgeObj = null;
        if (h5PackParamBean != null) {
            deviceBean = h5PackParamBean.getDeviceBean();
            clazzRightClick=h5PackParamBean.getTitleRightClickAct();
            Object clsObject = h5PackParamBean.getJsBrdigeInterface();
            if (clsObject != null) {
                if (clsObject instanceof Class) {
                    Class clz = (Class) clsObject;
                    try {
                        mBridgeObj = clz.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    mBridgeObj = clsObject;
                }
            }
        }

        h5BridgeInterfaceArchieve = new H5BridgeInterfaceArchieve();
        // mCustomTitle already exists, because the UI base class built it in its onCreate before
        // this runs.
        h5BridgeInterfaceArchieve.setContent(this, mCustomTitle);

        if (ih5ArchieveInterfaceImpl == null) {
            ih5ArchieveInterfaceImpl = ih5ArchieveInterface;
        }

        h5BridgeInterfaceArchieve.setIH5ArchieveInterface(ih5ArchieveInterfaceImpl);

        // If the bridge manager cannot be built, the activity closes and skips the rest, leaving
        // h5BridgeManager null; this is why later code checks it.
        try {
            h5BridgeManager = new H5BridgeManager(this, mWebView, h5BridgeInterfaceArchieve, mBridgeObj);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        h5BridgeManager.setExtraInterface(this);
        initExtraH5NativeBridge();
        // With no device bean, the bridge is set up but this method loads no page.
        if (deviceBean != null) {
            h5BridgeManager.setDeviceBean(deviceBean);
            Logc.d(TAG, "checkH5plug");
            //如果没有h5路径则直接到达设备插件检测下载步骤；否则打开h5路径
            h5OpenUrl = h5PackParamBean.getH5OpenUrl();
            if (TextUtils.isEmpty(h5OpenUrl)) {
                H5UrlPathManager.getInstance().checkH5plug(mContext, deviceBean, h5BridgeManager);
            } else {
                if (h5BridgeManager != null) {
                    h5BridgeManager.loadUrl(h5OpenUrl);
                }
            }
        }

    }

    /**
     * h5 extra bridge
     */
    protected void initExtraH5NativeBridge() {
    }

    @Override
    protected void initCustomTitleConfig() {
        mCustomTitle.setBackAndText("", R.drawable.common_icon_arrow_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });

        mCustomTitle.setRightImage(R.drawable.iv_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registered OnH5RightClick service can take over the button: if it returns
                // true, the subclass's onRightClick is skipped. With no service registered,
                // onRightClick always runs.
                OnH5RightClick listeners = HService.getService(OnH5RightClick.class);
                if (listeners != null) {
                    boolean isInterceptor = listeners.onRightClick(H5CommonBaseControlActivity.this, deviceBean);
                    if (!isInterceptor) {
                        onRightClick();
                    }
                } else {
                    onRightClick();
                }
            }
        });
    }

    /**
     * title 左边点击
     */
    public void onLeftClick() {
        // Back steps through the web view's history first and closes the activity only when there
        // is none, matching the hardware back key in the UI class.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    public abstract void onRightClick();

    /**
     * RxMsg register
     */
    private void registerRxMsg() {
        RxManage.getInstance().register("MQTT_NETWORK_CHANGE", new Action1<Object>() {
            @Override
            public void call(Object o) {//通知H5网络变更
                // A null payload is ignored; otherwise the page is told to re-read the network
                // state.
                if (o != null && h5BridgeManager != null) {
                    h5BridgeManager.sendNetworkState();
                }
            }
        });
        // Any unbind message closes this page, whatever its payload.
        RxManage.getInstance().register("unbind", new Action1<Object>() {
            @Override
            public void call(Object o) {
                Logc.d(TAG, (deviceBean != null ? deviceBean.getDeviceName() : "") + "unbind");
                H5CommonBaseControlActivity.this.finish();
            }
        });
    }

    /**
     * RxMsg cancel register
     */
    private void unRegisterRxMsg() {
        // These keys must match the ones registered in registerRxMsg.
        RxManage.getInstance().unregister("unbind");
        RxManage.getInstance().unregister("MQTT_NETWORK_CHANGE");
        // 取消对（蓝牙器具）ble状态的订阅
        if(null != h5BridgeManager) {
            h5BridgeManager.unregisterBleStateChange();
        }
    }

    @Override
    public boolean startDeviceControl(final String deviceId, final int subDeviceID, final String deviceInitArgs) {
        if (startDeviceControlCallback != null) {
            return startDeviceControlCallback.startDeviceControl(deviceId, subDeviceID, deviceInitArgs);
        }
        return false;
    }

    @Override
    public void receiveDeviceConfig(final String dentityId, final String config) {
        Logc.d("Got device[" + dentityId + "] config: " + config);
    }

    @Override
    public String getPageStartupParam() {
        return h5PackParamBean.getStartupParam();
    }

    /**
     * get device config
     */
    public void getDeviceConfig(String dentityId) {
        if (h5BridgeManager != null) {
            h5BridgeManager.getDeviceConfig(dentityId);
        }
    }

    /**
     * 返回数据到ACTIVITY_RESULT里面
     *
     * @param data 返回的数据
     */
    @Override
    public void setParamAndClosePage(String data) {
        // finish only schedules the close, so the post below still runs; the channel is
        // DEVICE_PARAM_ followed by the device ID, for example DEVICE_PARAM_42.
        Intent intent = new Intent();
        intent.putExtra("ACTIVITY_RESULT", data);
        setResult(RESULT_OK, intent);
        this.finish();

        RxManage.getInstance().post("DEVICE_PARAM_" + deviceBean.getDeviceId(), data);
    }


    /**
     * 设置设备配置到H5页面
     *
     * @param deviceId 设备ID
     * @param data     设备配置
     */
    @Override
    public void setDeviceConfig(String deviceId, String data) {
        // pass the config as an escaped JS string literal
        String arg = data == null ? "'null'" : JSONObject.quote(data);
        // Null data becomes the string 'null'; for data ab"c the page runs
        // setDeviceConfig("ab\"c"), and the script result is discarded.
        mWebView.evaluateJavascript("setDeviceConfig(" + arg + ")", null);
    }

    /**
     * 设置启动设备控制页面的回调
     */
    public static void registerStartDeviceControlCallback(StartDeviceControlCallback cb) {
        // Replaces any earlier callback for all instances.
        startDeviceControlCallback = cb;
    }

    public interface StartDeviceControlCallback {
        boolean startDeviceControl(final String deviceId, final int subDeviceID, final String deviceInitArgs);
    }

    @Override
    public boolean h5SaveGlobalData(String key, String data) {
        // Global data is neither stored nor read here: saving reports false and reading always
        // returns the default passed in.
        return false;
    }

    @Override
    public String h5GetGlobalData(String key, String defData) {
        return defData;
    }

}
