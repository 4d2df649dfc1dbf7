/*
 * Shows the signed-in user's bound devices in a pull-to-refresh list fed by the v5x bind API, and
 * routes taps, binding and swipe-deletes to other screens and services. initData builds the ApiV5x
 * client with the current access token and loads page 0; refresh, each successful unbind and a
 * re-login all reload through getDeviceList. A tap either opens a registered custom page or asks
 * the H5 SDK for the device's local H5 package, then picks a control activity when the success
 * event arrives on the RxManage bus. Deleting uses the v5x unbind for productFlag 1, and otherwise
 * an optional per-product unbind hook around the detail API's unbind or unsharebind.
 */
package com.meltezo.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tortanex.api.v5x.ApiV5x;
import com.tortanex.api.v5x.response.GetBindRsp;
import com.meltezo.common.ClinkSDK;
import com.meltezo.common.R;
import com.meltezo.common.manager.UnbindHookManager;
import com.meltezo.common.ui.adpter.AdapterDeviceListV5x;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.login.LoginCache;
import com.calsalio.basic.data.api.login.model.LoginInfo;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.device.logic.detail.DetailApi;
import com.calsalio.h5.sdk.bean.H5DevicePageMessBean;
import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.manager.HetH5SdkManager;
import com.calsalio.h5.sdk.ui.BleControlActivityV5xNew;
import com.calsalio.h5.sdk.ui.H5ComBle3AControlActivity;
import com.calsalio.h5.sdk.ui.H5ComGatewayActivity;
import com.calsalio.h5.sdk.ui.H5ComWifiControlActivity;
import com.calsalio.h5.sdk.ui.H5ComWifiControlActivityV5X;
import com.calsalio.h5.sdk.ui.H5ComZigbeeControlActivity;
import com.calsalio.hetlogmanagersdk.Hetlogmanager;
import com.calsalio.library.bind.ui.IBindUIService;
import com.calsalio.library.bind.ui.inter.OnDevBindListener;
import com.calsalio.log.Logc;
import com.calsalio.mattressh5devs.MattressOldH5Activity;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.recyclerview.swipemenu.SwipeMenuRecyclerView;
import com.calsalio.sdk.HService;

import java.io.File;

import okhttp3.logging.HttpLoggingInterceptor;

import rx.functions.Action1;

/**
 * Description:查看用户绑定的设备列表页面
 **/
