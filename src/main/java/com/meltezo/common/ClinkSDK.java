/*
 * An eagerly created singleton that wires the SDK into an Android app. init stores the context,
 * initializes the Bluetooth manager and the permission checker, and registers four config classes
 * under module ids. It then loads three JSON assets into the product and bind-type registries.
 * Later calls such as isNeedCustomPage, startPage and getClinkDirectGSMBindTypeBean read those
 * registries, so init must run first. Page helpers build Intents from a caller Activity, while a
 * skip list and flags hold settings that the host app sets.
 */
package com.meltezo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meltezo.ble.base.manager.BluetoothDeviceManager;
import com.meltezo.ble.base.model.ClinkBleLocalBean;
import com.meltezo.common.base.BaseClinkProductFactory;
import com.meltezo.common.base.ClinkDirectGSMBindTypeBean;
import com.meltezo.common.base.util.StringUtils;
import com.meltezo.common.ble.ClinkBleBaseConfigImpl;
import com.meltezo.common.ble.factory.ClinkBleLocalProductConfigImpl;
import com.meltezo.common.ble.ui.H5ComBleNon3AControlActivity;
import com.meltezo.common.direct.ClinkDirectBaseConfigImpl;
import com.meltezo.common.direct.ui.BindMacImeiActivity;
import com.meltezo.common.gsm.ClinkGSMBaseConfigImpl;
import com.meltezo.common.manager.BindDeviceManager;
import com.meltezo.common.manager.BindProductManager;
import com.meltezo.common.ui.DeviceListActivity;
import com.meltezo.common.ui.InputSNActivity;
import com.meltezo.common.wifi.ClinkWifiBaseConfigImpl;
import com.meltezo.common.wifi.bean.ClinkWifiConfigBean;
import com.meltezo.common.wifi.smartlink.HiflyingProductConfigImpl;
import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.bluetoothbase.utils.permission.PermissionCheck;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.log.Logc;
import com.calsalio.module.BindModuleManager;
import com.calsalio.module.bean.ClassBean;

import java.util.ArrayList;
import java.util.List;

public class ClinkSDK {
    private Context context;
    /**
     * Built during class initialization, so the instance initializer below logs once, when the
     * class is first used.
     */
    private static final ClinkSDK ourInstance = new ClinkSDK();

    /**
     * Defaults to true, but init overwrites it with the result of a class probe, so
     * setPublicV4Version only takes effect when called after init.
     */
    private boolean isPublicV4Version = true;
    /**
     * Static; isNeedCustomPage writes it as a side effect, so it holds the last product id passed
     * to that method.
     */
    private static int currentProductId;
    public static ClinkSDK getInstance() {
        return ourInstance;
    }

    protected boolean disableClinkBleApi = false;

    {
        Logc.d("Loaded ClinkSDK, built at " + BuildConfig.BUILD_TIME);
    }

    private ClinkSDK() {
    }

    /**
     * Must run before the registry-reading methods, because the asset loaders below read through
     * the stored context and the page helpers fall back to it for toasts.
     */
    public void init(Context context) {
        this.context = context;

        BluetoothDeviceManager.getInstance().init(context);
        PermissionCheck.init(context);

        BindModuleManager.getInstance().registerModule(156, ClinkWifiBaseConfigImpl.class);
        BindModuleManager.getInstance().registerModule(158, ClinkBleBaseConfigImpl.class);
        BindModuleManager.getInstance().registerModule(159, ClinkGSMBaseConfigImpl.class);
        BindModuleManager.getInstance().registerModule(160, ClinkDirectBaseConfigImpl.class);

        // Each loader does nothing if its asset string comes back null or empty.
        initBleLocalProduct();
        initWifiConfigProduct();
        initDirectGSMProductBindType();

        // Probes for a class on the classpath; the flag is true only if that class loads.
        isPublicV4Version = isClassExist("com.dev.bind.ui.HeTDevBindSDK");


        // Shared by the two product ids registered below. The id check inside repeats that filter,
        // so the hook leaves other ids untouched even if it is registered for them.
        BindMacImeiActivity.InputSnHook addProductIdToPrefixHook = (devicArgsBean, deviceTempBean) -> {
            Object deviceBean = devicArgsBean.getDeviceBean();
            int productId = devicArgsBean.getProductId();
            if (productId == 12400 || productId == 12399) {
                // Prefixes the decimal product id, so with id 12400 an imei of "ABC" becomes
                // "12400ABC". Null fields stay null instead of becoming "12400null".
                deviceTempBean.imei = (deviceTempBean.imei == null ? null : productId + deviceTempBean.imei);
                deviceTempBean.mac = (deviceTempBean.mac == null ? null : productId + deviceTempBean.mac);
                deviceTempBean.sn = (deviceTempBean.sn == null ? null : productId + deviceTempBean.sn);
            }
        };

        BindMacImeiActivity.registerInputSnHook(12399, addProductIdToPrefixHook);
        BindMacImeiActivity.registerInputSnHook(12400, addProductIdToPrefixHook);

    }

