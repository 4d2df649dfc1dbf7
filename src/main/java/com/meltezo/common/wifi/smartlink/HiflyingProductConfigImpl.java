/*
 * Provisions a device onto the router's Wi-Fi by sending the SSID and password through the
 * Hiflying multicast smart linker, then binds the device under an identifier. init decides whether
 * a SmartlinkInterceptor runs first, which happens only when scanType is 1. onProductStartConfig
 * checks the router Wi-Fi and the DeviceTempBean args, and takes the identifier from the QR code
 * when scanType is 1. startSmartConfig then starts the linker with a listener. For scanType 0 the
 * listener fills the identifier from the linked module's MAC, and it reports either discovery or
 * timeout. onProductStartBind packs that same identifier into the bind JSON, so configuration must
 * finish before binding.
 */
package com.meltezo.common.wifi.smartlink;

import android.app.Activity;
import android.text.TextUtils;

import com.meltezo.common.base.DeviceTempBean;
import com.meltezo.common.wifi.bean.ClinkWifiConfigBean;
import com.meltezo.common.wifi.factory.BaseClinkWifiProductFactory;
import com.meltezo.common.wifi.interceptor.SmartlinkInterceptor;
import com.calsalio.log.Logc;
import com.calsalio.module.api.interceptor.DevArgsBean;
import com.calsalio.module.bean.WiFiBean;
import com.hiflying.smartlink.ISmartLinker;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v7.MulticastSmartLinker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wi-Fi provisioning through the Hiflying multicast smart link. scanType 1 takes the device
 * identifier from a QR code, and scanType 0 takes it from the module that answers the smart link.
 */
public class HiflyingProductConfigImpl extends BaseClinkWifiProductFactory {

    /**
     * Taken from MulticastSmartLinker.getInstance() on each start and nulled on destroy, so
     * stopSmartConfig does nothing once the object is destroyed.
     */
    private ISmartLinker smartLinker;
    private int scanType = 0;
    private int bindType = 0;
    private DeviceTempBean tempBean;
    private OnSmartLinkListener onSmartLinkListener = null;//汉枫smartlinker回调监听器
    private ClinkWifiConfigBean wifiConfigBean;
    /**
     * Shared between the configuration and bind phases. It is written from the QR code when
     * scanType is 1 or from the linked module when scanType is 0, and it is read by onCompleted
     * and onProductStartBind.
     */
    private String identifier = null;

    public HiflyingProductConfigImpl(ClinkWifiConfigBean wifiConfigBean){
        this.wifiConfigBean = wifiConfigBean;
        productId = wifiConfigBean.getProductId();
        scanType = wifiConfigBean.getScanType();
        bindType = wifiConfigBean.getBindType();
    }

    @Override
    public void init(DevArgsBean devArgsBean) {
        super.init(devArgsBean);
        // With scanType 0 no interceptor step runs. With 1 a SmartlinkInterceptor, built from the
        // module id and config bean, is set up with the same device args. Any other value leaves
        // the interceptor as super.init left it.
        if (scanType == 0) {
            interceptor = null;
        } else if (scanType == 1) {
            interceptor = new SmartlinkInterceptor(getModuleId(), wifiConfigBean);
            interceptor.init(devArgsBean);
        }
    }

    @Override
    public int onProductStartConfig() {
        WiFiBean routerWiFi = moduleBean.getRouterWiFi();
        // Returns 1 for missing data and 2 for args of the wrong type, before any linking starts.
        if (null == routerWiFi) {
            Logc.d(TAG, "routerWiFi == null)");
            return 1;
        }

        Object args = moduleBean.getArgs();
        if (null == args) {
            Logc.d(TAG, "args == null");
            return 1;
        }

        if (!(args instanceof DeviceTempBean)) {
            Logc.d(TAG, "!(args instanceof DeviceTempBean)");
            return 2;
        }

        tempBean = (DeviceTempBean) args;
        String qrCode = tempBean.qrCode;

        if (scanType == 1) {//扫描
            if (TextUtils.isEmpty(qrCode)) {
                Logc.d(TAG, "qrCode is empty");
                return 1;
            }
        }

        // the identifier is the last path segment of the scanned code
        if (scanType == 1) {
            // String.split drops trailing empty strings, so "a/b/XYZ" gives "XYZ" and "a/b/" gives
            // "b". A code with no slash is used whole.
            if (tempBean.qrCode.contains("/")) {
                String[] tempStr = tempBean.qrCode.split("/");
                identifier = tempStr[tempStr.length - 1];
            } else {
                identifier = tempBean.qrCode;
            }
        }

        return startSmartConfig(activity, routerWiFi.getSsid(), routerWiFi.getPassword());
    }

