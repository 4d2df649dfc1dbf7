/*
 * Fills in the ApHelper hooks using the Android Wi-Fi helpers. Scans report hotspots whose SSID
 * starts with filter. The hotspot step retries joining until the phone is on that SSID with a
 * gateway IP. The router step joins the saved router and polls until the router listener accepts
 * the connection. Two join routines take turns: connWiFi1() through WifiAutoConnectManager and
 * connWiFi() through WifiUtils configurations. Progress goes to OnApConnectListener as numeric
 * state codes, and the list field is shared by the scan callback, the hotspot loop and the join
 * helpers.
 */
package com.calsalio.ap.sdk.help;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import com.calsalio.ap.sdk.util.Util;
import com.calsalio.ap.sdk.util.WifiAdmin;
import com.calsalio.ap.sdk.util.WifiAutoConnectManager;
import com.calsalio.ap.sdk.util.WifiUtils;
import com.calsalio.bind.sdk.ApFitManager;
import com.calsalio.module.util.Logc;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置设备时，设备热点连接管理器
 */
public class ApHelperImpl extends ApHelper {

    private WifiUtils wifiUtil;

    private WifiAutoConnectManager wifiautoconnect;

    /**
     * Replaced by the scan callback and by the rescan in onWiFiConnect(), and passed to the join
     * helpers to build configurations. Its initializer runs after init(), so it starts empty.
     */
    private List<ScanResult> list = new ArrayList<>();

    /**
     * Static, so changing either pause affects every instance; both are milliseconds given to
     * Thread.sleep() between scans.
     */
    public static int sleepTime = 3000;
    public static int sleepTimeAndroidP = 10 * 1000;

    //初始化AP发现
    public ApHelperImpl(Context context) {
        super(context);
    }

