/*
 * Shows the user's bound devices in a pull-to-refresh swipe list and sends each tap, bind and
 * delete to the matching screen or server call. The list is fetched through DeviceApi when the
 * screen loads, on pull-refresh and after each successful unbind. Tapping a device either opens a
 * page that ClinkSDK provides, or registers RxManage listeners keyed by product id and then asks
 * the H5 SDK for the device's local page package; the success event then picks a control activity.
 * Deleting runs an optional per-product unbind hook before and after the server call. When a list
 * request fails for lack of authorization, the screen logs in again with cached credentials and
 * reloads.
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

import com.meltezo.common.ClinkSDK;
import com.meltezo.common.R;
import com.meltezo.common.manager.UnbindHookManager;
import com.meltezo.common.ui.adpter.AdapterDeviceList;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.login.LoginCache;
import com.calsalio.basic.data.api.login.model.LoginInfo;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.device.logic.control.DeviceApi;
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

import rx.functions.Action1;

/**
 * 设备列表
 */
public class DeviceListActivity extends ClinkBaseBindActivity implements XRecyclerView.LoadingListener,
        BaseRecyclerViewAdapter.OnItemClickListener<DeviceBean> {
    private static final String TAG = "DeviceListActivity";


    private SwipeMenuRecyclerView mRecyclerView;
    private AdapterDeviceList deviceListAdapter;
    /**
     * Null by default. It is attached to the adapter only if it is assigned before
     * initRecyclerView runs, so a subclass has to set it earlier than that.
     */
    protected BaseRecyclerViewAdapter.OnItemLongClickListener<DeviceBean<?, ?>> onItemLongClickListener;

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
        // The title-bar text option starts the bind flow. If no bind UI service is registered,
        // tapping it does nothing.
        tophead.setUpTextOption("绑定", v -> gotoBindV4(this));

        // The settings icon and its click handler are added only when AppManager.SHOW_SETTINGS is
        // true.
        if (AppManager.SHOW_SETTINGS) {
            setRightIcon(R.mipmap.setting, v -> {
                Intent intent = new Intent(DeviceListActivity.this, SettingActivity.class);
                startActivity(intent);
            });
        }

        // initRecyclerView configures this view, so the lookup has to happen first.
        mRecyclerView = findViewById(R.id.device_list_recyclerview);
        initRecyclerView();

    }

    @Override
    protected void initData() {
        // This is the first load. The loading indicator is hidden in both callbacks of
        // getDeviceList.
        getDeviceList();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Pull-refresh calls onRefresh through this listener. Load-more is switched off, so
        // onLoadMore is not reached from scrolling.
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setSwipeDirection(1);
        mRecyclerView.setRefreshProgressStyle(0);
        mRecyclerView.setLoadingMoreProgressStyle(0);
        mRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);

        deviceListAdapter = new AdapterDeviceList(mContext, R.layout.clink_device_list_item_app);
        mRecyclerView.setAdapter(deviceListAdapter);
        // Taps on a row go to onItemClick, which hands the row's DeviceBean to gotoNext.
        deviceListAdapter.setOnItemClickListener(DeviceListActivity.this);
        if (onItemLongClickListener != null) {
            deviceListAdapter.setOnItemLongClickListener(onItemLongClickListener);
        }
        // The swipe-menu click passes the adapter position to delDevice, which uses it as an index
        // into the adapter's list.
        deviceListAdapter.setISwipeMenuClickListener((view, position) -> delDevice(position));

    }

    private void getDeviceList() {
        // Both callbacks stop the refresh animation and hide loading before anything else, so the
        // spinner stops even when the result is thrown away. A null result, or a null adapter,
        // leaves the list as it was. Otherwise setListAll replaces the whole list.
        DeviceApi.getApi().getDeviceList().subscribe(s -> {
            mRecyclerView.refreshComplete();
            hideLoading();
            if (s == null || deviceListAdapter == null) return;
            Logc.e("uu====getDeviceList==>" + s.toString());
            deviceListAdapter.setListAll(s);
        }, throwable -> {
            mRecyclerView.refreshComplete();
            hideLoading();
            Logc.e("uu====getDeviceList.Throwable==>" + throwable.getMessage());
            // An error whose message equals this exact text is treated as lost authorization, and
            // the re-login flow runs instead of a toast. Any other error shows its message as a
            // toast.
            if ("缺少授权信息".equals(throwable.getMessage())) {
                onLoginoutListener(throwable.getMessage());
                return;
            }
            ToastUtil.showToast(DeviceListActivity.this, throwable.getMessage());
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hetlogmanager gets matching resume and pause calls, both keyed by this class's name.
        Hetlogmanager.getInstance().onResume(this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Hetlogmanager.getInstance().onPause(this.getClass().getName());
    }

    @Override
    public void onRefresh() {
        getDeviceList();
    }

    @Override
    public void onLoadMore() {
        // This reloads the full list rather than fetching another page.
        getDeviceList();
    }

    @Override
    public void onItemClick(View view, DeviceBean baseRecyclerViewHolder, int position) {
        // The second parameter is the tapped DeviceBean item, despite its name.
        gotoNext(baseRecyclerViewHolder);


    }

    private void gotoNext(final DeviceBean bean) {

        // A product that has a custom page in ClinkSDK opens that page directly, and the H5
        // package download is skipped.
        if (ClinkSDK.getInstance().hasCustomPage(bean.getProductId())) {
            ClinkSDK.getInstance().startDeviceControlPage(DeviceListActivity.this, bean);
        } else {
            // Event keys are a fixed prefix plus the product id; for example, product 4760 uses
            // HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS4760. The success key is unregistered before
            // a new listener is registered on it.
            RxManage.getInstance().unregister("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS" + bean.getProductId());
            RxManage.getInstance().register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_SUCCESS"
                    + bean.getProductId(), new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // The event payload is cast to H5DevicePageMessBean. A null payload opens
                    // nothing.
                    H5DevicePageMessBean h5DevicePageMessBean = (H5DevicePageMessBean) o;
                    if (h5DevicePageMessBean != null) {
                        String version = h5DevicePageMessBean.getLibVersion();
                        String path = h5DevicePageMessBean.getH5LocalPathUrl();
                        path.replaceAll("/4972", "");
                        String url = Uri.fromFile(new File(path)).toString();
                        url = url + "/index.html";
                        Logc.e("==== " + url);
                        H5PackParamBean h5PackParamBean = new H5PackParamBean();
                        h5PackParamBean.setDeviceBean(bean);
                        h5PackParamBean.setH5OpenUrl(url);
                        // When ClinkSDK wants to handle this product, it opens the packed page
                        // itself and none of the built-in activities below is used.
                        if (ClinkSDK.getInstance().isNeedCustomPage(bean.getProductId())) {
                            ClinkSDK.getInstance().startPage(DeviceListActivity.this, h5PackParamBean);
                        } else {
                            if (bean.getProductId() == 4760) {//网关打开新的控制页面
                                H5ComGatewayActivity.startH5ComMsgActivity(DeviceListActivity.this,
                                        h5PackParamBean);
                            } else {
                                // With an empty library version, H5ComWifiControlActivity always
                                // opens. The sleep-lamp check only decides whether a log line is
                                // written first.
                                if (TextUtils.isEmpty(version)) {
                                    if (AppManager.isProductSleepLamp(bean)) {
                                        H5ComWifiControlActivity.startH5ComWifiControlActivity(DeviceListActivity.this, h5PackParamBean);
                                    } else {
                                        Logc.e(TAG, "H5IndexActivity is not support!");
                                        H5ComWifiControlActivity.startH5ComWifiControlActivity(DeviceListActivity.this, h5PackParamBean);
                                    }
                                } else {
                                    // With a version set, the module type chooses the activity: 2
                                    // leads to the Ble-named activities, 8 to the Zigbee one, and
                                    // any other value to the Wifi ones. Within type 2, device type
                                    // 6 with subtype 1 or 2 opens MattressOldH5Activity. Other
                                    // devices of that type use product flag 1 to choose the V5x
                                    // activity.
                                    if (bean.getModuleType() == 2) {
                                        if (bean.getDeviceTypeId() == 6 && (bean.getDeviceSubtypeId() == 1 || bean
                                                .getDeviceSubtypeId() == 2)) {
                                            MattressOldH5Activity.startH5BleControlActivity(DeviceListActivity.this,
                                                    h5PackParamBean);
                                        } else {
                                            if (bean.getProductFlag() == 1) {
                                                BleControlActivityV5xNew.startH5Ble3AControlActivity(
                                                        DeviceListActivity.this,
                                                        h5PackParamBean);
                                            } else {
                                                H5ComBle3AControlActivity.startH5Ble3AControlActivity(DeviceListActivity.this,
                                                        h5PackParamBean);
                                            }
                                        }
                                    } else if (bean.getModuleType() == 8) {
                                        H5ComZigbeeControlActivity.startH5ComZigbeeControlActivity(DeviceListActivity
                                                .this, h5PackParamBean);
                                    } else {
                                        // Product flag 1 picks the V5X Wifi activity. Any other
                                        // flag picks the older one.
                                        if (bean.getProductFlag() == 1) {
                                            H5ComWifiControlActivityV5X.startH5ComWifiControlActivity(
                                                    DeviceListActivity.this, h5PackParamBean);
                                        } else {
                                            H5ComWifiControlActivity.startH5ComWifiControlActivity(
                                                    DeviceListActivity.this, h5PackParamBean);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
            // On failure the user only sees a fixed toast, and no page opens.
            RxManage.getInstance().register("HET_EVENT_H5_PLUG_GET_LOCAL_URL_FAILED" + bean
                    .getProductId(), new Action1<Object>() {
                @Override
                public void call(Object o) {
                    ToastUtil.showToast(DeviceListActivity.this, "H5包下载错误");
                }
            });
            // The download request is sent only after both listeners are registered. Its outcome
            // comes back through those event keys.
            HetH5SdkManager.getInstance().getH5Plug(DeviceListActivity.this, bean);

        }


    }

    @Deprecated
    public void onDeviceBind(View view) {

    }

    private void gotoBindV4(Activity context) {
        // The bind UI is looked up through HService. When none is registered, the bind button
        // quietly does nothing.
        IBindUIService iBindUIService = HService.getService(IBindUIService.class);
        if (iBindUIService == null) {
            return;
        }
        iBindUIService.startDevBind(context, new OnDevBindListener<DeviceBean>() {
            @Override
            public void onDevBindSucess(DeviceBean o) {
                tips("绑定成功");
                // On success the list is put into its refreshing state, rather than getDeviceList
                // being called directly.
                mRecyclerView.setRefreshing(true);
            }

            @Override
            public void onDevBindFailed(Exception e) {
                tips("绑定失败\r\n" + e.getMessage());
            }
        });
    }

    public void delDevice(int position) {
        // The position is used directly as an index into the adapter's list. A device with an
        // empty id is ignored, and no dialog appears.
        DeviceBean<?, ?> deviceBean = deviceListAdapter.getList().get(position);
        if (TextUtils.isEmpty(deviceBean.getDeviceId())) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog dialog = builder.setMessage("是否确认删除该设备").setPositiveButton("删除",
                (dialog1, which) -> {
                    // Loading is shown when the user confirms. It is hidden later by getDeviceList
                    // after a successful call, by the unbind error callbacks, or by a rejected
                    // hook.
                    showLoading("请稍等...");
                    UnbindHookManager.IUnbindHook interceptor = UnbindHookManager.getInstance().get(deviceBean.getProductId());

                    Runnable runnable = () -> {
                        // Share value 1 goes to unsharebind and share value 2 to unbind. Any other
                        // value runs neither call.
                        if (deviceBean.getShare() == 1) {
                            unsharebind(getApplicationContext(), deviceBean, interceptor);
                        } else if (deviceBean.getShare() == 2) {
                            unbind(getApplicationContext(), deviceBean, interceptor);
                        }
                    };

                    // When the product has a hook, the unbind goes ahead only if the hook's
                    // callback returns exactly "unbind.ok". Any other message stops it, hides
                    // loading and shows that message. Without a hook, the unbind runs straight
                    // away.
                    if (interceptor != null) {
                        interceptor.beforeUnbindTortanex(getApplicationContext(), deviceBean, msg -> {
                            if (TextUtils.equals(msg, "unbind.ok")) {
                                runnable.run();
                            } else {
                                Logc.d("Unbind interceptor failed:" + msg);
                                hideLoading();
                                tips("解绑失败：" + msg);
                            }
                        });
                    } else {
                        Logc.d("=============Interceptor is null=================");
                        runnable.run();
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), (dialog12, which) -> Logc.d("===========Cancel===========")).show();
    }

    private void unsharebind(final Context mContext, final DeviceBean<?, ?> bindPiece,
                             final UnbindHookManager.IUnbindHook interceptor) {
        // Calls DetailApi.unsharebind with the device id and an empty second argument. On success,
        // any returned text is shown, the list reloads (which also hides loading), and the hook's
        // after-step runs. On error, only the message is shown, if there is one, and loading is
        // hidden.
        DetailApi.getApi().unsharebind(bindPiece.getDeviceId(), "").subscribe(s -> {
            if (!TextUtils.isEmpty(s)) {
                tips(s);
            }
            getDeviceList();
            if (interceptor != null) {
                interceptor.afterUnbindTortanex(mContext, bindPiece);
            }
        }, throwable -> {
            if (throwable != null && throwable.getMessage() != null) {
                tips(throwable.getMessage());
            }
            hideLoading();
        });
    }

    private void unbind(final Context mContext, final DeviceBean<?, ?> bindPiece, final UnbindHookManager.IUnbindHook interceptor) {
        // Follows the same flow as unsharebind, but through DetailApi.unbind with only the device
        // id. The hook's after-step runs only on success.
        DetailApi.getApi().unbind(bindPiece.getDeviceId()).subscribe(s -> {
            if (!TextUtils.isEmpty(s)) {
                tips(s);
            }
            getDeviceList();
            if (interceptor != null) {
                interceptor.afterUnbindTortanex(mContext, bindPiece);
            }
        }, throwable -> {
            if (throwable != null && throwable.getMessage() != null) {
                tips(throwable.getMessage());
            }
            hideLoading();
        });

    }

    /**
     * Recovers from lost authorization by logging in again with the cached credentials. If no
     * login is cached, it shows the incoming message and closes the screen.
     */
    @Override
    protected void onLoginoutListener(String json) {
        Logc.d("device list", json);
        LoginInfo loginCache = LoginCache.getInstance().get();
        if (loginCache == null) {
            tips(json);
            finish();
            return;
        }
        final String username = loginCache.getUsername();
        final String password = loginCache.getPassword();

        // An empty username or password only produces a tip. The login below is still attempted.
        if (TextUtils.isEmpty(username)) {
            tips("username is empty.");
        }

        if (TextUtils.isEmpty(password)) {
            tips("password is empty");
        }

        // On success, a non-null auth model is stored in TokenManager, the credentials are saved
        // again, and onRefresh reloads the list. Any login error shows the original message and
        // finishes the activity.
        Api.getInstance().login(username, password).subscribe(authModel -> {
                    if (authModel != null) {
                        TokenManager.getInstance().setAuthModel(authModel);
                    }
                    LoginCache.getInstance().save(username, password);
                    onRefresh();
                }
                , throwable -> {
                    tips(json);
                    finish();
                });
    }

}