    private int startSmartConfig(Activity context, String ssid, String password) {
        Logc.d(TAG, "startSmartConfig...");

        // A new listener replaces any earlier one on the linker on each start, so callbacks read
        // this object's current scanType and identifier.
        smartLinker = MulticastSmartLinker.getInstance();
        onSmartLinkListener = new OnSmartLinkListener() {
            @Override
            public void onLinked(SmartLinkedModule module) {
                Logc.d(TAG, "onLinked : " + module.toString());
                // With scanType 1 the QR-derived identifier is kept, and the module's MAC is only
                // logged.
                if (scanType == 0) {
                    identifier = module.getMac();
                }
            }

            @Override
            public void onCompleted() {
                Logc.d(TAG, "onCompleted");
                // identifier comes from the QR code (scanType 1) or the linked module (scanType 0);
                // while it is null the module bean's identify is left as it was.
                if (null != identifier) {
                    moduleBean.setIdentify(identifier);
                }
                // Discovery is reported even when no identifier was found.
                onModuleConfigListener.onModuleDiscover(moduleBean);
            }

            @Override
            public void onTimeOut() {
                Logc.d(TAG, "onTimeOut");
                // A timeout is reported as failure code 4, and no discovery follows.
                onModuleConfigListener.onMuduleConfigFailed(4, "smart config timeout!");
            }
        };
        smartLinker.setOnSmartLinkListener(onSmartLinkListener);

        try {
            // An ongoing session is stopped first so the new SSID and password replace it. The
            // application context is passed instead of the activity. Any exception from stop or
            // start returns -1; otherwise 0 means linking began, not that it succeeded.
            if (smartLinker.isSmartLinking()) {
                smartLinker.stop();
            }
            smartLinker.start(context.getApplicationContext(), password,
                    new String[]{ssid});
        } catch (Exception e) {
            e.printStackTrace();
            Logc.d(TAG, "smartLinker.start, Exception:" + e.getMessage());
            return -1;
        }
        return 0;
    }

    @Override
    public int onProductStartBind() {
        Logc.hetMobLogInfo("bind====: onProductStartBind");
        String deviceParam = null;
        try {
            JSONObject jsonObject = new JSONObject();

            // bindType picks one extra key, and wifiId and deviceId always carry the identifier.
            // With bindType 1 and identifier "XYZ123" this gives
            // {"mac":"XYZ123","wifiId":"XYZ123","deviceId":"XYZ123"}. A bindType outside 1 to 3
            // adds no extra key.
            if (bindType == 1) {
                jsonObject.put("mac", identifier);
            } else if (bindType == 2) {
                jsonObject.put("imei", identifier);
            } else if (bindType == 3) {
                jsonObject.put("sn", identifier);
            }

            jsonObject.put("wifiId", identifier);
            jsonObject.put("deviceId", identifier);

            deviceParam = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            onModuleRegisterListener.onRegisterFailed(1, e);
        }
        bindForCLink(identifier, deviceParam);

        return 0;
    }

    @Override
    protected void onProductStopConfig() {
        Logc.d(TAG, "onProductStopConfig");
        stopSmartConfig();
    }

    @Override
    protected void onProductDestroy() {
        Logc.d(TAG, "onProductDestroy");
        stopSmartConfig();
        // Nulling after the stop means a later stopSmartConfig skips the linker, while a new start
        // fetches the instance again.
        smartLinker = null;
    }

    private void stopSmartConfig() {
        Logc.d(TAG, ("stopSmartConfig"));
        if (null != smartLinker) {
            // The listener is detached before stop, so callbacks from here on no longer reach this
            // object.
            smartLinker.setOnSmartLinkListener(null);
            smartLinker.stop();
        }
    }

}