    @Override
    void init() {

        //WIFI处理工具类
        wifiUtil = new WifiUtils(context);
        wifiautoconnect = new WifiAutoConnectManager(context);
        wifiUtil.setOnWiFiListListener(new WifiUtils.OnWiFiListListener() {
            @Override
            public void onWiFiList(List<ScanResult> lll) {
                list = lll;
                if (null != list) {
                    // Walks the list from the end, so when several entries match routerssid, the
                    // one with the lowest index is written last to routerScanResult.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        ScanResult scanResult = list.get(i);
                        if (null == scanResult
                                || TextUtils.isEmpty(scanResult.SSID)) {
                            continue;
                        }

                        String targetSsidd = scanResult.SSID;
                        if (!TextUtils.isEmpty(routerssid)
                                && !TextUtils.isEmpty(targetSsidd)
                                && routerssid.equalsIgnoreCase(targetSsidd)) {
                            ApHelperImpl.this.routerScanResult = scanResult;
                        }

                        Logc.i("uu====扫描到设备 filter:" + filter + " scanResult.SSID:" + scanResult.SSID);

                        if (null == filter) {
                            continue;
                        }

                        // Case-insensitive prefix test: filter "abc" matches "ABC_1234" but not
                        // "x_abc", and the default empty filter lets every non-empty SSID through.
                        if (targetSsidd.toUpperCase().startsWith(filter.toUpperCase())) {
                            //找到的Wifi的SSID包含filter字符串,那么就判定为是所要搜索的热点
                            if (null != onApScanListener) {
                                onApScanListener.onApFound(scanResult);
                            }
                        }
                    }

                }
            }
        });
    }
    //公有方法
    @Override
    public String getDeviceIp() {
        String[] ip = Util.getGateWayIp(context);
        if (null != ip && !TextUtils.isEmpty(ip[0])) {
            return ip[0];
        }
        return null;
    }
    //获取手机连接的热点信息，如果和要连接的热点信息一致，就返回true
    @Override
    public boolean isApConnected() {
        // Uses the same test onWiFiConnect() uses to finish: SSID equal to apssid ignoring case,
        // plus a gateway IP.
        String current = WifiUtils.getSSid(context);
        boolean isConnAp = checkWiFiConnectState(current, apssid);
        String ip[] = Util.getGateWayIp(context);
        isConnAp = isConnAp && (null != ip);
        return isConnAp;
    }
    //配置Wifi信息
    @Override
    protected void onRouterInfo(String ssid, String password) {
        this.routerssid = ssid;
        this.routerpassword = password;
    }
    //停止周围的扫描
    @Override
    public void stopScan() {
        super.stopScan();
        Logc.e("uu##tortanex ApHelperImpl.stopScan ..." + step.name());

        if (null != wifiUtil) {
            wifiUtil.unregister();
        }
    }
    @Override
    public void release() {
        super.release();
        if (null != wifiautoconnect) {
            wifiautoconnect.release();
        }
    }

    //扫描周围WiFi
    @Override
    protected void onWiFiScan() throws InterruptedException {
        // Each call starts one scan and then sleeps, which sets the pace of the SCANNING loop in
        // process(). Results arrive through the callback set in init(), and an interrupt during
        // the sleep propagates to process().
        wifiUtil.openWiFi();
        wifiUtil.startScan(true);
        if(Util.isOverApi28()){
            Thread.sleep(sleepTimeAndroidP);
        }else{
            Thread.sleep(sleepTime);
        }
    }
    //连接设备热点步骤
    @Override
    protected void onWiFiConnect(String ssid, String password) throws InterruptedException {
        int connCount = 0;
        int checkCount = 0;
        // Number of checks before onApConnectFailed() is asked; the listener can replace the
        // default of 15.
        int apConnCount = 15;
        boolean apConnTimeout = false;
        if (null != onApConnectListener) {
            String msg = "ready to connect ssid:" + ssid + "," + password;
            Logc.i("ready to connect ssid:" + ssid);
            onApConnectListener.onApConnState(5, msg);
            apConnCount = onApConnectListener.getApConnectCount();
        }
        // When ApFitManager reports fit, no join is attempted and the loop below only waits for
        // the user to join the hotspot by hand.
        if (!ApFitManager.getInstance().isFit()) {
            if (type == 0) {
                connWiFi1(ssid, password);
            } else {
                connWiFi(ssid, password);
            }
        }
        // Runs about once a second with no count limit; it ends only on success or when a
        // Thread.sleep() throws InterruptedException up to process().
        while (true) {
            String current = WifiUtils.getSSid(context);
            boolean isConnAp = checkWiFiConnectState(current, ssid);

            String[] ip = Util.getGateWayIp(context);

            // A matching SSID alone is not enough; ip must also be non-null, which is what lets
            // ip[0] be read below.
            isConnAp = isConnAp && (null != ip);
            if (isConnAp) {
                String msg = "uu== 已经连上热点:" + current + ",Ip地址:" + ip[0];
                Logc.d(msg);
                if (null != onApConnectListener) {
                    onApConnectListener.onApConnState(7, msg);
                    onApConnectListener.onApConnected(ip[0]);
                }
                break;
            }

            if (ApFitManager.getInstance().isFit()) {
                Logc.d("AP fit is set, just wait for user to connect to AP.");
                Thread.sleep(1000);
                continue;
            }

            checkCount++;
            // connCount grows only when reconnectAp() reaches a multiple of 7 checks, which makes
            // retries alternate between the two join routines.
            if (reconnectAp(checkCount, apConnCount, ssid, password, apConnTimeout, connCount)) {
                connCount++;
            }

            Logc.e(" uu== 未连上设备热点，当前连接WiFi:" + current +
                    " 设备热点:" + ssid +
                    " ip:" + ((null != ip && ip.length > 0) ? ip[0] : "") +
                    " connCount:" + connCount + " checkCount:" + checkCount + ",apConnTimeout:"
                    + apConnTimeout);
            if (null != wifiUtil) {
                wifiUtil.openWiFi();
                wifiUtil.startScan(false);
            }
            Thread.sleep(1000);

            // This rescan only feeds the log about whether the hotspot is still visible; it never
            // ends the loop.
            list = wifiUtil.getScanResults();
            boolean isApExist = false;
            if (null != list) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    ScanResult scanResult = list.get(i);
                    if (null == scanResult
                            || TextUtils.isEmpty(scanResult.SSID)) {
                        continue;
                    }

                    String targetSsidd = scanResult.SSID.replace("\"", "");

                    if (targetSsidd.equalsIgnoreCase(ssid)) {
                        isApExist = true;
                    }
                }
            }
            if (!isApExist) {
                Logc.e("uu== 设备热点已经不存在");
            }
        }
    }

    /*
    *
    * 尝试重连
    *
    * */

    private boolean reconnectAp(int checkCount, int apConnCount, String ssid, String password, boolean apConnTimeout, int connCount) {
        // apConnTimeout is a by-value copy, so the value set below decides only this call. The
        // caller always passes false, so from checkCount == apConnCount onward the failure
        // callback is asked on every check. Returns true on each multiple of 7, whether or not a
        // join was tried.
        if (null != onApConnectListener) {
            Logc.w("uu== connApCount:" + checkCount + " ApCountTrigger:" + apConnCount);

            if (checkCount >= apConnCount && !apConnTimeout) {
                apConnTimeout = !onApConnectListener.onApConnectFailed(context, ssid, password);
            }
        }

        // Example with apConnCount 15: checks 7 and 14 retry with connCount 0 and 1, so
        // connWiFi1() and then connWiFi(). At check 21 the listener has been asked, and a false
        // answer skips the retry.
        if (checkCount % 7 == 0) {
            if (!apConnTimeout) {
                Logc.i("==uu===重新连接热点 ");
                if (null != onApConnectListener) {
                    String msg = "reconnect ap";
                    onApConnectListener.onApConnState(6, msg);
                }

                if (connCount % 2 == 0) {
                    connWiFi1(ssid, password);
                } else {
                    connWiFi(ssid, password);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag, so the caller's next Thread.sleep() throws at
                    // once and the hotspot loop ends.
                    Thread.currentThread().interrupt();
                }
            }
            return true;
        }
        return false;
    }

    /*
     * 配置完成之后，连上路由器网络，然后通过监听器确认联网结果
     * */
    @Override
    protected void onRouterConnect() throws InterruptedException {
        //配置完成之后，连上路由器网络
        if (null != onApConnectListener) {
            String msg = "ready to connect router:" + routerssid + "," + routerpassword;
            onApConnectListener.onApConnState(8, msg);
        }

        // Type 0 accepts any network with a gateway IP, and type 1 also needs the current SSID to
        // equal routerssid. -1 returns at once, and since step stays CONNROUTER, process() calls
        // this method again.
        int connRouterType = 0;
        if(null != onRouterConnectListener){
            connRouterType = onRouterConnectListener.getRouterConnectType();
            if(connRouterType == -1){
                return;
            }
        }

        Logc.e("connect router:" + routerssid);
        connWiFi(routerssid, routerpassword);
        // Neither flag changes below; isInternet reaches onRouterConnected() as true.
        boolean isConnRouter = true;
        boolean isInternet = true;
        int i = 0;
        while (true) {
            String[] ip = Util.getGateWayIp(context);
            boolean isconnect = null != ip;

            //判断网络连接
            if (isconnect) {
                if (null != onApConnectListener) {
                    String msg = "connect router sucess,ip:" + ip[0];
                    onApConnectListener.onApConnState(9, msg);
                }
                String current = WifiUtils.getSSid(context);
                boolean isConnectFirstRouter = checkWiFiConnectState(current, routerssid);

                boolean isConnInitial = connRouterType == 1 && isConnectFirstRouter;//优先连接的路由器，即设备配置的路由器

                if(connRouterType == 0 || isConnInitial ){
                    Logc.i("uu==WiFi网畅通==当前WiFi:" + current + " 路由器WiFi:" + routerssid + " IP:" + ip[0] + " internet:" + isInternet);
                    if (null != onRouterConnectListener) {
                        // A false answer keeps the loop polling, so the listener is asked again
                        // each second while a gateway IP exists.
                        boolean ret = onRouterConnectListener.onRouterConnected(context, ip[0], isInternet);
                        if (ret) {
                            if (null != onApConnectListener) {
                                String msg = "internet is good";
                                onApConnectListener.onApConnState(10, msg);
                            }
                            // waitfor() sets WAIT, then release() sets EXIT and clears running, so
                            // process() leaves its loop once this method returns.
                            waitfor();
                            this.release();
                            break;
                        }
                    }
                }
            }

            i++;
            // With the one-second sleep, the router join is retried about every ten seconds, at i
            // = 10, 20 and so on.
            if (i % 10 == 0 && isConnRouter) {
                if (null != onApConnectListener) {
                    String msg = "reconnect router";
                    onApConnectListener.onApConnState(11, msg);
                }
                connWiFi(routerssid, routerpassword);
            }
            Thread.sleep(1000);
        }
    }


    //连接指定WiFi,如果指定WiFi为连接状态则直接返回,如果未连接则搜索周边的WiFi进行连接
    /**
     *
     * @param ssid 手机要连接的热点ssid
     * @param password 连接密码
     */
    private boolean connWiFi(final String ssid, final String password) {
        // 当前连接的WiFi
        String current = WifiUtils.getSSid(context);
        Logc.e("uu== ====connectWiFi 当前WIFI信息:" + current + " 目标热点:" + ssid);

        // Being on ssid already (ignoring case) needs no work. A null or empty password takes the
        // open-network path; otherwise a configuration is built from the current scan list.
        if (null != ssid && null != current
                && current.equalsIgnoreCase(ssid)) {
            // 指定的WiFi为当前连接的WiFi
            return true;
        }

        int wifiItemId;
        if (TextUtils.isEmpty(password)) {
            //连接无需密码的热点 Step01: 查看本地已经配置好的WiFi列表
            wifiUtil.getConfiguration();
            // A saved configuration keyed by the quoted SSID is reused when found, and false is
            // returned even after ConnectWifi(). When none is saved, connNoPassAp() returns true,
            // so that branch returns true.
            wifiItemId = wifiUtil.IsConfiguration("\"" + ssid + "\"");
            Logc.i("uu== ====connectWiFi wifiItemId:" + wifiItemId);

            if (wifiItemId != -1) {
                wifiUtil.addNetwork(ssid, password);
                if (wifiUtil.ConnectWifi(wifiItemId)) {
                    Logc.i("uu=====connectWiFi 正在连接指定WIFI:" + ssid + " wifiItemId:" + wifiItemId);
                } else {
                    Logc.i("uu=====connectWiFi 正在连接指定WIFI失败...:" + ssid + " wifiItemId:" + wifiItemId);
                }
            } else {//未配置
                //先尝试本地已经配置文件连接热点
                boolean ret = connNoPassAp(ssid, "");
                if (ret) {

                    Logc.i("uu=====connectWiFi 经判断,已经连接WIFI:" + ssid);
                    return true;
                }

                Logc.i("uu=====connectWiFi 正在连接的指定WIFI失败:" + ssid + " wifiItemId:" + wifiItemId);
                wifiUtil.removeNetWork(wifiUtil.getWifiConfiguration1("\"" + ssid + "\""));
                wifiUtil.addNetwork(ssid, password);
            }
            return false;
        }

        /**
         * 使用带有密码的热点连接
         */
        //连接有密码的AP
        if (!TextUtils.isEmpty(password)) {
            // -1 means no configuration was added; otherwise true is returned even if
            // ConnectWifi() reports failure.
            int netId = wifiUtil.AddWifiConfig(list, ssid, password);
            if (netId == -1) {
                Logc.i("uu====connectWiFi有密码WIFI连接失败:" + ssid);
                return false;
            }
            wifiUtil.getConfiguration();
            if (wifiUtil.ConnectWifi(netId)) {
                Logc.i("uu====connectWiFi正在连接有密码WIFI:" + ssid);
            }
        } else {
            Logc.i("uu====connectWiFi WIFI密码不能为空:" + ssid);
        }
        return true;
    }

    /**
     * Hands its arguments to connNoPass() in swapped order, since that method takes the password
     * first; always returns true.
     */
    private boolean connNoPassAp(String wifiItemSSID, String wifiPassword) {
        Logc.i("uu== ====connNoPassAp:" + wifiItemSSID);
        connNoPass(wifiPassword, wifiItemSSID);

        return true;
    }

    //检查WiFi的连接状态
    private boolean checkWiFiConnectState(String current, String target) {
        return !TextUtils.isEmpty(target) && !TextUtils.isEmpty(current) && target.equalsIgnoreCase(current);
    }

    private void connNoPass(String wifiPassword, String wifiItemSSID) {
        WifiAdmin wiFiAdmin = wifiUtil.getWifiAdmin();
        // The empty password from connNoPassAp() is non-null, so an open configuration is built
        // from list and joined when its id is not -1.
        if (null != wifiPassword) {
            int netId = wiFiAdmin.addWifiConfig(list, wifiItemSSID, wifiPassword);
            Logc.i("uu== ====connNoPass:" + netId);
            if (netId != -1) {
                wiFiAdmin.getConfiguration();
                wiFiAdmin.ConnectWifi(netId);
            }
        }
    }

    /**
     * 连接指定WiFi
     */
    private boolean connWiFi1(final String ssid, final String password) {
        // The cipher follows only from whether a password was given: none means open, otherwise
        // WPA. Always returns false, and any exception from processConn() is swallowed.
        WifiAutoConnectManager.WifiCipherType type = WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS;
        if (!TextUtils.isEmpty(password)) {
            type = WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA;
        }
        try {
            wifiautoconnect.processConn(ssid, password, type);
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 使用系统的api去连接指定热点
     */
    private boolean connWiFiBySystemApi(final String ssid, final String password) {
        // Same as connWiFi1(), but passes true as the extra processConn() argument.
        WifiAutoConnectManager.WifiCipherType type = WifiAutoConnectManager.WifiCipherType.WIFICIPHER_NOPASS;
        if (!TextUtils.isEmpty(password)) {
            type = WifiAutoConnectManager.WifiCipherType.WIFICIPHER_WPA;
        }
        try {
            wifiautoconnect.processConn(ssid, password, type, true);
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isInternet() {
        return WifiUtils.connBaiduTest();
    }
}
