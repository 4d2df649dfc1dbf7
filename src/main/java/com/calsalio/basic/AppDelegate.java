/*
 * Sets up the app's shared base layer from one Application and keeps it in static fields. init or
 * initHttp stores the app, configures HTTP through AppNetDelegate, starts Fresco when it is
 * present and opens an ACache that holds the chosen server environment under "switchNet". The host
 * choice flows from that cache, or from the current host prefix, into AppConstant.hostType and
 * AppGlobalHost; switchNet1 lets the user change it at runtime and then redoes the HTTP setup. The
 * database methods forward to AppSqliteDelegate, and onTerminate tears down what init set up.
 */
package com.calsalio.basic;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.calsalio.basic.base.NetWorkSwitchActivity;
import com.calsalio.basic.base.helper.INetWorkChangeCallback;
import com.calsalio.basic.base.helper.INetWorkChangeListener;
import com.calsalio.basic.base.helper.InternetManager;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.UserLoginStatusManager;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.StrategyBean;
import com.calsalio.basic.receiver.BluetoothBroadcastReceiver;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.DateTimeUtils;
import com.calsalio.basic.utils.ImagePipelineConfigUtils;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;

import java.util.HashSet;
import java.util.Set;

import rx.functions.Action1;

public class AppDelegate {

    /**
     * Set by init or initHttp and null until one of them runs, so getAppContext returns null
     * before that.
     */
    private static Application app = null;
    /**
     * Lazily created cache used by loadHost, switchNet1, savaHostType and the isXxxHost checks; it
     * stores the environment flag under the key "switchNet".
     */
    private static ACache appAcache=null;
    /**
     * Kept so onTerminate can unregister the same receiver instance that init registered.
     */
    private static BluetoothBroadcastReceiver bluetoothBroadcastReceiver;
    private static Set<Class> activeAndroidModelClasses = new HashSet<>();
    /**
     * 初始化基层
     *
     * @param app
     */
    public static void init(Application app) {
        // The Application must be stored before initFacebook, which skips its work while app is
        // null.
        AppDelegate.app = app;
        // The host is resolved before HTTP setup so the cached environment choice applies first;
        // loadHost also creates appAcache when it is null, so the check below finds it already
        // set.
        loadHost(app);
        // initOkHttps also installs certificates, unlike initOkHttp, which initHttp uses.
        AppNetDelegate.initOkHttps(app);
        initFacebook();
        if (appAcache==null){
            appAcache = ACache.get(getAppContext());
        }
        // The timestamp is fetched on a new thread so init returns without waiting; TokenManager
        // receives the value only once that thread finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Long time = DateTimeUtils.getNetTime();
                TokenManager.getInstance().setTimestamp(time);
            }
        }).start();

        // One receiver handles both package-added and Bluetooth state-change broadcasts; only init
        // registers it, not initHttp.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver() ;
        app.registerReceiver(bluetoothBroadcastReceiver, filter);
    }
    /**
     * 初始化基层的http
     *
     * @param app
     */
    public static void initHttp(Application app) {
        // Lighter setup than init: no cached host is loaded, no certificates are installed and no
        // broadcast receiver is registered.
        AppDelegate.app = app;
        AppNetDelegate.initOkHttp(app);
        initFacebook();
        if (appAcache==null){
            appAcache = ACache.get(getAppContext());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Long time = DateTimeUtils.getNetTime();
                TokenManager.getInstance().setTimestamp(time);
            }
        }).start();
    }

    public static String getHttpVersion() {
        return AppNetDelegate.getHttpVersion();
    }

    /**
     * Returns null until init or initHttp has stored the Application.
     */
    public static Context getAppContext() {
        if (app == null) {
            return null;
        }
        return app.getApplicationContext();
    }

    /**
     * Looks the class up by name so Fresco is only started or shut down when it is on the runtime
     * classpath; a missing class gives false instead of an error.
     */
    private static boolean hasFresco() {
        try {
            Class.forName("com.facebook.drawee.backends.pipeline.Fresco");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static void initFacebook() {
        if (app != null) {
            if (hasFresco()) {
                Fresco.initialize(app, ImagePipelineConfigUtils.getDefaultImagePipelineConfig(app));
            }
        }
    }

    public static void initActiveAndroid() {
        AppSqliteDelegate.initActiveAndroid(AppDelegate.app);
    }

    public static void initActiveAndroid(Application application) {
        AppSqliteDelegate.initActiveAndroid(application);
    }

    public static void initActiveAndroid(int databaseVersion) {
        AppSqliteDelegate.initActiveAndroid(AppDelegate.app, databaseVersion);
    }

    public static void initActiveAndroidRelative(int databaseVersion) {

        AppSqliteDelegate.initActiveAndroidRelative(AppDelegate.app, databaseVersion);
    }

    public static void addModelClass(Class... calsses) {
        AppSqliteDelegate.addModelClass(calsses);
    }

    public static void initActiveAndroid(String databaseName, int databaseVersion) {
        AppSqliteDelegate.initActiveAndroid(AppDelegate.app, databaseName, databaseVersion);
    }

    public static void setDatabaseName(String databaseName) {
        AppSqliteDelegate.setDatabaseName(databaseName);
    }

    public static void setDatabaseVersion(int databaseVersion) {
        AppSqliteDelegate.setDatabaseVersion(databaseVersion);
    }

    /**
     * Releases Fresco, the database, login state, network monitoring and RxBus events; the
     * receiver is unregistered only when init ran, because initHttp never creates it.
     */
    public static void onTerminate() {
        if (hasFresco()) {
            Fresco.shutDown();
        }
        AppSqliteDelegate.onTerminate();
        UserLoginStatusManager.getInstance().onTerminate();
        InternetManager.getInstnce().release();
        AppNetDelegate.onTerminate();
        if(app!=null&&bluetoothBroadcastReceiver!=null) {
            app.unregisterReceiver(bluetoothBroadcastReceiver);
        }
    }

    /**
     * 设置基地址
     * {@example http://www.baidu.com}
     *
     * @param host
     */
    public static void setHost(String host) {
        // Null or empty input is ignored, so the previous host stays; this goes through
        // setHostHttps, so setHost and setHostHttps behave the same.
        if (TextUtils.isEmpty(host)) {
            return;
        }
        AppGlobalHost.setHostHttps(host);
    }

    /**
     * 设置基地址
     * {@example http://www.baidu.com}
     *
     * @param host
     */
    public static void setHostHttps(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        AppGlobalHost.setHostHttps(host);
    }

    /**
     * 设置基地址
     * {@example http://www.baidu.com}
     *
     * @param host
     */
    public static void setHostHttp(String host) {
        if (TextUtils.isEmpty(host)) {
            return;
        }
        AppGlobalHost.setHostHttp(host);
    }

    /**
     * 设置应用appId
     *
     * @param appId
     */
    public static void setAppId(String appId) {
        // Empty values are ignored rather than clearing AppConstant.APPID.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AppConstant.APPID = appId;
    }

    /**
     * 设置应用appSecret
     *
     * @param appSecret
     */
    public static void setAppSecret(String appSecret) {
        if (TextUtils.isEmpty(appSecret)) {
            return;
        }
        AppConstant.APP_SECRET = appSecret;
    }

    /**
     * The two values are checked separately: an empty appId returns before anything is written, so
     * a valid appSecret passed with it is dropped, while a valid appId with an empty appSecret
     * updates only APPID.
     */
    public static void setAppIdInfo(String appId, String appSecret) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AppConstant.APPID = appId;

        if (TextUtils.isEmpty(appSecret)) {
            return;
        }
        AppConstant.APP_SECRET = appSecret;
    }

    /**
     * 调到切换网络界面 切换网络
     *
     * @param context
     * @param imei
     */
    public static void switchNet(Context context, String imei) {
        // The second argument travels to NetWorkSwitchActivity as the "host" extra.
        Intent intent = new Intent(context, NetWorkSwitchActivity.class);
        intent.putExtra("host", imei);
        context.startActivity(intent);
    }

    /**
     * 调到切换网络界面 切换网络
     *
     * @param context
     * @param imei
     */
    public static void switchNet(Context context, String imei, INetWorkChangeListener iNetWorkChangeListener) {
        Intent intent = new Intent(context, NetWorkSwitchActivity.class);
        intent.putExtra("host", imei);
        // The listener goes into a static field on the activity, so the latest call wins; the
        // two-argument overload leaves whatever listener was set before.
        NetWorkSwitchActivity.listener = iNetWorkChangeListener;
        context.startActivity(intent);
    }

    /**
     * 调到切换网络界面 切换网络
     *
     * @param context
     * @param imei
     */
    public static void switchNet(Context context, String imei, INetWorkChangeCallback iNetWorkChangeCallback) {
        Intent intent = new Intent(context, NetWorkSwitchActivity.class);
        intent.putExtra("host", imei);
        // Same pattern as the listener overload, but fills the separate netWorkChangeCallback
        // static field.
        NetWorkSwitchActivity.netWorkChangeCallback = iNetWorkChangeCallback;
        context.startActivity(intent);
    }
    /**
     * 选择环境，处理后端口变动
     *
     * @param context
     * @param callback
     */
    public static void switchNet1(Context context,final Handler.Callback callback) {
        // Created here too, since the dialog may be the first code to need the cache.
        if (appAcache==null){
            appAcache = ACache.get(getAppContext());
        }
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        // Item order matters: index 0 is test, 1 is pre and any other index falls to release,
        // matching the checks in onClick.
        dlg.setItems(new String[]{context.getString(R.string.common_basic_test_address),context.getString(R.string.common_basic_pre_address),context.getString(R.string.common_basic_product_address)},
                      new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each choice sets hostType (2 test, 1 pre, 0 release), the host and
                            // the cached flag together, so loadHost restores the same environment
                            // later; for example, tapping the second item gives hostType 1,
                            // PRE_HOST and "pre" in the cache.
                            if(which==0){
                                AppConstant.hostType = 2;
                                setHost(AppGlobalHost.TEST_HOST);
                                appAcache.put("switchNet","test");
                            } else if(which==1){
                                AppConstant.hostType = 1;
                                setHost(AppGlobalHost.PRE_HOST);
                                appAcache.put("switchNet","pre");
                            }else {
                                AppConstant.hostType = 0;
                                setHost(AppGlobalHost.RELEASE_HOST);
                                appAcache.put("switchNet","release");
                            }
                            if (null!=callback){
                                // The callback receives the flag read back from the cache, such as
                                // "test", in msg.obj.
                                Message msg = Message.obtain();
                                msg.obj = appAcache.getAsString("switchNet");
                                callback.handleMessage(msg);
                            }
                            // The managers are released and set up again after the host change;
                            // initOkHttp is used here, so setCertificates does not run again.
                            OkHttpManager.release();
                            RetrofitManager.release();
                            AppNetDelegate.initOkHttp(app);
                            dialog.dismiss();
                        }
                      });
        dlg.show();
    }

    /**
     * flag 取值："release"，正式；"pre"，预发；"test"，测试。
     * @param flag
     * */
     public static void savaHostType(String flag){
         // Writes only the cache flag and does nothing if the cache has not been created yet;
         // hostType and the host change only when loadHost next reads the flag.
         if (appAcache!=null){
             appAcache.put("switchNet",flag);
         }
     }

    /**
     * 返回值：0，正式；1，预发；2，测试。
     */
    public static int  getHostType(){
       // Reflects the last value set by loadHost or switchNet1; before either runs, AppConstant's
       // own initial value applies.
       return AppConstant.hostType;
    }

    /**
     * A cached flag wins over the current host: "test", "pre" or "release", in any case, map to
     * hostType 2, 1 or 0, and any other non-empty value changes nothing.
     */
    public static void loadHost(Context context) {
        if (appAcache==null){
            appAcache = ACache.get(context);
        }
        String hostSwitchCache=appAcache.getAsString("switchNet");
        if (!TextUtils.isEmpty(hostSwitchCache)){
            if (hostSwitchCache.equalsIgnoreCase("test")){
                AppConstant.hostType = 2;
                setHost(AppGlobalHost.TEST_HOST);
            }else if (hostSwitchCache.equalsIgnoreCase("pre")){
                AppConstant.hostType = 1;
                setHost(AppGlobalHost.PRE_HOST);
            }else if (hostSwitchCache.equalsIgnoreCase("release")){
                AppConstant.hostType = 0;
                setHost(AppGlobalHost.RELEASE_HOST);
            }

        }else {
            // Without a cached flag the current host is matched by prefix and the bare constant is
            // passed to setHost; for example, a host starting with PRE_HOST yields hostType 1. The
            // release check is a separate if, so a host that also starts with RELEASE_HOST ends on
            // hostType 0.
            if(AppGlobalHost.getHost()!=null) {
                if (AppGlobalHost.getHost().startsWith(AppGlobalHost.TEST_HOST)) {
                    AppConstant.hostType = 2;
                    setHost(AppGlobalHost.TEST_HOST);
                } else if (AppGlobalHost.getHost().startsWith(AppGlobalHost.PRE_HOST)) {
                    AppConstant.hostType = 1;
                    setHost(AppGlobalHost.PRE_HOST);
                }

                if (AppGlobalHost.getHost().startsWith(AppGlobalHost.RELEASE_HOST)) {
                    AppConstant.hostType = 0;
                    setHost(AppGlobalHost.RELEASE_HOST);
                }
            }
        }
    }

    /**
     * A non-null cached flag decides alone, compared case-insensitively, so a cached "release"
     * makes this false even when the host starts with TEST_HOST; only with no flag is the host
     * prefix checked, and a null host gives false.
     */
    public static boolean isTestHost() {
        if (appAcache!=null && appAcache.getAsString("switchNet") != null){
            if (appAcache.getAsString("switchNet").equalsIgnoreCase("test")){
                return true;
            }else {
                return false;
            }
        }else {
            return AppGlobalHost.getHost() != null ? AppGlobalHost.getHost().startsWith(AppGlobalHost.TEST_HOST) : false;
        }
    }

    /**
     * Same precedence as isTestHost: a cached "PRE" returns true, and any other cached value
     * returns false.
     */
    public static boolean isPreHost() {
        if (appAcache!=null && appAcache.getAsString("switchNet") != null){
            if (appAcache.getAsString("switchNet").equalsIgnoreCase("pre")){
                return true;
            }else {
                return false;
            }
        }else {
            return AppGlobalHost.getHost() != null ? AppGlobalHost.getHost().startsWith(AppGlobalHost.PRE_HOST) : false;
        }
    }

    /**
     * Same rule, applied to the release flag and RELEASE_HOST.
     */
    public static boolean isReleaseHost() {
        if (appAcache!=null &&  appAcache.getAsString("switchNet") != null){
            if (appAcache.getAsString("switchNet").equalsIgnoreCase("release")){
                return true;
            }else {
                return false;
            }
        }else {
            return AppGlobalHost.getHost() != null ? AppGlobalHost.getHost().startsWith(AppGlobalHost.RELEASE_HOST) : false;
        }
    }

    /***************
     ******发送推送通道的Registration申请策略号********
     *******************/
    public static void startToAddImei(String registrationID) {
        // Only a result with code 0, data and a non-empty getHetTest value is stored under
        // "strategy" in shared preferences, after which initOkHttps runs again; any other result
        // is ignored, and errors are only logged.
        Api.getInstance().addImei(registrationID)
                .subscribe(new Action1<ApiResult<StrategyBean>>() {
                    @Override
                    public void call(ApiResult<StrategyBean> result) {
                        if (result != null && result.getCode() == 0 && result.getData() != null && !TextUtils.isEmpty(result.getData().getHetTest())) {
                            SharePreferencesUtil.putString(getAppContext(),"strategy",result.getData().getHetTest());
                            AppNetDelegate.initOkHttps(app);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logc.e(throwable.getMessage(), false);
                    }
                });
    }

    public static void getStrategy(String json) {
        // Same success test and storage as startToAddImei, but the HTTP setup is not run again.
        Api.getInstance().getStrategy(json)
                .subscribe(new Action1<ApiResult<StrategyBean>>() {
                    @Override
                    public void call(ApiResult<StrategyBean> result) {
                        if (result != null && result.getCode() == 0 && result.getData() != null && !TextUtils.isEmpty(result.getData().getHetTest())) {
                            SharePreferencesUtil.putString(getAppContext(),"strategy",result.getData().getHetTest());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logc.e(throwable.getMessage(), false);
                    }
                });
    }
    /**
     * 是否开启开放平台接口，只能开启。
     *
     * @param isOpen
     */
    public static void isOpenPlatform(boolean isOpen) {
        // false is ignored, so once IS_OPEN_PLATFORM is true this method cannot turn it off.
        if (isOpen) {
            AppNetDelegate. IS_OPEN_PLATFORM =isOpen;
        }
    }
}
