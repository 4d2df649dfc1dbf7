/*
 * Drives a device-pairing screen that either binds a known product directly or first scans for
 * nearby devices and lets the user pick one. initData picks the path: direct binding builds a
 * ModuleBean from productBean and calls startBind, while scanning feeds each result through
 * refreshListView into maps and a pop-up list. For modules where ApFitManager reports a fit,
 * picking a device first fetches the access-point password, joins that AP, and only binds when
 * onResume sees the password has arrived. isSelected, beanWaitForApToBind and hasGotApPassword are
 * shared across these callbacks and gate what may run next. The SDK's bind states drive the
 * progress text, and success leads to a dialog that forwards the device to bindSucess.
 */
package com.dev.bind.ui.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.Uri;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PatternMatcher;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.view.OnPopItemClick;
import com.dev.bind.ui.activity.view.PopScanListDialog;
import com.dev.bind.ui.activity.view.SucessDialog;
import com.dev.bind.ui.activity.view.bind.BinddingView;
import com.dev.bind.ui.activity.view.scan.ProBarView;
import com.dev.bind.ui.activity.view.scan.ScanningView;
import com.dev.bind.ui.base.BaseBindActivity;
import com.dev.bind.ui.util.AppCache;
import com.dev.bind.ui.util.CustomSettings;
import com.dev.bind.ui.util.InterceptorUtil;
import com.google.gson.reflect.TypeToken;
import com.calsalio.ap.sdk.ApConnectHelper;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.http.HeTHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.bind.api.http.BindHttpApi;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.sdk.ApFitManager;
import com.calsalio.library.bind.sdk.IBindSDK;
import com.calsalio.library.bind.sdk.inter.OnBindListener;
import com.calsalio.library.bind.sdk.inter.OnScanListener;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ModuleBean;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleCode;
import com.calsalio.sdk.LibraryService;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class ScanAndBindActivity extends BaseBindActivity {

    private ImageView devImgView;
    private TextView dev_name;
    private View scanView;
    private View bindView;

    private PopScanListDialog popScanListDialog;
    private ProBarView barView;

    /**
     * Scanned devices for the pop-up list, keyed by upper-cased MAC (or identify) with the
     * device's isBind flag appended, so "AABB" with isBind false is stored as "AABBfalse".
     */
    private Map<String, DevProductBean> maps = new HashMap<>();
    private BinddingView binddingView;// 绑定视图
    private ScanningView scanningView;
    private IWiFiInputActivityInterceptor interceptor = null;

    private IBindSDK bindSDK;

    private CommonDialog backDialog;

    /**
     * Set to true when binding starts. It blocks further scan results and any second startBind,
     * and is reset on bind failure, on success, on a back-confirm, and in onDestroy.
     */
    private boolean isSelected = false;// 是否选中一个正在添加进行中

    private PowerManager.WakeLock wakeLock; // 电源锁

    /**
     * Device the user picked on a fit AP module while its AP password is fetched and the AP
     * joined. While it is set, the scan list stays hidden, and onResume binds it once
     * hasGotApPassword is true.
     */
    private DevProductBean beanWaitForApToBind = null;

    /**
     * Set by every outcome of getApPassword (cache hit, HTTP result or error), so that onResume
     * knows it may start binding.
     */
    private boolean hasGotApPassword = false;
    /**
     * Built in onCreate only on Lollipop and later, and only when the network-suggestion setting
     * is on. connectApManually passes it to requestNetwork, and unregisterNetworkCallback tears it
     * down.
     */
    private ConnectivityManager.NetworkCallback requestNetworkCallback = null;

    /**
     * Starts this screen for the given product through the base activity's product-bean launcher.
     */
    public static void gotoScan(BaseBindActivity activity, DevProductBean moduleBean) {
        activity.startActivityByDevProBean(ScanAndBindActivity.class, moduleBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_scanning;
    }

    /**
     * 获取电源锁，保持屏幕常亮
     */
    private void initPowerManager() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "TAG");
        wakeLock.acquire();
    }



    @Override
    protected void initUI() {
        isSelected = false;
        setTopTitle(getResources().getString(R.string.title_scan));
        setLeftClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initPowerManager();
        devImgView = (ImageView) findViewById(R.id.dev_img_icon);
        dev_name = (TextView) findViewById(R.id.dev_name);
        scanView = findViewById(R.id.scan_anim_id1);
        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopScanResultDialog();
            }
        });
        bindView = findViewById(R.id.bind_anim_id1);
        // productBean may be null here, so the icon and name are filled only when it exists. An
        // empty icon string leaves the layout's default image.
        if (productBean != null) {
            if (!TextUtils.isEmpty(productBean.getProductIcon())) {
                Uri uri = Uri.parse(productBean.getProductIcon());
                devImgView.setImageURI(uri);
            }
            dev_name.setText(productBean.getProductName());
        }

        popScanListDialog = new PopScanListDialog(this);
        popScanListDialog.setOnPopItemClick(new OnPopItemClick() {

            @Override
            public void onPopItem(DevProductBean dev) {
                // Routes a picked device through onItemClick, which chooses between the
                // AP-password path and a direct bind.
                onItemClick(dev);
            }
        });



        scanningView = new ScanningView(this);
        scanningView.startScanView();
        barView = new ProBarView(this);
        barView.startBarAnim();
        binddingView = new BinddingView(this);
        binddingView.startBindView();
    }

    @Override
    public void onBackPressed() {
        backDialog = showDlg(getString(R.string.sure_exit), new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                showPopScanResultDialog();
            }

            @Override
            public void onConfirmClick(String... strings) {
                productBean.setData(null);
            	// A guide-mode interceptor whose args say no WiFi input view is needed counts as
            	// guided, so that product returns to the instruction screen like the BLE and
            	// Zigbee 3.0 modules do.
            	boolean isGuide = false ;
            	if(interceptor != null){
            		DevGuideArgsBean args = interceptor.getArgs();
            		if(args != null){
            			isGuide = !args.isNeedWiFiInputView();
            		}
					
				}
                if (ModuleCode.ModuleId.isBleModule(productBean.getModuleId())||isGuide||ModuleCode.ModuleId.isSubdevZigbee3p0(productBean.getModuleId())) {
                    startActivityByDevProBean(InstructionActivity.class, productBean);
                } else
                    startActivityByDevProBean(WiFiInfoActivity.class, productBean);
                finish();
                isSelected = false;
            }
        });
    }

    @Override
    protected void onPause() {
        // The list dialog is dismissed and dropped only when the activity is really finishing. The
        // runnable in showPopScanResultDialog checks for this null before showing it.
        super.onPause();
        if (isFinishing()) {
            if (popScanListDialog != null) {
                popScanListDialog.dismiss();
                popScanListDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Frees everything the screen holds in turn: the scan map, the SDK session, the
        // animations, the wake lock, and any AP network request with its process binding.
        super.onDestroy();
        maps.clear();
        isSelected = false;
        if (bindSDK != null) {
            bindSDK.release();
        }

        if (scanningView != null) {
            scanningView.stop();
        }

        if (barView != null) {
            barView.stop();
        }

        if (wakeLock != null)
            wakeLock.release();

        unregisterNetworkCallback();

    }

    @Override
    protected void initData() {

        // 获取拦截器
        if (null != productBean) {
            interceptor = InterceptorUtil.getInterceptor(productBean.getModuleId());
            System.err.println("##uu.clife##"+productBean.toLog());
        }

        maps.clear();
        bindSDK = LibraryService.getService(IBindSDK.class);

        // The direct-bind branch needs the product to be outside the custom-scan set and to meet
        // at least one of the base class's predicates. Unlike startScan, it also copies the
        // product's MAC address and IMEI into the ModuleBean, because no scan result will supply
        // them.
        if (!CustomSettings.isCustomScanModule(productBean.getModuleId())
                && (isMacAndImei() || isOldBleAndQrScan() || isNoSeparatedScanAndBindProduct())) {
            ModuleBean data = new ModuleBean(productBean);
            data.setProductId(productBean.getProductId());
            data.setModuleId(productBean.getModuleId());
            data.setRadioCastName(productBean.getRadioCastName());
            data.setDevType(productBean.getDeviceTypeId());
            data.setDevSubType(productBean.getDeviceSubtypeId());
            data.setHostType(AppConstant.hostType);
            data.setAppId(AppConstant.APPID);
            data.setAppSecret(AppConstant.APP_SECRET);
            data.setDevMacAddr(productBean.getDeviceMacAddr());
            data.setArgs(productBean.getObject());
            data.setRouterWiFi(productBean.getWiFiBean());
            data.setImei(productBean.getImei());
            // startBind reads its ModuleBean from getData, so the module has to be attached before
            // the call.
            productBean.setData(data);
            Logc.d("Start bind with product bean:" + productBean);
            startBind(productBean);
        } else {
            startScan();
        }
    }

    /**
     * For a fit AP module the status text changes to "getting AP password", the pick is parked in
     * beanWaitForApToBind, and binding waits for onResume. Every other module binds straight away.
     */
    private void onItemClick(DevProductBean bean) {
        if (isFitApModule()) {
            beanWaitForApToBind = bean;
            ((TextView) findViewById(R.id.scan_text)).setText(R.string.getting_ap_password_text);
            bindSDK.bind(null, null);
            getApPassword(beanWaitForApToBind);
        } else {
            startBind(bean);
        }
    }

    /**
     * Fills bean's AP password from the per-product cache, or else from an HTTP lookup keyed by
     * the radio cast name, then joins the AP. A response that is not code 0, or that has no data,
     * stores null. A request error stores "" and the AP is treated as open.
     */
    private void getApPassword(final DevProductBean bean) {
        String cachedApPassword = AppCache.getApPassword(bean.getProductId());
        if (cachedApPassword != null) {
            Logc.d("Use cached ap password");
            bean.setApPassword(cachedApPassword);
            hasGotApPassword = true;
            connectApManually(bean);
            return;
        }

        BindHttpApi.getInstance().getValueForKey(bean.getRadioCastName())
                .subscribe(apiResult -> {
                    if (apiResult != null && apiResult.getCode() == 0 && apiResult.getData() != null) {
                        bean.setApPassword(apiResult.getData().getValue());
                    } else {
                        bean.setApPassword(null);
                    }
                    hasGotApPassword = true;
                    connectApManually(bean);
                }, throwable -> {
                    throwable.printStackTrace();
                    Logc.w("ERROR in getting ap password. Assume it's open AP.");
                    bean.setApPassword("");
                    hasGotApPassword = true;
                    connectApManually(bean);
                });
    }

    /**
     * Joins the device's AP. On Android 10 and later, with the suggestion setting on, it asks the
     * system for a Wi-Fi network whose SSID starts with the AP SSID. Otherwise it opens
     * ConnectApActivity so the user can join by hand. With no SSID the scan fails.
     */
    private void connectApManually(DevProductBean bean) {
        String apSsid = getApSsid(bean);
        String apPwd = bean.getApPassword();
        if (!TextUtils.isEmpty(apSsid)) {
            if (CustomSettings.isUseNetworkSuggestionApi() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Logc.d("Starting network suggestion with specifier: ssid=" + apSsid);
                // A prefix pattern matches any SSID that starts with apSsid, so "AP_" would match
                // "AP_1234". A null password is passed as "" because the builder needs a string.
                NetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                        .setSsidPattern(new PatternMatcher(apSsid, PatternMatcher.PATTERN_PREFIX))
                        .setWpa2Passphrase(apPwd == null ? "" : apPwd)
                        .build();
                // Dropping INTERNET and the other default capabilities means a local network with
                // no internet access can still satisfy the request. TRUSTED and NOT_RESTRICTED
                // stay required.
                NetworkRequest request = new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED)
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_CONGESTED)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)
                        .setNetworkSpecifier(specifier)
                        .build();
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // The matched network arrives in requestNetworkCallback.onAvailable, which binds
                // the process to it.
                connectivityManager.requestNetwork(request, requestNetworkCallback);
            } else {
                startActivityByDevProBean(ConnectApActivity.class);
            }
        } else {
            Logc.e("ERROR: no ap ssid in DevProductBean " + bean);
            FailedActivity.scanFailed(baseActivity, productBean);
        }
    }

    /**
     * Any break in the chain (data missing or of another type, no AP WiFi) is caught and becomes
     * null, which connectApManually treats as a scan failure.
     */
    private String getApSsid(DevProductBean bean) {
        try {
            return ((ModuleBean) bean.getData()).getApWiFi().getSsid();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Called from onDestroy and again at bind state 23. onLost may already have unregistered the
     * callback, so the try/catch absorbs errors from unregistering twice. Clearing the process
     * network sends later traffic back to the default network.
     */
    private void unregisterNetworkCallback() {
        if (requestNetworkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Logc.d("Unregistering network callback");
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.unregisterNetworkCallback(requestNetworkCallback);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cm.bindProcessToNetwork(null);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback exists only under the same conditions that let connectApManually use
        // requestNetwork on Android 10 and later, so it is always present whenever requestNetwork
        // is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && CustomSettings.isUseNetworkSuggestionApi()) {
            requestNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    Logc.d("onAvailable network=" + network);
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Binding the process makes this app's sockets use the AP network, which
                        // was requested without internet capability, until the binding is cleared.
                        connectivityManager.bindProcessToNetwork(network);
                    }
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                    Logc.d("onLosing network=" + network + ", maxMsToLive=" + maxMsToLive);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    Logc.d("onLost network=" + network);
                    // When the AP network drops, the process goes back to the default network and
                    // the callback removes itself.
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        cm.bindProcessToNetwork(null);
                    } else {
                        ConnectivityManager.setProcessDefaultNetwork(null);
                    }
                    cm.unregisterNetworkCallback(this);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    Logc.w("Network unavailable. Probably canceled by user");
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    Logc.d("onCapabilitiesChanged network=" + network + ", networkCapabilities=" + networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                    Logc.d("onLinkPropertiesChanged network=" + network + ", linkProperties=" + linkProperties);
                }

                @Override
                public void onBlockedStatusChanged(Network network, boolean blocked) {
                    super.onBlockedStatusChanged(network, blocked);
                    Logc.d("onBlockedStatusChanged network=" + network + ", blocked=" + blocked);
                }
            };
        }
    }

    @Override
    protected void onResume() {
        // This runs again whenever the user comes back, for example from ConnectApActivity or a
        // system Wi-Fi prompt. Binding starts only when an AP device is waiting and its password
        // lookup has finished. The isSelected guard in startBind stops later resumes from binding
        // a second time.
        super.onResume();
        Logc.d("OnResume, isFitApModule=" + isFitApModule() + ", beanWaitForApToBind=" + beanWaitForApToBind + ", hasGotApPassword=" + hasGotApPassword);
        if (isFitApModule() && beanWaitForApToBind != null && hasGotApPassword) {
            Logc.d("startBind with non null beanWaitForApToBind:" + beanWaitForApToBind);
            startBind(beanWaitForApToBind);
        }
    }

    /**
     * Resets the scan state and starts an SDK scan with the product's identity, the app
     * credentials and the router Wi-Fi. Each ModuleBean result goes to refreshListView, and a
     * failure opens the scan-failed screen.
     */
    private void startScan() {
        maps.clear();
        isSelected = false;

        ModuleBean data = new ModuleBean(productBean);
        data.setProductId(productBean.getProductId());
        data.setModuleId(productBean.getModuleId());
        data.setRadioCastName(productBean.getRadioCastName());
        data.setDevType(productBean.getDeviceTypeId());
        data.setDevSubType(productBean.getDeviceSubtypeId());
        data.setHostType(AppConstant.hostType);
        data.setAppId(AppConstant.APPID);
        data.setAppSecret(AppConstant.APP_SECRET);
        data.setArgs(productBean.getObject());
        data.setRouterWiFi(productBean.getWiFiBean());
        bindSDK.scan(this, data, new OnScanListener() {

            @Override
            public void onScanState(int status, String msg) {
                Logc.w("===onScanProgress= :" + status + ",msg:" + msg);
            }

            @Override
            public void onScanProgress(float persent, float total) {
                Logc.i("===onScanProgress= :" + persent + ",total:" + total);
            }

            @Override
            public void onScanFailed(int errorcode) {
                // Error code 3 also shows a developer tip naming the moduleId, before the same
                // failure screen.
                if (3 == errorcode && productBean != null) {
                    tips("moduleId=" + productBean.getModuleId() + "的配网模组未加载，请开发同事自行加载");
                }
                Logc.e("===onScanFailed= :" + errorcode);
                FailedActivity.scanFailed(baseActivity, productBean);
            }

            @Override
            public void onScanResult(Object obj) {
                Logc.e("===onScanResult= :" + obj.toString());
                if (obj instanceof ModuleBean) {
                    ModuleBean bean = (ModuleBean) obj;
                    refreshListView(bean);
                }
            }
        });
    }

    /**
     * Adds one scan result to the list. The result's MAC address and the result itself are written
     * back onto its DevProductBean. When the MAC address is empty, the bean's identify value is
     * used as the key.
     */
    private void refreshListView(ModuleBean bean) {
        DevProductBean dev = (DevProductBean)bean.getData();
        // Once a device is being bound, later scan results are ignored.
        if (isSelected)
            return;
        dev.setDeviceMacAddr(bean.getDevMacAddr());
        dev.setData(bean);
        String mac = dev.getDeviceMacAddr();
        if(TextUtils.isEmpty(mac)){
            Logc.e("mac is null");
            mac = bean.getIdentify();
        }

        // A key that is still empty after the identify fallback is only logged, never listed.
        if (maps.keySet().contains(mac) || TextUtils.isEmpty(mac)) {
            Logc.i("mac is " + mac + ",moduleID" + bean.getModule() + ",productId:" + bean.getProductId() + ",type:"
                    + bean.getDevType() + ",suType:" + bean.getDevSubType());
        } else {
            maps.put(mac.toUpperCase() + dev.isBind(), dev.clone());
            // The list pops up for each new device, unless the exit-confirmation dialog is
            // showing.
            if (backDialog == null || !backDialog.isShowing())
                showPopScanResultDialog();
        }
    }

    /**
     * Shows nothing while maps is empty or while an AP device is waiting to bind. Otherwise it
     * posts to the UI thread, because scan callbacks call this method.
     */
    private void showPopScanResultDialog() {
        if (maps.isEmpty())
            return;

        if (beanWaitForApToBind != null)
            return;

        runOnUI(new Runnable() {

            @Override
            public void run() {
                List<DevProductBean> list_sn = new ArrayList<DevProductBean>(maps.values());

                if (popScanListDialog == null) {
                    Logc.d("Warning: popScanListDialog is null!");
                    return;
                }

                popScanListDialog.setListAll(list_sn);
                popScanListDialog.show();
            }
        });
    }

    /**
     * Switches the screen to binding and starts the SDK bind with the ModuleBean attached to
     * probean. The method depends on probean having data attached, which both initData and
     * refreshListView ensure.
     */
    private void startBind(DevProductBean probean) {
        if (isSelected)
            return;
        if (probean != null)
            Logc.e("点击扫描到的设备:" + probean.toLog());

        setTopTitle(getResources().getString(R.string.title_bind));
        scanView.setVisibility(View.GONE);
        bindView.setVisibility(View.VISIBLE);
        barView.showBindText(getString(R.string.devbind_step1));

        ModuleBean module = (ModuleBean) (probean.getData());
        // A device found by QR code carries its identity on the product bean, so type, MAC
        // address, IMEI, bind type, brand and protocol version are copied onto the module.
        if (!TextUtils.isEmpty(probean.getQrCode())) {
            module.setQrCode(probean.getQrCode());
            module.setDevType(probean.getDeviceTypeId());
            module.setDevSubType(probean.getDeviceSubtypeId());
            module.setDevMacAddr(probean.getDeviceMacAddr());
            module.setImei(probean.getImei());
            module.setBindType(probean.getBindType());
            module.setModuleId(probean.getModuleId());
            module.setBrandId(probean.getBrandId());
            module.setProtocolVersion((byte) probean.getProtocolVersion());
        }
        // Set before the bind call, so that a second tap or scan result arriving during the bind
        // is turned away.
        isSelected = true;
        bindSDK.bind(module, new OnBindListener() {

            @Override
            public void onBindProgress(float persent, float total) {
                String status = "onBindProgress persent:" + persent + ",total:" + total;
            }

            @Override
            public void onBindFailed(int errorCode) {
                String log = "onBindFailed:" + errorCode;
                FailedActivity.bindFailed(baseActivity, productBean);
                isSelected = false;
            }

            @Override
            public void onBindState(int state, String msg) {
                String status = "onBindState:" + state + "," + msg;
                Logc.i(status);
                freshBindState(state);
                // For state 25 the message is a counter. When it is numeric and equals
                // BIND_HTTP_FAILED_COUNT, the no-network dialog is shown.
                if (state == 25) {
                    boolean isNum = StringUtils.isNumeric(msg);
                    Logc.i("onBindState:" + state + "," + msg + "," + isNum);
                    if (isNum) {
                        int count = Integer.parseInt(msg);
                        if (count == ModuleCode.Const.BIND_HTTP_FAILED_COUNT) {
                            showNetworkException();
                        }
                    }
                }
            }

            @Override
            public void onBindSucess(Object obj) {
                Logc.d("onBindSucess:" + obj);
                // The AP-connect hook installed below is cleared once the bind has succeeded.
                ApConnectHelper.getInstance().setApConnectHelper(null);
                onSucess(obj);
                isSelected = false;
            }
        });

        if (productBean != null) {
            // An AP module without a fit gets a one-shot hook. When the SDK asks for an AP
            // connection, the hook opens ConnectApActivity, clears itself and returns false.
            if (ModuleCode.ModuleId.isApModule(productBean.getModuleId()) && !ApFitManager.getInstance().isFit()) {
                ApConnectHelper.getInstance().setApConnectHelper((context, ssid, password) -> {
                    startActivityByDevProBean(ConnectApActivity.class);
                    ApConnectHelper.getInstance().setApConnectHelper(null);
                    return false;
                });
            }
        }
    }

    /**
     * Shows the success dialog and hands off the result when it is dismissed. A DeviceBean goes
     * straight to bindSucess. An ApiResult holding a BindSucessBean is looked up by deviceId
     * first. Anything else goes to the custom unhandled-success listener, when one is set.
     */
    public void onSucess(final Object obj) {
        SucessDialog sDlg = new SucessDialog(ScanAndBindActivity.this);
        sDlg.setOnDismissListener(() -> {
            if (obj instanceof DeviceBean) {
                bindSucess((DeviceBean) obj);
            } else if (obj instanceof ApiResult) {
                Logc.d("Bind sucess. Getting device info for ApiResult " + obj);
                Object data = ((ApiResult) obj).getData();
                if (data instanceof BindSucessBean) {
                    String deviceId = ((BindSucessBean) data).getDeviceId();
                    getDeviceInfoV5x(deviceId).subscribe(result -> {
                        Logc.d("getDeviceInfoV5x result: " + result);
                        if (result.getCode() == 0 && result.getData() != null) {
                            bindSucess(result.getData());
                        } else {
                            Logc.e("ERROR: " + result);
                        }
                    }, Throwable::printStackTrace);
                }
            } else {
                if (CustomSettings.getUnhandledBindSuccessListener() != null) {
                    CustomSettings.getUnhandledBindSuccessListener().onSuccess(productBean, obj);
                }
            }
            // closeActivity runs right after the dispatch in every branch, and does not wait for
            // the device-info request to finish.
            closeActivity();
        });
        sDlg.show();
    }

    /**
     * Posts deviceId with appType "1" to the versioned getDeviceInfo path on the global host. The
     * request is signed and sent over HTTPS with an access token and a timestamp. The TypeToken
     * keeps the generic type so the body parses as ApiResult<DeviceBean>.
     */
    public Observable<ApiResult<DeviceBean>> getDeviceInfoV5x(String deviceId) {
        String path = "/" + AppNetDelegate.getHttpVersionV5x() + "/app/api/device/getDeviceInfo";
        HeTHttpApi httpApi = new HeTHttpApi();
        Type type = new TypeToken<ApiResult<DeviceBean>>(){}.getType();
        return httpApi.post(
                AppGlobalHost.getHost(),
                path,
                new HetParamsMerge()
                        .add("deviceId", deviceId)
                        .add("appType", "1")
                        .setPath(path)
                        .isHttps(true)
                        .sign(true)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams(),
                type);
    }

    private void showNetworkException() {
        // The post to the main looper puts the dialog on the UI thread, whichever thread the bind
        // callback runs on. Confirm opens the Wi-Fi settings, and cancel does nothing.
        new Handler(Looper.getMainLooper()).post(() -> showDlg(getString(R.string.go_conn_wifi), getString(R.string.wifi_cancel), getString(R.string.no_network), new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
            }

            @Override
            public void onConfirmClick(String... editTexts) {
                gotoWiFiSetting();
            }
        }));
    }

    /**
     * Maps SDK bind states 21 to 24 to step texts 1 to 4 on the main thread. Other states leave
     * the text as it is.
     */
    private void freshBindState(final int status) {
        new Handler(Looper.getMainLooper()).post(() -> {
            switch (status) {
                case 21:
                    barView.showBindText(getString(R.string.devbind_step1));
                    break;
                case 22:
                    barView.showBindText(getString(R.string.devbind_step2));
                    break;
                case 23:
                    barView.showBindText(getString(R.string.devbind_step3));
                    // At step 3 the AP network request is released and the process binding
                    // cleared, so the steps after it use the phone's default network.
                    unregisterNetworkCallback();
                    break;
                case 24://第四步结果
                    barView.showBindText(getString(R.string.devbind_step4));
                    break;
                default:
                    break;
            }

        });

    }

    private boolean isApModule() {
        return productBean != null && ModuleCode.ModuleId.isApModule(productBean.getModuleId());
    }

    /**
     * True only for an AP module when ApFitManager reports a fit. This is the case that fetches
     * the AP password and joins the AP before binding.
     */
    private boolean isFitApModule() {
        return isApModule() && ApFitManager.getInstance().isFit();
    }
}