    public Context getContext() {
        return context;
    }

    private void initBleLocalProduct() {
        // Expects a JSON array. Each parsed bean becomes a registered product entry with that bean
        // as its argument, typed as ClinkBleLocalBean.
        String productString = StringUtils.getAssetString("ClinkBleLocalProduct.json", context);
        if (!TextUtils.isEmpty(productString)) {
            List<ClinkBleLocalBean> beans = GsonUtil.getInstance().toObject(productString, new TypeToken<List<ClinkBleLocalBean>>() {
            }.getType());
            for (ClinkBleLocalBean bean : beans) {
                Logc.d("initBleLocalProduct: local = " + bean.getProductName());
                BindProductManager.getInstance().registerProduct(new ClassBean(ClinkBleLocalProductConfigImpl.class)
                        .parmType(ClinkBleLocalBean.class)
                        .args(bean)
                );
            }
        }
    }

    private void initWifiConfigProduct() {
        String productString = StringUtils.getAssetString("ClinkWifiConfigProduct.json", context);
        if (!TextUtils.isEmpty(productString)) {
            List<ClinkWifiConfigBean> beans = GsonUtil.getInstance().toObject(productString, new TypeToken<List<ClinkWifiConfigBean>>() {
            }.getType());
            for (ClinkWifiConfigBean bean : beans) {
                Logc.d("initWifiConfigProduct: name = " + bean.getProductName());
                // Config modules 0 and 1 both register the same config class with the bean as
                // argument. A bean with any other value is logged but not registered.
                if (bean.getConfigModule() == 0) {
                    BindProductManager.getInstance().registerProduct(new ClassBean(HiflyingProductConfigImpl.class)
                            .parmType(ClinkWifiConfigBean.class)
                            .args(bean));
                } else if (bean.getConfigModule() == 1) {
                    BindProductManager.getInstance().registerProduct(new ClassBean(HiflyingProductConfigImpl.class)
                            .parmType(ClinkWifiConfigBean.class)
                            .args(bean));
                }
            }
        }
    }

    /**
     * Static, and replaced only when init finds a non-empty bind-type asset; while it is null,
     * every lookup below returns null.
     */
    private static List<ClinkDirectGSMBindTypeBean> bindTypeBeans;
    private void initDirectGSMProductBindType() {
        String typestring = StringUtils.getAssetString("ClinkBindType.json", context);
        if (!TextUtils.isEmpty(typestring)) {
            bindTypeBeans = GsonUtil.getInstance().toObject(typestring, new TypeToken<List<ClinkDirectGSMBindTypeBean>>() {
            }.getType());
        }
    }

    /**
     * A linear scan that returns the first bean whose product id matches, so if the JSON lists an
     * id twice the earlier entry wins. Returns null when nothing matches.
     */
    public ClinkDirectGSMBindTypeBean getClinkDirectGSMBindTypeBean(int productId) {
        ClinkDirectGSMBindTypeBean bean = null;
        if (bindTypeBeans != null) {
            for(ClinkDirectGSMBindTypeBean typeBean : bindTypeBeans) {
                if (productId == typeBean.getProductId()) {
                    bean = typeBean;
                    break;
                }
            }
        }
        return bean;
    }

