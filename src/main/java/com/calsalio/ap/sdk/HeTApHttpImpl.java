/*
 * Runs AP-mode provisioning over HTTP on top of BaseApModuleFactory. startConfig first fetches
 * server bind info and only starts the base flow once that info arrives. encodeData builds an
 * AES-wrapped JSON request holding the router credentials, the server address and a fresh bind
 * code. onDeviceConnected posts that request to the device and, on a cmd 1001 reply, stores the
 * device MAC and calls connectRouter. onRouterConnected then hands the bean to a HeTApRegister for
 * registration, while serverInfoBean, json and mModuleBean carry state between these steps.
 */
package com.calsalio.ap.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;

import com.calsalio.ap.sdk.base.BaseApModuleFactory;
import com.calsalio.ap.sdk.register.HeTApRegister;
import com.calsalio.ap.sdk.util.AES;
import com.calsalio.ap.sdk.util.MUtil;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HeTApHttpImpl extends BaseApModuleFactory {
    /**
     * Request body built by encodeData and posted by onDeviceConnected; it stays null until
     * encodeData succeeds once.
     */
    private String json=null;
    private HeTApRegister apRegister;
    /**
     * Bean passed to encodeData; onDeviceConnected writes the device MAC into it and
     * onRouterConnected registers it.
     */
    private ModuleBean mModuleBean;
    /**
     * Bind info stored by the startConfig callback and read by encodeData for the server ip and
     * port.
     */
    private ServerInfoBean serverInfoBean;
    private Activity mActivity;

    /**
     * Returns 1 at once when httpApi is unset. Otherwise it starts an asynchronous bind-info
     * request and returns 0 before that request completes, so the base startConfig runs later from
     * the callback.
     */
    @Override
    public int startConfig(final Activity activity, final Object object) {
        this.mActivity=activity;
        if(httpApi==null){
            return 1;
        }
        //获取服务器绑定信息
        httpApi.getBindConfig(new IHttpCallback<ServerInfoBean>() {
            @Override
            public void onResponse(ServerInfoBean serverInfoBean) {
                // A null bean is reported as failure code 1, and the base flow is never started.
                if(serverInfoBean==null){
                    onModuleRegisterListener.onRegisterFailed(1,new Exception("serverInfoBean is null"));
                    return;
                }else{
                    HeTApHttpImpl.this.serverInfoBean=serverInfoBean;
                    HeTApHttpImpl.super.startConfig(activity, object);
                }
            }

            @Override
            public void onComplete() {

            }
            // Request failures go through onRegiterState with the callback's own code and message,
            // not through onRegisterFailed.
            @Override
            public void onFailed(int code, Throwable throwable) {
                Logc.e("bind.code:"+code+","+throwable.getMessage());
                if(onModuleRegisterListener!=null)
                onModuleRegisterListener.onRegiterState(code,throwable.getMessage());
            }
        });
        return 0;
    }

    @Override
    protected void onDeviceConnected(String host) {
        if(host==null)
            return;
        String url=host;
        if(!host.startsWith("http")){
            url="http://"+host;
        }

        Logc.e("####"+host+",json:"+json);
        // Posts the json built by encodeData; the reply is parsed as JSON carrying code, cmd and
        // an AES-encrypted data field.
        httpApi.postJson(url, "", json, new IHttpCallback<String>() {
            @Override
            public void onResponse(String s) {
                Logc.e("####"+s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    boolean hasCode=jsonObject.has("code");
                    if(hasCode){
                        int code=jsonObject.getInt("code");
                        // A reply that has code but no cmd makes getInt throw, so it is reported
                        // through the JSONException branch.
                        int cmd=jsonObject.getInt("cmd");
                        // Only code 0 together with cmd 1001 counts as success; code 0 with any
                        // other cmd takes the error branch.
                        if(code==0&&cmd==1001){
                            String string = jsonObject.getString("data");
                            // An empty data string, or empty decrypted text, ends processing here
                            // with no callback and no router connection.
                            if(string!=null&&!string.equalsIgnoreCase("")){
                                String data= AES.getInstance().decrypt(string);
                                if(data!=null&&!data.equalsIgnoreCase("")){
                                    JSONObject jo = new JSONObject(data);
                                    //获取其他相关数据
                                    String deviceId = jo.getString("deviceId");
                                    // getString and getInt throw when a key is absent, so all six
                                    // keys must be present even though only mac is used
                                    // afterwards.
                                    String mac = jo.getString("mac");
                                    String deviceCode = jo.getString("deviceCode");
                                    int type = jo.getInt("type");
                                    String moduleVer = jo.getString("moduleVer");
                                    String mcuVer = jo.getString("mcuVer");

                                    if(mac!=null){
                                        // Colons are stripped, e.g. AA:BB:CC:DD:EE:FF becomes
                                        // AABBCCDDEEFF, and connectRouter follows once the MAC is
                                        // stored.
                                        mac=mac.replaceAll(":","");
                                        mModuleBean.setDevMacAddr(mac);
                                    }
                                    //可以直接连接路由器了
                                    connectRouter();
                                }
                            }
                        }else{
                            if(onModuleRegisterListener!=null)
                            onModuleRegisterListener.onRegisterFailed(-1,new Exception("do post error code:"+code+",cmd:"+cmd));
                        }
                    }else{
                        if(onModuleRegisterListener!=null)
                            onModuleRegisterListener.onRegisterFailed(-1,new Exception("do post no code"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON, a missing key or a missing cmd all end here and are reported
                    // as failure -1.
                    Logc.e("####"+e.getMessage());
                    e.printStackTrace();
                    if(onModuleRegisterListener!=null)
                        onModuleRegisterListener.onRegisterFailed(-1,e);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onFailed(int i, Throwable throwable) {
                // Post failures are reported as -1 whatever code the callback received.
                Logc.e("####"+throwable.getMessage());
                if(onModuleRegisterListener!=null)
                onModuleRegisterListener.onRegisterFailed(-1,throwable);
            }
        });
    }

    /**
     * Parses the scanned SSID into a throwaway bean. When that is a recognised device whose type
     * matches mbean, the colon-free BSSID is stored as the MAC and the AP WiFi is recorded with
     * mbean's AP password. mbean is always returned, unchanged when nothing matches.
     */
    @Override
    protected ModuleBean decodeDevice(ModuleBean mbean, ScanResult scanResult) {
        String ssid = scanResult.SSID;
        ModuleBean bean=new ModuleBean();
        boolean parseType = MUtil.parseDeviceType(bean, ssid);
        if(parseType){
            Logc.i("uu"+"====扫描到设备  scanResult.SSID:"+scanResult.SSID);
            boolean isequel = MUtil.isTypeEquelDev(bean, mbean);
            if(isequel){
                String devMacAddr = scanResult.BSSID.replaceAll(":", "");
                mbean.setDevMacAddr(devMacAddr);
                mbean.setApWiFi(new WiFiBean<>(ssid, mbean.getApPassword(),scanResult));
            }
        }
        return mbean;
    }

    @Override
    protected void encodeData(ModuleBean mbean) {
        this.mModuleBean=mbean;
        WiFiBean wiFiBean = mbean.getRouterWiFi();
        // A new random bind code on every call; it goes into both the bean and the encrypted
        // payload, so the bean keeps the code sent to the device.
        String bindCode=ModuleUtil.getEightRandomString();
        mbean.setBindCode(bindCode);
        //封装json，配网数据经AES加密后放入data字段
        try {

            JSONObject jo = new JSONObject();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ssid",wiFiBean.getSsid());
            jsonObject.put("key", wiFiBean.getPassword());
            // Precondition: serverInfoBean must already have been stored by the startConfig
            // callback.
            jsonObject.put("ip", serverInfoBean.getServerIp());
            jsonObject.put("port", serverInfoBean.getServerPort());
            jsonObject.put("bindCode", bindCode);
            jsonObject.put("type","1");

            String data=jsonObject.toString();
            // The whole inner JSON is AES-encoded into the data string, so the router key sits
            // only inside the encrypted part of the request.
            String meta = AES.getInstance().encode(data.getBytes());
            // cmd 1000 marks the request; onDeviceConnected accepts only cmd 1001 in reply.
            jo.put("cmd",1000);
            jo.put("version", "1.0.1");
            jo.put("data", meta);

            json=jo.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No package type is treated as a command here; the result is always 0.
     */
    @Override
    public int isCmd(short cmdBytes) {
        return 0;
    }

    @Override
    public int getModuleId() {
        return 232;
    }

    @Override
    public int getRouterConnectType() {
        return 0;
    }

    /**
     * Always false, so UDP data never completes configuration here; progress comes from the HTTP
     * reply instead.
     */
    @Override
    protected boolean isUdpDataFinish(Object mcmd) {
        return false;
    }

    @Override
    public void release() {
        if(apRegister!=null)apRegister.release();
    }

    /**
     * Registration starts only when the router is connected and a listener is set, and each such
     * call creates a new HeTApRegister. The flag is returned unchanged.
     */
    @Override
    public boolean onRouterConnected(Context mContext, String devMac, boolean isRouteConnected) {
        if(isRouteConnected&&onModuleRegisterListener!=null){
            apRegister=new HeTApRegister(onModuleRegisterListener,httpApi,mActivity);
            apRegister.onRegister(mModuleBean);
        }
        return isRouteConnected;
    }

}
