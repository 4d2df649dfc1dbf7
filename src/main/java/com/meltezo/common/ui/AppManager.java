/*
 * Static, app-wide settings shared by the list and settings pages: whether the settings entry is
 * shown, the selectable app identities, and the identity in use. The static block runs on first
 * use of the class. It adds the app's own identity, then the one saved under "appid" when that can
 * be read and has an appId, and the identity added last becomes APPID. If there is no app context
 * at that point, the app is named "default" and nothing saved is read. isProductSleepLamp is a
 * separate name check on a device.
 */
package com.meltezo.common.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 设备列表和设置页共用的应用信息：设置入口开关、可切换的应用身份和当前使用的应用身份。
 */
public class AppManager {

    /**
     * SharedPreferences 中保存当前应用身份（AppIdBean 的 JSON）的键，与设置页写入的键一致。
     */
    private static final String KEY_APPID = "appid";

    /**
     * 设备列表标题栏是否显示设置入口（调试用：切换环境和应用身份）。默认不显示，由宿主在调试时打开。
     */
    public static boolean SHOW_SETTINGS = false;

    /**
     * 可切换的应用身份，按应用名称为键，保持加入的顺序。
     */
    public static final Map<String, AppIdBean> apps = new LinkedHashMap<>();

    /**
     * 当前使用的应用身份。AppConstant 的 appId/appSecret 为空时，接口取这里的值。
     */
    public static AppIdBean APPID;

    static {
        // The app's own identity comes first; an identity chosen earlier on the settings page (saved
        // under "appid") is added after it and becomes the current one.
        Context context = AppDelegate.getAppContext();
        AppIdBean current = new AppIdBean(getAppName(context), AppConstant.APPID, AppConstant.APP_SECRET);
        apps.put(current.getAppname(), current);
        APPID = current;

        AppIdBean saved = loadSaved(context);
        // A saved entry with an empty appId is ignored, so the app's own identity stays current.
        if (saved != null && !TextUtils.isEmpty(saved.getAppId())) {
            // A saved entry without a name is keyed by its appId. If its name equals the app's own
            // name, put replaces that first entry in its original position, so the map still holds
            // one item.
            String name = TextUtils.isEmpty(saved.getAppname()) ? saved.getAppId() : saved.getAppname();
            saved.setAppname(name);
            apps.put(name, saved);
            APPID = saved;
        }
    }

    private AppManager() {
    }

    /**
     * 是否是睡眠灯产品：产品名或设备名中含有“睡眠灯”（或英文 sleep lamp）。
     */
    public static boolean isProductSleepLamp(DeviceBean bean) {
        if (bean == null) {
            return false;
        }
        // Either name matching is enough; the product name is checked first.
        return isSleepLampName(bean.getProductName()) || isSleepLampName(bean.getDeviceName());
    }

    private static boolean isSleepLampName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Spaces are removed and the text is lower-cased with the root locale, so "Sleep Lamp"
        // becomes "sleeplamp" whatever the device language is.
        String compact = name.replace(" ", "").toLowerCase(Locale.ROOT);
        return compact.contains("睡眠灯") || compact.contains("sleeplamp");
    }

    private static AppIdBean loadSaved(Context context) {
        if (context == null) {
            return null;
        }
        String json = SharePreferencesUtil.getString(context, KEY_APPID);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A saved value that cannot be parsed is logged and treated as absent, so the static
            // block falls back to the app's own identity.
            return GsonUtil.getInstance().toObject(json, AppIdBean.class);
        } catch (Exception e) {
            Logc.e("AppManager", "saved appid is not readable: " + e.getMessage());
            return null;
        }
    }

    private static String getAppName(Context context) {
        if (context != null) {
            ApplicationInfo info = context.getApplicationInfo();
            // Falls back to the package name when there is no application label or it is empty.
            CharSequence label = info != null ? context.getPackageManager().getApplicationLabel(info) : null;
            if (!TextUtils.isEmpty(label)) {
                return label.toString();
            }
            return context.getPackageName();
        }
        return "default";
    }
}
