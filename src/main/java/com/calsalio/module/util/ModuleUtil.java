package com.calsalio.module.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.calsalio.basic.constact.AppGlobalHost;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

/**
 * 模块工具：随机码、配网数据包、WiFi 加密方式、十六进制转换和网络检测
 */
public class ModuleUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new SecureRandom();

    /**
     * WiFi 加密方式，配网数据包 configType 的低 4 位
     */
    public static final int SECURITY_OPEN = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_WPA = 2;
    public static final int SECURITY_WPA2 = 3;

    /**
     * 网关(HoT)的加密方式取值
     */
    private static final int HOT_ENCRYPT_NONE = 0;
    private static final int HOT_ENCRYPT_WEP = 1;
    private static final int HOT_ENCRYPT_WPA = 2;
    private static final int HOT_ENCRYPT_WPA2 = 4;

    /**
     * 用于检测外网的地址
     */

    /**
     * 8位随机字符串(数字和大小写字母)，用作绑定码
     */
    public static String getEightRandomString() {
        StringBuilder sb = new StringBuilder(8);
        for (int i = 0; i < 8; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 5位随机整数，10000 到 99999
     */
    public static int getFiveRandomInteger() {
        return 10000 + RANDOM.nextInt(90000);
    }

    /**
     * 配网数据包
     * Layout: randoms (8 bytes), configType (hostType in the high 4 bits, security type of the
     * router in the low 4 bits), SSID length, password length, SSID, password. A null password is
     * sent with length 0.
     *
     * @param activity 用于查询路由器的加密方式
     * @param randoms  8位绑定码
     * @param ssid     路由器SSID
     * @param password 路由器密码
     * @param hostType 0：正式环境 1：预发布环境 2：测试环境
     */
    public static byte[] getBody(Activity activity, String randoms, String ssid, String password, byte hostType) {
        byte[] random = randoms == null ? new byte[0] : randoms.getBytes(UTF8);
        byte[] ssidBytes = ssid == null ? new byte[0] : ssid.getBytes(UTF8);
        byte[] pwdBytes = password == null ? new byte[0] : password.getBytes(UTF8);
        int securityType = getSecurityType(activity, ssid);
        ByteBuffer bb = ByteBuffer.allocate(random.length + 3 + ssidBytes.length + pwdBytes.length);
        bb.put(random);
        bb.put((byte) ((hostType << 4) | (securityType & 0x0F)));
        bb.put((byte) ssidBytes.length);
        bb.put((byte) pwdBytes.length);
        bb.put(ssidBytes);
        bb.put(pwdBytes);
        return bb.array();
    }

    /**
     * 蓝牙配网数据包
     * The getBody layout, followed by the server the device should register with when one is given:
     * server address length, server address (text), port (2 bytes, big endian). With no server
     * (null or empty) the device uses its own default and nothing is appended.
     *
     * @param activity   用于查询路由器的加密方式
     * @param serverIp   注册服务器地址，可为 null
     * @param serverPort 注册服务器端口
     * @param randoms    8位绑定码
     * @param ssid       路由器SSID
     * @param password   路由器密码
     * @param hostType   0：正式环境 1：预发布环境 2：测试环境
     */
    public static byte[] getBleWiFiBody(Activity activity, String serverIp, short serverPort, String randoms, String ssid, String password, byte hostType) {
        byte[] body = getBody(activity, randoms, ssid, password, hostType);
        if (TextUtils.isEmpty(serverIp)) {
            return body;
        }
        byte[] server = serverIp.getBytes(UTF8);
        ByteBuffer bb = ByteBuffer.allocate(body.length + 1 + server.length + 2);
        bb.put(body);
        bb.put((byte) server.length);
        bb.put(server);
        bb.putShort(serverPort);
        return bb.array();
    }

    /**
     * 路由器的加密方式，取自 WiFi 扫描结果
     * When the SSID is not among the scan results (no scan yet, or no permission to read them)
     * WPA2 is assumed, as the most common router setting.
     *
     * @return SECURITY_OPEN、SECURITY_WEP、SECURITY_WPA 或 SECURITY_WPA2
     */
    public static int getSecurityType(Activity activity, String ssid) {
        ScanResult result = findScanResult(activity, ssid);
        if (result == null) {
            return SECURITY_WPA2;
        }
        String cap = result.capabilities == null ? "" : result.capabilities.toUpperCase();
        if (cap.contains("WPA2") || cap.contains("RSN") || cap.contains("SAE")) {
            return SECURITY_WPA2;
        }
        if (cap.contains("WPA")) {
            return SECURITY_WPA;
        }
        if (cap.contains("WEP")) {
            return SECURITY_WEP;
        }
        return SECURITY_OPEN;
    }

    /**
     * 网关配置使用的加密方式：0 无加密，1 WEP，2 WPA，4 WPA2
     *
     * @param capabilities 扫描结果的 capabilities
     */
    public static int getSecurityForHoT(String capabilities) {
        if (TextUtils.isEmpty(capabilities)) {
            return HOT_ENCRYPT_NONE;
        }
        String cap = capabilities.toUpperCase();
        if (cap.contains("WPA2") || cap.contains("RSN")) {
            return HOT_ENCRYPT_WPA2;
        }
        if (cap.contains("WPA")) {
            return HOT_ENCRYPT_WPA;
        }
        if (cap.contains("WEP")) {
            return HOT_ENCRYPT_WEP;
        }
        return HOT_ENCRYPT_NONE;
    }

    /**
     * MAC 字节转字符串：每字节两位大写十六进制，无分隔符，如 {0x0A, 0xBC} 为 "0ABC"
     */
    public static String byteToMac(byte[] mac) {
        if (mac == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(mac.length * 2);
        for (byte b : mac) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 字节转十六进制字符串，字节间以空格分隔，如 "5A 00 1F"
     */
    public static String toHexStrings(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * 检测外网是否可达：在 timeout 毫秒内能否连上云端主机（AppGlobalHost 的设置）。会阻塞，勿在主线程调用。
     */
    public static boolean pingBaidu(int timeout) {
        Socket socket = new Socket();
        Uri host = Uri.parse(String.valueOf(AppGlobalHost.getHost()));
        int port = host.getPort() > 0 ? host.getPort() : ("http".equals(host.getScheme()) ? 80 : 443);
        try {
            socket.connect(new InetSocketAddress(host.getHost(), port), timeout);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            Logc.d("ping " + host + " failed: " + e.getMessage());
            return false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static ScanResult findScanResult(Context context, String ssid) {
        if (context == null || TextUtils.isEmpty(ssid)) {
            return null;
        }
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                return null;
            }
            List<ScanResult> results = wifiManager.getScanResults();
            if (results == null) {
                return null;
            }
            for (ScanResult result : results) {
                if (ssid.equals(result.SSID)) {
                    return result;
                }
            }
        } catch (SecurityException e) {
            Logc.e("getScanResults: " + e.getMessage());
        }
        return null;
    }
}
