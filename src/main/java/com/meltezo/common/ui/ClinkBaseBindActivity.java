/*
 * Base class for the clink bind pages. onCreate reads the product bean from the Intent before
 * calling super, and super leads to initView. initView wires the top bar, sets the status bar and
 * then calls initUI followed by initData, so subclasses can use clinkTempDeviceBean and tophead in
 * both. Loading goes to the custom dialog registered with CommonCusLoadingManager when there is
 * one. Otherwise it uses one CommonProgressDialog, created on first use and kept for the page's
 * life.
 */
package com.meltezo.common.ui;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.meltezo.common.R;
import com.meltezo.common.base.ClinkTempDeviceBean;
import com.calsalio.basic.base.BaseActivity;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

/**
 * clink 页面的基类：标题栏（id 为 tophead 的 CommonTopBar）、加载框，以及拦截器放进 Intent 的
 * 产品信息（键 "DevProductBean"，ClinkTempDeviceBean）。布局设置后依次调用 initUI、initData。
 */
public abstract class ClinkBaseBindActivity extends BaseActivity {

    /**
     * The interceptor must store the product bean under this same key, or the page falls back to
     * an empty bean.
     */
    public static final String DEV_KEY = "DevProductBean";

    /**
     * 扫码需要的权限
     */
    protected String[] permissions = new String[]{Manifest.permission.CAMERA};

    /**
     * 打开本页的拦截器传入的产品信息；没有传入时为空的 bean（productId、moduleId 为 0）。
     */
    protected ClinkTempDeviceBean clinkTempDeviceBean;
    protected CommonTopBar tophead;

    private CommonProgressDialog mCommonProgressDialog;
    private Dialog mCustomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which sets the layout and runs initView -> initUI.
        Bundle bundle = getIntent() != null ? getIntent().getExtras() : null;
        Object obj = bundle != null ? bundle.getSerializable(DEV_KEY) : null;
        // The instanceof check also covers a missing key or a value of another type, so subclasses
        // never see a null bean.
        if (obj instanceof ClinkTempDeviceBean) {
            clinkTempDeviceBean = (ClinkTempDeviceBean) obj;
        } else {
            clinkTempDeviceBean = new ClinkTempDeviceBean();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        tophead = findViewById(R.id.tophead);
        // Pages whose layout has no tophead still work; the title helpers below then do nothing.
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
            ScreenUtils.initStatusBarColorTransparent1(this, false);
        } else {
            ScreenUtils.initStatusBarColorTransparent(this, false);
        }
        // initUI runs before initData, so views found in initUI exist when initData fills them.
        initUI();
        initData();
    }

    abstract protected void initUI();

    abstract protected void initData();

    /**
     * 修改标题
     */
    protected void setTopTitle(String title) {
        if (tophead != null) {
            tophead.setTitle(title);
        }
    }

    /**
     * 标题栏右侧图标
     */
    protected void setRightIcon(int resId, View.OnClickListener listener) {
        if (tophead != null) {
            tophead.setUpImgOption(resId, listener);
        }
    }

    /**
     * 修改标题栏左侧返回的点击
     */
    protected void setLeftClick(View.OnClickListener leftListener) {
        if (tophead != null) {
            tophead.setLeftClick(leftListener);
        }
    }

    public void showLoading(String msg) {
        // A custom loading dialog registered with the UI SDK takes precedence.
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            // Keeps the dialog handed back so hideLoading can return it. A second showLoading
            // before hideLoading overwrites it, so only the latest dialog is passed back.
            mCustomDialog = CommonCusLoadingManager.getInstance().getCusLoadingDialog().showLoading(this, msg);
            return;
        }
        if (mCommonProgressDialog == null) {
            mCommonProgressDialog = new CommonProgressDialog(this);
        }
        // A null or empty message uses the dialog's default show.
        if (TextUtils.isEmpty(msg)) {
            mCommonProgressDialog.show();
        } else {
            mCommonProgressDialog.show(msg);
        }
    }

    public void showLoading() {
        showLoading(null);
    }

    public void hideLoading() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else if (mCommonProgressDialog != null && !isFinishing()) {
            mCommonProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a showing dialog before the activity is destroyed, so its window is not left
        // attached to a dead activity.
        if (mCommonProgressDialog != null && mCommonProgressDialog.isShowing()) {
            mCommonProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
