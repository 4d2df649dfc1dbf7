package com.calsalio.basic.utils;

import android.text.TextUtils;

import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.log.Logc;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>描述：时间工具</p>
 */
public class DateTimeUtils {

    /** 日期格式：年-月-日 */
    public static final String FORMAT_SHORT = "yyyy-MM-dd";

    private static final int TIMEOUT_MS = 10 * 1000;

    /**
     * 按格式返回当前本地时间
     */
    public static String getNow(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * 获取网络时间(毫秒)。
     * Asks the configured cloud host (AppGlobalHost) with a HEAD request and reads the server's
     * HTTP Date header, so request timestamps follow the server clock. It blocks, so it must run
     * off the main thread. Returns null when no host is set, the host cannot be reached or it
     * sends no Date header; TokenManager then keeps the local clock.
     */
    public static Long getNetTime() {
        String host = AppGlobalHost.getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        if (!host.contains("://")) {
            host = "https://" + host;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(host).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            conn.setRequestMethod("HEAD");
            conn.connect();
            conn.getResponseCode();
            long date = conn.getDate();
            if (date <= 0) {
                return null;
            }
            return date;
        } catch (Exception e) {
            Logc.e("getNetTime failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
