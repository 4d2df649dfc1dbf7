/*
 * Base activity for the device binding screens. It reads the product and subtitle from the
 * launching intent, sets up the top bar and status bar, and then hands off to subclasses through
 * initUI and initData. The product and the bind listener are static, so every binding screen in
 * the process shares the current product and a single result listener. Binding ends through
 * bindSucess, which runs registered interceptors before notifying the listener, or through
 * bindFailed, which notifies the listener and starts a log service. The class also offers loading
 * and message dialogs, settings navigation and product-type checks.
 */
package com.dev.bind.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.dev.bind.ui.R;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.util.LogcIntentService;
import com.calsalio.bind.util.MacAndImeiUtil;
import com.calsalio.library.bind.ui.inter.OnDevBindListener;
import com.calsalio.log.Logc;
import com.calsalio.module.api.ModuleApiService;
import com.calsalio.module.api.bind.IBindSucessInterceptor;
import com.calsalio.module.api.bind.OnBindInterceptotListaner;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBindActivity extends BaseActivity {
    public static final int RX_EVENT_BIND_SUCCESS = 0;
    public static final int RX_EVENT_BIND_FAIL = 1;
    public static final String RX_EVENT_BIND_STATUS = "rx.event.bind.status";

    public static final String DEV_KEY = "DevProductBean";
    public static final String SUBTITLE_KEY = "subTitle";

    /**
     * Receives the final bind result. It is static and called only when set, so it must be
     * assigned before binding finishes, and it stays assigned across activities.
     */
    public static OnDevBindListener<com.calsalio.basic.model.DeviceBean> onDevBindListener;
    /**
     * 产品bean
     */
    protected static DevProductBean productBean;
    protected CommonTopBar tophead;
    protected String mSubTitle;
    /**
     * Self reference used by the dialog callbacks to finish this activity.
     */
    protected BaseBindActivity baseActivity;
    //扫描与绑定不分开的产品ID
    private static final List<Integer> NO_SEPARATED_SCAN_AND_BIND_PRODUCTS = new ArrayList<>();
    /**
     * Created on the first loading request and reused by later ones.
     */
    private CommonProgressDialog mCommonProgressDialog;
    /**
     * Holds the dialog returned by the custom loading provider, so hideLoadingDialog can pass the
     * same dialog back.
     */
    private BaseDialog mCustomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        baseActivity = this;
        // Extras are read before super.onCreate, so productBean and mSubTitle are already set when
        // the superclass's creation work runs. A bundle without DEV_KEY leaves in place the static
        // productBean loaded by an earlier screen.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Object obj = bundle.getSerializable(DEV_KEY);
            if (obj != null && obj instanceof DevProductBean) {
                productBean = (DevProductBean) obj;
            }
            mSubTitle = bundle.getString(SUBTITLE_KEY);
        }
        super.onCreate(savedInstanceState);

    }

    /**
     * 初始化view
     **/
    @Override
    public void initView() {
        // The top bar is optional. Each top bar helper below checks it for null, so layouts
        // without R.id.tophead still work.
        tophead = findViewById(R.id.tophead);
        if (tophead != null) {
            tophead.setIsTint(true);
            tophead.setLeftClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeActivity();
                }
            });
        }
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            ScreenUtils.initStatusBarColorTransparent1(BaseBindActivity.this, false);
        } else {
            ScreenUtils.initStatusBarColorTransparent(BaseBindActivity.this, false);
        }
        // initUI runs before initData, so subclasses can set up their views first and then fill
        // them.
        initUI();
        initData();
    }

    /**
     * 修改标题
     */
    protected void setTopTitle(String title) {
        if (tophead != null) {
            tophead.setTitle(title);
        }
    }

    protected void setRightIcon(int resId, View.OnClickListener listener) {
        if (tophead != null) {
            tophead.setUpImgOption(resId, listener);
        }
    }

    /**
     * 修改头部左边返回监听方法
     */
    protected void setLeftClick(View.OnClickListener leftListener) {
        if (tophead != null) {
            tophead.setLeftClick(leftListener);
        }
    }

    /**
     * 隐藏左边返回图标
     */
    protected void hideLeft() {
        if (tophead != null) {
            tophead.HideLeftImage();
        }
    }

    /**
     * 弹出权限提示框
     */
    public void showPermissionDialog(DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder permissionDailog = new AlertDialog.Builder(this);
        permissionDailog.setTitle(R.string.common_basic_help);
        permissionDailog.setMessage(R.string.common_basic_string_help_text);
        permissionDailog.setNegativeButton(R.string.common_basic_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Only the positive button runs the caller's action; the negative one just dismisses.
        // setCancelable(false) stops back presses and outside touches from closing the dialog.
        permissionDailog.setPositiveButton(R.string.common_basic_settings, onClickListener);
        permissionDailog.setCancelable(false);
        permissionDailog.show();
    }

    abstract protected void initData();

    abstract protected void initUI();

    public void startActivityByDevProBean(Class<?> desActivity, DevProductBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DEV_KEY, bean);
        jumpToTarget(desActivity, bundle);
    }

    public void startActivityByDevProBean(Class<?> desActivity) {
        // Forwards the static productBean, so the next screen receives whichever product was
        // loaded last.
        startActivityByDevProBean(desActivity, productBean);
    }

    protected void putString(String key, String value) {
        SharePreferencesUtil.putString(this, key, value);
    }

    /**
     * 跳转系统wifi界面
     */
    public void gotoWiFiSetting() {

        // Above API 10 the Wi-Fi settings screen opens; otherwise the general wireless settings
        // screen opens.
        if (Build.VERSION.SDK_INT > 10) {
            startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
        } else {
            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    public void showLoadingDialog(String msg) {
        //有自定义loading，走自定义loading流程
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog().showLoading(this, msg);
        } else {
            if (mCommonProgressDialog == null)
                mCommonProgressDialog = new CommonProgressDialog(mContext);

            // A null or empty msg calls show() with no message argument.
            if (TextUtils.isEmpty(msg))
                mCommonProgressDialog.show();
            else mCommonProgressDialog.show(msg);
        }
    }

    public void hideLoadingDialog() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else if (mCommonProgressDialog != null && !isFinishing()) {
            mCommonProgressDialog.dismiss();
        }
    }

    public void showLoading(String msg) {
        showLoadingDialog(msg);
    }

    public void showLoading() {
        showLoadingDialog(null);
    }

    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * Message-only dialog with left-aligned text and no confirm button. The cancel text is fixed
     * and the caller's callback handles the clicks.
     */
    protected void show(String msg, BaseAbstractDialog.CommonDialogCallBack call) {
        CommonDialog myDialog = new CommonDialog.Builder(this).
                setDialogType(CommonDialog.DialogType.OnlyMes).setMessageGravity(Gravity.LEFT).setConfirmVisiable(View.GONE).
                setCancleText("取消").setCommonDialogCallBack(call)
                .setMessage(msg).create();
        myDialog.show();
    }

    protected void show(String msg) {
        // Same layout with centred text, but either button finishes this activity.
        CommonDialog myDialog = new CommonDialog.Builder(this).
                setDialogType(CommonDialog.DialogType.OnlyMes).setMessageGravity(Gravity.CENTER).setConfirmVisiable(View.GONE).
                setCancleText("取消").setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
                    @Override
                    public void onCancelClick() {
                        baseActivity.finish();
                    }

                    @Override
                    public void onConfirmClick(String... strings) {
                        baseActivity.finish();
                    }
                }).setMessage(msg).create();
        myDialog.show();
    }

    protected CommonDialog showDlg(String msg, BaseAbstractDialog.CommonDialogCallBack call) {
        // Unlike show, this keeps the confirm button visible and returns the dialog, so the caller
        // can dismiss it later.
        CommonDialog myDialog = new CommonDialog.Builder(this).
                setDialogType(CommonDialog.DialogType.OnlyMes).setMessageGravity(Gravity.CENTER).
                setCancleText("取消").setCommonDialogCallBack(call).setMessage(msg).create();
        myDialog.show();
        return myDialog;

    }

    protected CommonDialog showDlg(String sure, String cancel, String msg, BaseAbstractDialog.CommonDialogCallBack call) {
        CommonDialog myDialog = new CommonDialog.Builder(this).
                setDialogType(CommonDialog.DialogType.OnlyMes).setMessageGravity(Gravity.CENTER).
                setCancleText(cancel).setConfirmText(sure).setCommonDialogCallBack(call).setMessage(msg).create();
        myDialog.show();
        return myDialog;

    }

    public static void bindSucess(final DeviceBean bean, final Activity activity) {
        Logc.d("Posting RX_EVENT_BIND_STATUS event");
        //发送添加设备成功事件
        RxManage.getInstance().post(RX_EVENT_BIND_STATUS, RX_EVENT_BIND_SUCCESS);

        List<IBindSucessInterceptor> interceptors = ModuleApiService.getInstances(IBindSucessInterceptor.class);
        // Each non-null interceptor overwrites isIntercept, so only the last one's return value
        // decides whether the listener is called directly below. An intercepted success reaches
        // the listener only through onComplete.
        boolean isIntercept = false;
        if (interceptors != null && !interceptors.isEmpty()) {
            for (IBindSucessInterceptor interceptor : interceptors) {
                if (interceptor != null) {
                    isIntercept = interceptor.onBindSucessInterceptor(bean.getModuleId(), activity, new OnBindInterceptotListaner() {
                        @Override
                        public void onComplete(String message) {
                            if (onDevBindListener != null) {
                                onDevBindListener.onDevBindSucess(bean);
                            }
                        }
                    });
                }
            }
        }
        //不拦截添加设备成功
        if (isIntercept == false) {
            if (onDevBindListener != null) {
                onDevBindListener.onDevBindSucess(bean);
            }
        }
    }

    public void bindSucess(final DeviceBean bean) {
        bindSucess(bean, this);
    }

    public static void bindFailed(String msg) {
        if (onDevBindListener != null) {
            // The message is wrapped in an Exception for the listener. The log service starts
            // whether or not a listener is set.
            onDevBindListener.onDevBindFailed(new Exception(msg));
        }
        //启动日志服务
        LogcIntentService.startService(AppDelegate.getAppContext());
    }

    protected void runOnUI(Runnable runnable) {
        Handler handler = new Handler(Looper.getMainLooper());
        // The runnable is always posted, even from the main thread, so it runs after the current
        // message rather than immediately.
        handler.post(runnable);
    }

    protected boolean isMacAndImei() {
        return isMacAndImei(productBean);
    }

    public boolean isMacAndImei(DevProductBean productBean) {
        // The parameter shadows the static productBean, and a null product gives false.
        if (productBean == null) return false;
        //模块ID为64的设备除外
        return MacAndImeiUtil.isBindTypeMacOrIMEI(productBean.getBindType()) && (productBean.getModuleId() != 64);
    }

    protected boolean isOldBleAndQrScan() {
        if (productBean == null) return false;
        // Returns true only when the module id is 1 and the product carries a non-empty bind code.
        boolean isOldBle = (productBean.getModuleId() == 1);
        boolean isQrCode = !TextUtils.isEmpty(productBean.getBindCode());
        return (isOldBle && isQrCode);
    }

    protected String getString(String key) {
        return SharePreferencesUtil.getString(this, key);
    }

    /**
     * 新增扫描与绑定不分开的产品到配置列表中
     */
    public static void registerNoSeparatedScanAndBindProduct(int productId) {
        // The contains check keeps the list free of duplicates, so registering the same id twice
        // has no effect.
        if (!NO_SEPARATED_SCAN_AND_BIND_PRODUCTS.contains(productId)) {
            NO_SEPARATED_SCAN_AND_BIND_PRODUCTS.add(productId);
        }
    }

    /**
     * 是否是扫描与绑定不分开的产品
     *
     * @return true：是
     */
    public boolean isNoSeparatedScanAndBindProduct() {
        // Returns false when no product is loaded; otherwise checks the product id against the ids
        // registered above.
        return productBean != null && NO_SEPARATED_SCAN_AND_BIND_PRODUCTS.contains(productBean.getProductId());
    }
}
