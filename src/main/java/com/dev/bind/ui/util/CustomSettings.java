/*
 * Holds process-wide settings for the device binding screens, all as static fields that the host
 * app sets and the screens read. The location check is pluggable: a host callback, or the built-in
 * check chosen by registerCheckLocationForVivo, replaces whatever was set before. Blacklisted
 * product ids are kept as text, and removeBlackListProducts uses them to prune product lists in
 * place; module id lists mark modules for custom scanning or for a bind status check. Turning on
 * the network suggestion setting also switches ApFitManager into fit mode.
 */
package com.dev.bind.ui.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.bean.device.DevTypeIdBean;
import com.calsalio.bind.sdk.ApFitManager;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomSettings {

    /**
     * Host hook that decides whether location is on, used in place of the built-in check.
     */
    public interface CheckLocationCallback {
        boolean isLocationEnabled(Context context);
    }

    /**
     * Receives a bind success that no screen handled, with the product and the result object.
     */
    public interface UnhandledBindSuccessListener {
        void onSuccess(DevProductBean<?> mDevProductBean, Object bindDataResultBean);
    }

    /**
     * 自定义定位开关检测回调
     */
    private static CheckLocationCallback checkLocationCallback = null;

    /**
     * 是否绑定成功后执行 finish() MainBindActivity
     */
    protected static boolean finishMainBindActivityOnBindSuccess = false;

    /**
     * 产品黑名单
     */
    protected static final List<String> productBlackList = new ArrayList<>();

    /*是否支持WifiNetworkSuggestion*/
    private static boolean useNetworkSuggestionApi = false;


    /**
     * 是否在主绑定页面显示 设备类型
     */
    private static boolean showDeviceTypeInMainBindActivity = false;

    /**
     * 未处理的绑定成功回调
     */
    private static UnhandledBindSuccessListener unhandledBindSuccessListener = null;

    /**
     * 二维码扫描页面状态栏是否透明
     */
    private static boolean transparentQrCodeScanActivityStatusBar = false;

    /**
     * Module ids registered through addCustomScanModule, each held once.
     */
    private static final List<Integer> goScanModules = new ArrayList<>();

    /**
     * Module ids registered through requireCheckBindStatusModule, each held once.
     */
    private static final List<Integer> requireCheckBindStatusModules = new ArrayList<>();

    public static void setCheckLocationCallback(CheckLocationCallback callback) {
        checkLocationCallback = callback;
    }

    /**
     * Returns null until a callback is set or registerCheckLocationForVivo is called.
     */
    protected static CheckLocationCallback getCheckLocationCallback() {
        return checkLocationCallback;
    }

    /**
     * 调用此方法后，SDK将使用默认实现{@link #isLocationEnabledVivo(Context)}检测定位开关
     */
    public static void registerCheckLocationForVivo() {
        // Replaces any callback set before; a later setCheckLocationCallback call replaces this
        // one in turn.
        checkLocationCallback = CustomSettings::isLocationEnabledVivo;
    }


    /**
     * On API 19 and above the result comes from the location mode setting and then the enabled
     * providers; below 19 it is true whenever the allowed-providers setting is non-empty.
     */
    public static boolean isLocationEnabledVivo(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing location mode setting counts as location off.
                return false;
            }
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                return false;
            }
            //地理位置的来源有三种：GPS，手机基站，WIFI信息
            final LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager == null) {
                // The mode is already known to be on here, so a missing LocationManager is taken
                // as enabled.
                return true;
            }
            List<String> providers = locationManager.getProviders(true);
            Logc.d("LocationManager.getProviders(true)=" + providers);
            if (providers != null && providers.size() > 0) {
                // Only the GPS or network providers count: enabled providers ["passive"] give
                // false, ["passive", "gps"] give true; an empty or null list falls through to
                // false.
                return providers.contains(LocationManager.GPS_PROVIDER) ||
                        providers.contains(LocationManager.NETWORK_PROVIDER);
            }
            return false;
        } else {
            //小于19的，用此方法判断
            String providers =
                    Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(providers);
        }
    }

    public static void setFinishMainBindActivityOnBindSuccess(boolean finishMainBindActivityOnBindSuccess) {
        CustomSettings.finishMainBindActivityOnBindSuccess = finishMainBindActivityOnBindSuccess;
    }

    public static boolean isFinishMainBindActivityOnBindSuccess() {
        return finishMainBindActivityOnBindSuccess;
    }


    /**
     * Stored as text, so product 1001 becomes "1001" and matches the String overload and the check
     * in removeBlackListProducts.
     */
    public static void addBlackListProduct(int productId) {
        addBlackListProduct(String.valueOf(productId));
    }

    public static void addBlackListProduct(String productIdKey) {
        // The list is checked first so each id is held once.
        if (!productBlackList.contains(productIdKey)) {
            productBlackList.add(productIdKey);
        }
    }

    public static boolean isBlackListProduct(String productIdKey) {
        return productBlackList.contains(productIdKey);
    }


    /**
     * Changes the given beans' product lists in place and returns nothing; a null list is ignored
     * and types with no product list are skipped.
     */
    public static void removeBlackListProducts(List<DevTypeIdBean> typeIdBeanList) {
        if (null == typeIdBeanList) {
            return;
        }
        for (DevTypeIdBean devTypeIdBean : typeIdBeanList) {
            List<DevProductBean> productBeans = devTypeIdBean.getProduct();
            if (productBeans != null) {
                // Removal goes through the iterator because removing from the list inside a
                // for-each loop would throw ConcurrentModificationException.
                Iterator<DevProductBean> iterator = productBeans.iterator();
                while (iterator.hasNext()) {
                    DevProductBean productBean = iterator.next();
                    // The product id is turned into text so it matches ids added through either
                    // overload.
                    if (productBlackList.contains(String.valueOf(productBean.getProductId()))) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public static boolean isUseNetworkSuggestionApi() {
        return useNetworkSuggestionApi;
    }

    public static void setUseNetworkSuggestionApi(boolean useNetworkSuggestionApi) {
        // Only true reaches ApFitManager; passing false leaves its fit setting as it was and
        // changes only this flag.
        if (useNetworkSuggestionApi) {
            ApFitManager.getInstance().setFit(true);
        }
        CustomSettings.useNetworkSuggestionApi = useNetworkSuggestionApi;
    }

    public static boolean isShowDeviceTypeInMainBindActivity() {
        return showDeviceTypeInMainBindActivity;
    }

    public static void setShowDeviceTypeInMainBindActivity(boolean showDeviceTypeInMainBindActivity) {
        CustomSettings.showDeviceTypeInMainBindActivity = showDeviceTypeInMainBindActivity;
    }


    public static UnhandledBindSuccessListener getUnhandledBindSuccessListener() {
        return unhandledBindSuccessListener;
    }

    /**
     * Passing null removes the listener, and the getter then returns null.
     */
    public static void setUnhandledBindSuccessListener(UnhandledBindSuccessListener unhandledBindSuccessListener) {
        CustomSettings.unhandledBindSuccessListener = unhandledBindSuccessListener;
    }

    public static boolean isTransparentQrCodeScanActivityStatusBar() {
        return transparentQrCodeScanActivityStatusBar;
    }

    public static void setTransparentQrCodeScanActivityStatusBar(boolean transparentQrCodeScanActivityStatusBar) {
        CustomSettings.transparentQrCodeScanActivityStatusBar = transparentQrCodeScanActivityStatusBar;
    }

    public static void addCustomScanModule(int moduleId) {
        // The int is boxed and contains compares by value, so repeated calls with the same id add
        // it once.
        if (!goScanModules.contains(moduleId)) {
            goScanModules.add(moduleId);
        }
    }

    public static boolean isCustomScanModule(int moduleId) {
        return goScanModules.contains(moduleId);
    }

    public static void requireCheckBindStatusModule(int moduleId) {
        if (!requireCheckBindStatusModules.contains(moduleId)) {
            requireCheckBindStatusModules.add(moduleId);
        }
    }

    public static boolean isRequireCheckBindStatus(int moduleId) {
        return requireCheckBindStatusModules.contains(moduleId);
    }
}
