/*
 * Provides the shared setup for the version screens. onCreate hides the title, fixes the
 * orientation, inflates the layout from getLayoutId, registers the activity with ActivityManager,
 * binds ButterKnife and then calls initView. Subclasses override initView to find their views and
 * call super.initView for status bar styling. It also manages one reusable message dialog and a
 * loading dialog. The loading dialog uses the custom loader from CommonCusLoadingManager when one
 * is set, and a CommonProgressDialog otherwise. Rx subscriptions are cleared in onDestroy.
 */
package com.calsalio.version.lib.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import butterknife.ButterKnife;

import com.calsalio.basic.base.HetBaseActivity;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.ScreenUtils;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public abstract class HetVersionBaseActivity extends HetBaseActivity{
    /**
     * 获取布局文件
     *
     * @return 布局文件id
     */
    public abstract int getLayoutId();
    private CommonDialog mCommonDialog;
    private CommonProgressDialog mCommonProgressDialog;
    private BaseDialog mCustomDialog;//自定义自定义样式通用加载对话框
    //提供上下文
    public Context mContext;
    //Rx事件管理
    public RxManage mRxManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ScreenUtils.setScreenOrientation(this,1);
        super.onCreate(savedInstanceState);
        setContentView(this.getLayoutId());
        ActivityManager.getInstance().addActivity(this);
        this.mRxManage = RxManage.getInstance();
        ButterKnife.bind(this);
        // mContext is assigned before initView so that subclasses can use it there and when
        // building dialogs.
        this.mContext=this;
        initView();
    }

    /**
     * 初始化控件
     */
    public void initView(){
        // From API level 23 on, the status bar is made transparent through a different ScreenUtils
        // helper than on older levels.
        if (Build.VERSION.SDK_INT>=23){
            ScreenUtils.initStatusBarColorTransparent1(this,false);
        }else {
            ScreenUtils.initStatusBarColorTransparent(this,false);
        }
    }

    @Override
    protected void closeActivity() {
        ActivityManager.getInstance().finishActivity(this);
    }

    public void showDialog(String title, String message, String confirmText, BaseAbstractDialog.CommonDialogCallBack callBack) {
        if (mCommonDialog == null) {
            mCommonDialog = new CommonDialog(mContext);
        }
        mCommonDialog.setDialogType(CommonDialog.DialogType.TitleWithMes);
        mCommonDialog.setConfirmText(confirmText);
        mCommonDialog.setTitle(title);
        mCommonDialog.setMessage(message);
        mCommonDialog.setCommonDialogCallBack(callBack);
        mCommonDialog.show();
    }

    public void dismissDialog() {
        if(mCommonDialog != null){
            if (!isFinishing()) {
                mCommonDialog.dismiss();
                // Nulling the field makes the next showDialog build a fresh dialog; while the
                // activity is finishing, the dialog is left untouched.
                mCommonDialog = null;
            }
        }
    }

    public void showLoadingDialog(String msg) {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            //说明自定义了加载框
            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog().showLoading((Activity) mContext, msg);
        } else {
            if (mCommonProgressDialog == null) {
                mCommonProgressDialog = new CommonProgressDialog(mContext);
            }
            mCommonProgressDialog.show(msg);
        }
    }

    public void hideLoadingDialog() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else {
            if (null != mCommonProgressDialog) {
                if (!isFinishing()) {
                    mCommonProgressDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRxManage.clear();
        ButterKnife.unbind(this);
    }

}
