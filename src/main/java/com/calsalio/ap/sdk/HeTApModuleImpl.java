/*
 * Runs AP-mode provisioning for a device reached over its own access point, choosing between two
 * paths by module id. For module id 303 it performs a blocking TCP exchange of Gson-built JSON on
 * port 18899. Otherwise a background thread sends the UDP body built by encodeData once a second
 * until a reply is accepted or the send budget runs out. isUdpDataFinish stops that loop on an
 * accepted reply and calls connectRouter, and onRouterConnected then registers the bean.
 * encodeData must run before onDeviceConnected, since both paths read mModuleBean and the UDP path
 * sends body.
 */
package com.calsalio.ap.sdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsalio.ap.sdk.base.BaseApModuleFactory;
import com.calsalio.ap.sdk.bean.NetworkModel;
import com.calsalio.ap.sdk.register.HeTApRegister;
import com.calsalio.ap.sdk.util.MUtil;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

    public class HeTApModuleImpl extends BaseApModuleFactory {
        /**
         * Pause between loop passes, in milliseconds, as given to Thread.sleep.
         */
        private int interval = 1000;
        /**
         * Loop flag for the send thread; cleared by isUdpDataFinish and release.
         */
        private boolean running = true;
        /**
         * Counts loop passes made while the AP is connected and is compared with sendTimeout; only
         * release resets it.
         */
        private int sendIndex = 0;
        private int sendTimeout = 10;
        /**
         * UDP payload from encodeData; while it is null the loop still counts passes but sends
         * nothing.
         */
        private byte[] body;
        private int port = 18899;
        /**
         * Non-null while a send thread exists. It is not cleared when the loop ends by itself, so
         * later onDeviceConnected calls are ignored until release.
         */
        private Thread thread;
        private ModuleBean mModuleBean;
        private HeTApRegister apRegister;

        /**
         * Ignored while a send thread exists. For module id 303 it runs TCPClient on the calling
         * thread; otherwise it starts the UDP send thread.
         */
        @Override
        public void onDeviceConnected(final String devAddr) {
            Logc.i("onApConnected " + devAddr);
            if (thread != null) {
                return;
            }
            running = true;

            if(mModuleBean!=null&&mModuleBean.getModuleId()==303){
                // TCPClient blocks for at least four seconds of sleeps plus network time, and
                // thread stays null on this path.
                TCPClient(devAddr);
            }else{
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            while (running) {
                                boolean isConnect = apHelper.isApConnected();
                                if (isConnect) {
                                    // With sendTimeout 10, sendIndex runs from 0 to 10, giving up
                                    // to eleven sends about a second apart before the twelfth pass
                                    // returns. Passes made while the AP is down only call
                                    // reconnect and are not counted.
                                    if (sendIndex > sendTimeout) {
                                        return;
                                    }
                                    if (socketUdpApi != null && body != null) {
                                        // The helper's device IP is preferred, and devAddr is the
                                        // fallback when it is empty.
                                        String ip = apHelper.getDeviceIp();
                                        if (TextUtils.isEmpty(ip)) {
                                            ip = devAddr;
                                        }
                                        socketUdpApi.send(ip, port, (short) -32512, body);
                                    }
                                    sendIndex++;
                                } else {
                                    apHelper.reconnect();
                                    Logc.e("onDeviceConnected 未连接热点");
                                }
                                // An interrupt from release or isUdpDataFinish during this sleep
                                // ends the loop through the catch.
                                Thread.sleep(interval);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }

        }
    /**
     * Sends cmd 1001 with the router SSID, the password and the AppGlobalHost host, then reads one
     * reply of up to 1024 bytes. It then resends the same model as cmd 1003 with msgId 31, waits,
     * calls connectRouter and closes the socket. It needs mModuleBean with router WiFi set, and an
     * IOException at any step is only printed.
     */
    protected void TCPClient(String devAddr) {
        try {
            Socket socket=new Socket(devAddr,18899);
            //获取输出流，向设备端发送信息
            OutputStream os=socket.getOutputStream();//字节输出流
            NetworkModel.RouteBean routeBean = new NetworkModel.RouteBean(mModuleBean.getRouterWiFi().getSsid(),mModuleBean.getRouterWiFi().getPassword(), AppGlobalHost.getHost());
            NetworkModel networkModel = new NetworkModel(1001L, routeBean);
            String send = new Gson().toJson(networkModel);
            os.write(send.getBytes());
            Logc.d("Written to socket with NetworkModel");

            InputStream is = socket.getInputStream();
            byte[] buffer = new byte[1024];
            int read = is.read(buffer);

            if(read >0){
                String rec = String.valueOf(new String(buffer));
                com.calsalio.log.Logc.d("apppp",rec);
                try {

                    // The reply's data field is decrypted with AESUtils and only logged, so
                    // nothing in it changes the flow; a JSONException here still lets the cmd 1003
                    // step run.
                    JSONObject jsonObject = new JSONObject(rec);
                    String msg = (String) jsonObject.get("data");

                    AESUtils aesUtils = new AESUtils();
                    String decrypt = aesUtils.decrypt(msg);
                    com.calsalio.log.Logc.d("apppp2",decrypt);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            // 发送连接路由器指令
            networkModel.setCmd(1003L);
            // The same NetworkModel, with its route data, is reused for the second command; only
            // cmd and msgId change.
            networkModel.setMsgId(31);     //暂写死， 并不用每次更换
            os.write(new Gson().toJson(networkModel).getBytes());

            // The one-second pause comes before connectRouter, and the three-second pause comes
            // before the socket is shut down.
            SystemClock.sleep(1000);
            //设备接收到最终的网络配置命令时候，会自行去连接路由器，这里我们就不用处理了
            connectRouter();
            SystemClock.sleep(3000); //延时3s，以免服务器还没接收完毕
            socket.shutdownOutput();
            socket.shutdownInput();
            os.close();
            is.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

        /**
         * Matches the scanned SSID to mbean's type in the same way as HeTApHttpImpl.decodeDevice,
         * storing the colon-free BSSID as the MAC and recording the AP WiFi; mbean is always
         * returned.
         */
        @Override
        protected ModuleBean decodeDevice(ModuleBean mbean, ScanResult scanResult) {
            String ssid = scanResult.SSID;
            ModuleBean bean=new ModuleBean();
            boolean parseType = MUtil.parseDeviceType(bean, ssid);
            if(parseType){
                Logc.i("uu"+"====扫描到设备  scanResult.SSID:"+scanResult.SSID);
                boolean isequel = MUtil.isTypeEquelDev(bean,mbean);
                if(isequel){
                    String devMacAddr = scanResult.BSSID.replaceAll(":", "");
                    mbean.setDevMacAddr(devMacAddr);
                    mbean.setApWiFi(new WiFiBean<>(ssid, mbean.getApPassword(),scanResult));
                }
            }
            return mbean;
        }

        /**
         * Returns 1 only for package type 0x8200. The literal is cast because 0x8200 is 33280 as
         * an int, outside the short range, and the cast gives -32256, the value a short pkgType
         * carries.
         */
        @Override
        public int isCmd(short pkgType) {
            boolean ispkgType=false;
            if (pkgType == (short) 0x8200) {
                ispkgType=true;
            }
            boolean isApp =ispkgType;
            return isApp ? 1 : 0;

        }

        @Override
        public int getModuleId() {
            return 70;
        }

        @Override
        public int getRouterConnectType() {
            return 0;
        }

        /**
         * Only module id 70 with device type 80 and subtype 5 uses the getBody overload that adds
         * appId and appSecret. hostType is narrowed to a byte, so only its low eight bits are
         * passed, e.g. 300 becomes 44.
         */
        @Override
        protected void encodeData(ModuleBean mbean) {
            this.mModuleBean = mbean;
            WiFiBean wiFiBean = mbean.getRouterWiFi();
            mbean.setBindCode(ModuleUtil.getEightRandomString());
            int hosttype=mbean.getHostType();
            if(mbean.getModuleId() == getModuleId() && mbean.getDevType() == 80 && mbean.getDevSubType() == 5){
                //用新的绑定方式
                body = MUtil.getBody(activity,mbean.getBindCode(), wiFiBean.getSsid(), wiFiBean.getPassword(),(byte)hosttype,mbean.getAppId(),mbean.getAppSecret());
            }else
            body = MUtil.getBody(activity,mbean.getBindCode(), wiFiBean.getSsid(), wiFiBean.getPassword(),(byte)hosttype);
        }

        /**
         * Stops and drops the send thread and resets sendIndex, so the next onDeviceConnected
         * starts with a full send budget; it also releases any registrar.
         */
        @Override
        public void release() {
            if(null != thread) {
                running=false;
                thread.interrupt();
                thread = null;
            }
            sendIndex=0;
            if(apRegister!=null)apRegister.release();
        }


        /**
         * Acts only while running. A ModuleBean whose command fails isCmd is ignored, while any
         * other object stops the send loop, calls connectRouter and returns true. Since running is
         * false afterwards, later calls return false and connectRouter fires once per run.
         */
        @Override
        protected boolean isUdpDataFinish(Object mcmd) {
            if(running){
                if (mcmd != null && mcmd instanceof ModuleBean) {
                    ModuleBean mBean=(ModuleBean)mcmd;
                    int commond=mBean.getCommand();
                    boolean iscmd=isCmd((short)commond)==1;
                    if (!iscmd) {
                        return false;
                    }
                }
                running=false;
                if(thread!=null)thread.interrupt();
                    Logc.i("isUdpDataFinish " + mcmd.toString());
                    connectRouter();
                    if(!running){//当接收到数据包后中断发送数据
                        return true;
                    }
            }
            return false;
        }

    /**
     * Registration starts only when the router is connected and a listener is set, using the
     * current mModuleBean. The flag is returned unchanged.
     */
    @Override
    public boolean onRouterConnected(Context mContext, String devMac, boolean isRouteConnected) {
        if(isRouteConnected&&onModuleRegisterListener!=null){
            apRegister=new HeTApRegister(onModuleRegisterListener,httpApi,activity);
            apRegister.onRegister(mModuleBean);
        }
        return isRouteConnected;
    }

}