    /**
     * 是否需要自定义页面
     */
    public boolean isNeedCustomPage(int productId) {
        BaseClinkProductFactory product = (BaseClinkProductFactory) BindProductManager.getInstance().getProduct(productId);
        boolean isNeed = false;
        // Recorded before the checks, so it updates even when the answer is false.
        currentProductId = productId;
        if (product != null && product.isNeedCustomPage() ) {
            isNeed = true;
        }else if (productId == 6686){//蓝牙non3a产品特殊处理
            isNeed = true;
        }
        return isNeed;
    }

    /**
     * 开始自定义页面
     */
    public void startPage(Activity activity, H5PackParamBean packParamBean) {
        if (packParamBean != null && packParamBean.getDeviceBean() != null) {
            // Product 6686 bypasses the registry and opens H5ComBleNon3AControlActivity, matching
            // the special case in isNeedCustomPage.
            if (packParamBean.getDeviceBean().getProductId() == 6686) {
                H5ComBleNon3AControlActivity.startH5BleNon3AControlActivity(activity,packParamBean);
                return;
            }
            // A product id with no registry entry falls through silently, with no page and no log.
            BaseClinkProductFactory product = (BaseClinkProductFactory) BindProductManager.getInstance().getProduct(packParamBean.getDeviceBean().getProductId());
            if (product != null) {
                product.startPage(activity, packParamBean);
            }
        } else {
            Logc.d("ClinkSDK", "startPage: param is null");
        }
    }

    /**
     * The parameter shadows the field: the Activity launches the Intent, while the stored context
     * shows the toast when the Activity is null.
     */
    public void startDevicePage(Activity context, Class<?> activityClass, Bundle bundle, boolean isFinish) {
        if (context == null) {
            ToastUtil.showToast(this.context, "activity context is null");
            return;
        }
        if (activityClass == null) {
            //跳转到设备列表页
            activityClass = DeviceListActivity.class;
        }
        Intent intent = new Intent(context, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
        if (isFinish) {
            context.finish();
        }
    }

    /**
     * True when the bind-device manager has a control Activity class registered for the product.
     * This differs from isNeedCustomPage, which checks the product registry instead.
     */
    public boolean hasCustomPage(int productId) {
        return BindDeviceManager.getInstance().getDeviceControl(productId) != null;
    }

    public void startDeviceControlPage(Activity context, DeviceBean deviceBean) {
        if (context == null) {
            ToastUtil.showToast(this.context, "activity context is null");
            return;
        }
        //跳转自定义页面
        Bundle bundle = new Bundle();
        // The target Activity must read the device under the exact key "DeviceBean".
        bundle.putSerializable("DeviceBean", deviceBean);
        Class<?> clss = BindDeviceManager.getInstance().getDeviceControl(deviceBean.getProductId());
        // With no registered control class, nothing starts and no toast is shown.
        if (clss != null) {
            Intent intent = new Intent(context, clss);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    public void setDisableClinkBleApi(boolean disableClinkBleApi) {
        this.disableClinkBleApi = disableClinkBleApi;
    }

    public boolean isDisableClinkBleApi() {
        return this.disableClinkBleApi;
    }

    public boolean isPublicV4Version() {
        return isPublicV4Version;
    }

    public void setPublicV4Version(boolean publicV4Version) {
        isPublicV4Version = publicV4Version;
    }

    /**
     * Uses the SDK's own class loader with initialize set to false, so the probed class's static
     * initializers do not run. Any Exception, such as ClassNotFoundException, yields false, while
     * an Error still propagates.
     */
    private static boolean isClassExist(String className) {
        boolean ret = true;
        try {

            Class.forName(className, false, ClinkSDK.class.getClassLoader());
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    /**
     * 绑定设备后，绑定配置表的productId是纯直连等设备不添加到clink配置表中
     * 默认是都添加
     */
    protected final List<Integer> skipSaveToClinkList = new ArrayList<>();

    /**
     * contains compares boxed ids with equals, so repeated calls keep a single entry for each id.
     */
    public void skipSaveDeviceIdToClink(int productID){
        if (!skipSaveToClinkList.contains(productID)){
            skipSaveToClinkList.add(productID);
        }
    }

    public boolean isSkipSaveToClink(int productID){
        return skipSaveToClinkList.contains(productID);
    }

    public void startGetSnActivity(InputSNActivity.Callback callback) {
        InputSNActivity.startGetSnActivity(context, callback);
    }
}