public class DeviceListActivityV5x extends ClinkBaseBindActivity implements
        XRecyclerView.LoadingListener,
        BaseRecyclerViewAdapter.OnItemClickListener<GetBindRsp.DeviceItem> {

    /**
     * Used as the tag of the log written when the H5 version is empty and the device is not a
     * sleep lamp.
     */
    private static final String TAG = "DeviceListActivity";
    private SwipeMenuRecyclerView mRecyclerView;
    private AdapterDeviceListV5x deviceListAdapter;
    /**
     * Null until initData runs, so getDeviceList and delDevice depend on initData having built it;
     * a re-login rebuilds it so requests carry the new token.
     */
    private ApiV5x apiv5x;
    /**
     * Read only once, in initRecyclerView, so a subclass must assign it before that runs for long
     * clicks to be wired.
     */
    protected BaseRecyclerViewAdapter.OnItemLongClickListener<GetBindRsp.DeviceItem> onItemLongClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clink_device_list_activty;
    }


    @Override
    public void initView() {
        super.initView();
    }

    @Override
    protected void initUI() {
        setTopTitle("设备列表");
        tophead.setUpTextOption("绑定", v->gotoBindV5(DeviceListActivityV5x.this));
        // The settings icon exists only when AppManager.SHOW_SETTINGS is set; otherwise the header
        // has just the bind option.
        if (AppManager.SHOW_SETTINGS) {
            setRightIcon(R.mipmap.setting, v->{
                Intent intent = new Intent(DeviceListActivityV5x.this, SettingActivity.class);
                startActivity(intent);
            });
        }

        mRecyclerView = findViewById(R.id.device_list_recyclerview);
        initRecyclerView();
    }

    @Override
    protected void initData() {
        // Request and response bodies are logged only on non-release hosts, and the extra
        // interceptor logs each URL and passes the request on unchanged; the base URL is the
        // global host plus "/v5x/app/api/".
        apiv5x = new ApiV5x.Builder()
                .setAppIdSecret(AppManager.APPID.getAppId(), AppManager.APPID.getAppSecret())
                .setAccessToken(TokenManager.getInstance().getAuthModel().getAccessToken())
                .setLoggingLevel(AppDelegate.isReleaseHost() ? HttpLoggingInterceptor.Level.NONE : HttpLoggingInterceptor.Level.BODY)
                .addInterceptor(chain -> {
                    Logc.d("REQUEST --> "+ chain.request().url());
                    return chain.proceed(chain.request());
                })
                .setBaseUrl(AppGlobalHost.getHost()+"/v5x/app/api/")
                .build();

        // Starting at page 0 makes the first response replace the adapter contents.
        getDeviceList(0);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setPullRefreshEnabled(true);  //设置可下拉
        mRecyclerView.setLoadingListener(this);     //下拉刷新
        mRecyclerView.setLoadingMoreEnabled(false); //禁用上拉加载
        mRecyclerView.setSwipeDirection(1);

        mRecyclerView.setRefreshProgressStyle(0);
        mRecyclerView.setLoadingMoreProgressStyle(0);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);

        deviceListAdapter = new AdapterDeviceListV5x(mContext, R.layout.clink_device_list_item_app);
        // The adapter starts with no items until the first page arrives.
        deviceListAdapter.setListAll(null);
        mRecyclerView.setAdapter(deviceListAdapter);
        deviceListAdapter.setOnItemClickListener(this);
        if (onItemLongClickListener != null) {
            deviceListAdapter.setOnItemLongClickListener(onItemLongClickListener);
        }
        // The swipe menu's second argument is used as the list index of the item to delete; isLeft
        // is ignored, so either side's menu deletes.
        deviceListAdapter.setISwipeMenuClickListener((isLeft, viewType) -> {
            delDevice(viewType);
        });
    }

    private void getDeviceList(int page){
        // Page 0 replaces the adapter's items (an empty page clears them); each later page's items
        // are inserted at the front, and while pager.hasNextPage is true the next page is requested
        // from inside the callback, so one call walks through all remaining pages in sequence.
        apiv5x.getBind(-1, -1, page)
                .subscribe(result->runOnUiThread(()->{
                    // Callbacks are posted to the UI thread, and both success and error end the
                    // pull spinner and the loading dialog, which closes a dialog opened by
                    // delDevice once the reload finishes.
                    mRecyclerView.refreshComplete();
                    hideLoading();

                    if (page == 0 && result != null && result.data != null) {
                        deviceListAdapter.setListAll(result.data.list);
                    }
                    // A null or empty list stops further paging.
                    if (result!=null && result.data!=null && result.data.list!=null && result.data.list.size()>0){
                        if (page > 0) {
                            deviceListAdapter.addAll(0, result.data.list);
                        }

                        // pager is read without a null check whenever the page has items.
                        if (result.data.pager.hasNextPage) {
                            getDeviceList(page + 1);
                        }
                    }
                }),throwable -> runOnUiThread(()->{
                    mRecyclerView.refreshComplete();
                    hideLoading();

                    Logc.e("uu====getDeviceList.Throwable==>"+throwable.getMessage());
                    // Only this exact message starts a silent re-login; any other error is just
                    // shown as a toast.
                    if ("缺少授权信息".equals(throwable.getMessage())){
                        onLoginoutListener(throwable.getMessage());
                    }else {
                        ToastUtil.showToast(DeviceListActivityV5x.this, throwable.getMessage());
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Hetlogmanager.getInstance().onResume(getClass().getName());
    }


    @Override
    protected void onPause() {
        super.onPause();
        Hetlogmanager.getInstance().onPause(getClass().getName());
    }

    @Override
    public void onRefresh() {
        // A pull refresh always restarts from page 0, replacing the list and then chaining through
        // later pages.
        getDeviceList(0);
    }

    @Override
    public void onLoadMore() {
        // Requests page 1, whose items are put at the front, and keeps chaining while more pages
        // remain.
        getDeviceList(1);
    }

    @Override
    public void onItemClick(View view, GetBindRsp.DeviceItem data, int position) {
        gotoNext(data);
    }

    private void gotoNext(GetBindRsp.DeviceItem data){
        final DeviceBean deviceBean = createDeviceBean(data);
        // A custom page registered for the product takes precedence and skips the H5 package
        // lookup entirely.
        if(ClinkSDK.getInstance().hasCustomPage(data.productId)){
            ClinkSDK.getInstance().startDeviceControlPage(this,deviceBean);
            return;
        }

        // Event keys are suffixed with productId so results for one product reach only listeners
        // for that product.
        String pluginsFailedKey = "HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED"+data.productId;
        String pluginsSuccessKey = "HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS"+data.productId;

        //注销防止监听多次
        RxManage.getInstance().unregister(pluginsSuccessKey);

        RxManage.getInstance().register(pluginsSuccessKey, (Object o) -> {
            H5DevicePageMessBean h5DevicePageMessBean = (H5DevicePageMessBean) o;
            if (h5DevicePageMessBean != null) {
                String h5ComponentVersion = h5DevicePageMessBean.getLibVersion();
                String locaPath = h5DevicePageMessBean.getH5LocalPathUrl();
                locaPath.replaceAll("/4972", "");
                Uri uri = Uri.fromFile(new File(locaPath));
                String h5OpenUrl = uri.toString() + "/index.html";
                Logc.e("==== " + h5OpenUrl);

                H5PackParamBean mH5PackParamBean = new H5PackParamBean();
                mH5PackParamBean.setDeviceBean(deviceBean);
                mH5PackParamBean.setH5OpenUrl(h5OpenUrl);
                // Checks run in order and the first match wins: custom-page flag, product 4760,
                // empty H5 library version, moduleType 2, moduleType 8, productFlag 1, then the
                // default Wi-Fi page.
                if (ClinkSDK.getInstance().isNeedCustomPage(data.productId)) {
                    ClinkSDK.getInstance().startPage(this, mH5PackParamBean);
                } else if (data.productId == 4760) {
                    H5ComGatewayActivity.startH5ComMsgActivity(this, mH5PackParamBean);  //网关跳转
                } else if (TextUtils.isEmpty(h5ComponentVersion)) {
                    // h5组件版本为空
                    if (AppManager.isProductSleepLamp(deviceBean)) {
                        H5ComWifiControlActivity.startH5ComWifiControlActivity(this, mH5PackParamBean);
                    } else {
                        Logc.e(TAG,"H5IndexActivity is not support!");
                        H5ComWifiControlActivity.startH5ComWifiControlActivity(this, mH5PackParamBean);
                    }
                } else if (data.moduleType == 2) {
                    //第一版睡眠仪
                    if (data.deviceTypeId == 6 && (data.deviceSubtypeId == 1 || data.deviceSubtypeId == 2)) {
                        MattressOldH5Activity.startH5BleControlActivity(this, mH5PackParamBean);
                    } else if(deviceBean.getProductFlag() == 1){
                        BleControlActivityV5xNew.startH5Ble3AControlActivity(this, mH5PackParamBean);
                    } else {
                        H5ComBle3AControlActivity.startH5Ble3AControlActivity(this, mH5PackParamBean); //BLE
                    }
                } else if (data.moduleType == 8) {
                    H5ComZigbeeControlActivity.startH5ComZigbeeControlActivity(this, mH5PackParamBean); //zigbee
                } else if(deviceBean.getProductFlag() == 1){
                    H5ComWifiControlActivityV5X.startH5ComWifiControlActivity(this, mH5PackParamBean);  //wifi
                } else {
                    H5ComWifiControlActivity.startH5ComWifiControlActivity(this, mH5PackParamBean);  //wifi
                }
            }
        });

        RxManage.getInstance().register(pluginsFailedKey, new Action1<Object>() {
            @Override
            public void call(Object o) {
                ToastUtil.showToast(DeviceListActivityV5x.this, "H5包下载错误");
            }
        });

        // Both listeners are registered before the request so that a result event posted during
        // getH5Plug already has a receiver.
        HetH5SdkManager.getInstance().getH5Plug(this, deviceBean);
    }

    @Deprecated
    public void onDeviceBind(View view) {

    }
    /**
     * 进入设备绑定流程
     */
    private void gotoBindV5(Activity activity){
        IBindUIService service =
                HService.getService(IBindUIService.class);
        // With no bind UI service registered, tapping the bind option does nothing.
        if (service==null) return;

        service.startDevBind(activity, new OnDevBindListener<DeviceBean>() {
            @Override
            public void onDevBindSucess(DeviceBean deviceBean) {
                tips("绑定成功");
                // After a successful bind the list is put into its refreshing state so the new
                // device can appear.
                mRecyclerView.setRefreshing(true);
            }

            @Override
            public void onDevBindFailed(Exception e) {
                tips("绑定失败\r\n"+e.getMessage());
            }
        });
    }
    public void delDevice(final int index) {
        // index must be a valid position in the adapter's list; an item without a deviceId is
        // ignored and no dialog opens.
        final GetBindRsp.DeviceItem bean = deviceListAdapter.getList().get(index);
        if (TextUtils.isEmpty(bean.deviceId)) {
            return;
        }

        new AlertDialog.Builder(DeviceListActivityV5x.this).setMessage("是否确认删除该设备")
                .setPositiveButton("删除", (dialogInterface, i) -> {
                    // The loading dialog opened here is closed by getDeviceList's callbacks after
                    // a successful unbind, or by each error path.
                    showLoading("请稍等...");
                    // productFlag 1 devices are unbound through the v5x API and never consult the
                    // unbind hook; success reloads page 0.
                    if (bean.productFlag == 1) {
                        apiv5x.unbind(bean.deviceId).subscribe(result->getDeviceList(0),
                                throwable -> runOnUiThread(()->{
                                    String err = "解绑失败："+throwable.getMessage();
                                    Logc.e(err);
                                    hideLoading();
                                    tips(err);
                                }));
                        return;
                    }

                    final DeviceBean deviceBean = createDeviceBean(bean);
                    // The hook is looked up by productId and may be null, in which case the unbind
                    // runs directly.
                    final UnbindHookManager.IUnbindHook interceptor = UnbindHookManager.getInstance().get(bean.productId);

                    Runnable unbindRunnable = () -> {
                        // share 1 uses unsharebind and share 2 uses unbind; any other share value
                        // makes no request.
                        if (bean.share == 1) {
                            unsharebind(DeviceListActivityV5x.this.getApplicationContext(), deviceBean, interceptor);
                        } else if (bean.share == 2) {
                            unbind(DeviceListActivityV5x.this.getApplicationContext(), deviceBean, interceptor);
                        }
                    };

                    // With a hook, the unbind proceeds only if the hook replies exactly
                    // "unbind.ok"; any other reply cancels it, hides the dialog and shows the
                    // reply.
                    if(interceptor != null) {
                        interceptor.beforeUnbindTortanex(DeviceListActivityV5x.this.getApplicationContext(), deviceBean, msg -> {
                            if(TextUtils.equals((String) msg, "unbind.ok")) {
                                unbindRunnable.run();
                            } else {
                                Logc.d("Unbind interceptor failed:"+msg);
                                hideLoading();
                                tips("解绑失败："+msg);
                            }
                        });
                    } else {
                        Logc.d("=============Interceptor is null=================");
                        unbindRunnable.run();
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), (dialog, which) -> Logc.d("===========Cancel===========")).show();
    }

    private void unsharebind(Context context, final DeviceBean deviceBean,
                             final UnbindHookManager.IUnbindHook interceptor) {
        // On success a non-empty response text is shown, the list reloads from page 0, and the
        // hook's after-step runs.
        DetailApi.getApi().unsharebind(deviceBean.getDeviceId(), "")
                .subscribe(s -> {
                    if (!TextUtils.isEmpty(s)) {
                        tips(s);
                    }
                    getDeviceList(0);

                    // afterUnbindTortanex runs only after the server unbind succeeded.
                    if(interceptor != null)
                        interceptor.afterUnbindTortanex(context, deviceBean);

                },throwable -> {
                    // Failure hides the dialog itself, since no reload will do it, and shows the
                    // message only when there is one.
                    hideLoading();
                    if (throwable!=null && throwable.getMessage()!=null){
                        tips(throwable.getMessage());
                    }
                });

    }

    private void unbind(Context context, final DeviceBean deviceBean,
                        final UnbindHookManager.IUnbindHook interceptor) {
        // Same flow as unsharebind, differing only in the detail API call used.
        DetailApi.getApi().unbind(deviceBean.getDeviceId())
                .subscribe(s -> {
                    if (!TextUtils.isEmpty(s)) {
                        tips(s);
                    }
                    getDeviceList(0);
                    if(interceptor != null)
                        interceptor.afterUnbindTortanex(context, deviceBean);
                },throwable -> {
                    hideLoading();
                    if (throwable!=null && throwable.getMessage()!=null){
                        tips(throwable.getMessage());
                    }
                });
    }

    /**
     * Tries to restore the session from cached credentials; without a cached login the screen
     * shows the message and closes.
     */
    @Override
    protected void onLoginoutListener(String errormsg) {
        Logc.d("device list", errormsg);
        LoginInfo loginInfo = LoginCache.getInstance().get();
        if (loginInfo==null){
            tips(errormsg);
            finish();
            return;
        }
        String username = loginInfo.getUsername();
        String password = loginInfo.getPassword();
        // Empty credentials only produce a warning; the login is still attempted with them.
        if (TextUtils.isEmpty(username)){
            tips("username is empty.");
        }
        if (TextUtils.isEmpty(password)){
            tips("password is empty");
        }

        // On success the new token is stored (only when non-null), the credentials are saved
        // again, and initData rebuilds the client and reloads page 0; on failure the original
        // message is shown and the screen closes.
        Api.getInstance().login(username, password).subscribe(authModel -> {
            if (authModel != null) {
                TokenManager.getInstance().setAuthModel(authModel);
            }
            LoginCache.getInstance().save(username, password);
            initData();
        }, throwable -> {
            tips(errormsg);
            finish();
        });
    }

    /**
     * Copies the nine list-item fields used by custom pages, the H5 package request and the unbind
     * hooks into a DeviceBean.
     */
    protected DeviceBean createDeviceBean(GetBindRsp.DeviceItem data){
        DeviceBean deviceBean = new DeviceBean();
        deviceBean.setDeviceId(data.deviceId);
        deviceBean.setProductId(data.productId);
        deviceBean.setMacAddress(data.macAddress);
        deviceBean.setOnlineStatus(data.onlineStatus);
        deviceBean.setAuthUserId(data.authUserId);
        deviceBean.setUserKey(data.userKey);
        deviceBean.setDeviceTypeId(data.deviceTypeId);
        deviceBean.setDeviceSubtypeId(data.deviceSubtypeId);
        deviceBean.setProductFlag(data.productFlag);
        return deviceBean;
    }
}
