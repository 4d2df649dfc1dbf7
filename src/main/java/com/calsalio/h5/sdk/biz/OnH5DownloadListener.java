/*
 * Base class for reacting to H5 package download events. Each hook forwards to an IH5DownListener
 * when one came from the OnHFiveListener; otherwise it supplies its own UI on the main thread: a
 * loading dialog on onStart, its removal on onComplete and an update prompt on onNewVersion.
 * Progress is only forwarded and never shown by the built-in UI. setCurrentActivity must be called
 * before onNewVersion for the built-in prompt to appear.
 */
package com.calsalio.h5.sdk.biz;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.h5.base.sdk.R;
import com.calsalio.h5.sdk.bean.JsDeviceVersionBean;
import com.calsalio.library.hfive.IH5DownListener;
import com.calsalio.library.hfive.callback.OnH5UpdateHandle;
import com.calsalio.library.hfive.callback.OnHFiveListener;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public abstract class OnH5DownloadListener {
    protected IH5DownListener downListener;
    protected OnHFiveListener onHFiveDownListener;
    protected Context context;
    private CommonDialog commonDialog;
    private CommonProgressDialog commonLoadingDialog;
    protected Activity currentActivity;
    private BaseDialog mCustomDialog;

    /**
     * With only a context there is no downListener, so every hook uses the built-in dialogs.
     */
    public OnH5DownloadListener(Context context) {
        this.context = context;
    }

    public OnH5DownloadListener(OnHFiveListener onHFiveListener) {
        this.onHFiveDownListener = onHFiveListener;
        this.context = onHFiveListener.getContext();
        if (onHFiveListener != null) {
            downListener = onHFiveListener.getDownListener();
        }
    }

    public void setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The delegate receives the handle with currentActivity already attached. Without a delegate
     * and without a current activity, the new version is silently ignored.
     */
    protected void onNewVersion(final JsDeviceVersionBean jsDeviceVersionBean, final OnH5UpdateHandle handle) {

        if (downListener != null) {
            if (handle != null) {
                handle.setActivity(currentActivity);
            }
            downListener.onNewVersion(jsDeviceVersionBean, handle);
        } else {
            if (currentActivity == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showUpdateDialog(currentActivity, jsDeviceVersionBean, handle);
                }
            });

        }

    }

    protected void onStart() {

        if (downListener != null) {
            downListener.onStart();
        } else {
            if (context == null) {
                return;
            }
            Logc.i("=========>onStart");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //显示加载框
                    String tipMsg = context.getString(R.string.common_h5_loading_device_page);
                    // A registered custom loading dialog takes precedence. Its showLoading
                    // receives context cast to Activity, so context must be an Activity here. The
                    // returned dialog is kept so hideLoadingDialog can close the same one.
                    if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {

                        mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance().getCusLoadingDialog()
                                .showLoading((Activity) context, tipMsg);
                    } else {
                        // Only one built-in progress dialog exists at a time, so repeated onStart
                        // calls while it is alive do not open another.
                        if (commonLoadingDialog == null) {
                            commonLoadingDialog = new CommonProgressDialog(context);
                            commonLoadingDialog.setCancelable(true);
                            commonLoadingDialog.show(tipMsg);
                        }
                    }
                }
            });

        }
    }

    /**
     * Without a delegate, progress values are dropped.
     */
    protected void onProgress(float progress) {

        if (downListener != null) {
            downListener.onProgress(progress);
        }

    }

    protected void onComplete() {
        Logc.i("=========>onComplete " + downListener);
        if (downListener != null) {
            downListener.onComplete();
        } else {
            hideLoadingDialog();
        }
    }

    /**
     * Follows the same choice as onStart: the custom loader hides the dialog it returned;
     * otherwise the built-in dialog is dismissed and cleared so the next onStart can create a new
     * one.
     */
    private void hideLoadingDialog() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
                    CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
                } else {
                    Logc.i("=========>hideLoadingDialog");

                    if (commonLoadingDialog != null && commonLoadingDialog.isShowing()) {
                        commonLoadingDialog.dismiss();
                        commonLoadingDialog = null;
                    }

                }

            }
        });

    }

    private void showUpdateDialog(Context mContext, JsDeviceVersionBean jsDeviceVersionBean, final OnH5UpdateHandle handle) {
        commonDialog = new CommonDialog(mContext);
        commonDialog.setTitle(mContext.getString(R.string.common_h5_has_new_version_title));
        String message = "";
        // When a release note is present, it is added on its own line below the standard message.
        if (TextUtils.isEmpty(jsDeviceVersionBean.getReleaseNote())) {
            message = mContext.getString(R.string.common_h5_has_new_version_message);
        } else {
            message = mContext.getString(R.string.common_h5_has_new_version_message) + "\n" + jsDeviceVersionBean.getReleaseNote();
        }
        commonDialog.setMessage(message);
        commonDialog.setConfirmText(mContext.getString(R.string.common_h5_has_new_version_update));
        commonDialog.setCommonDialogCallBack(new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }
            }

            @Override
            public void onConfirmClick(String... string) {
                // Confirm starts the update through the handle before closing the dialog; cancel
                // only closes it and leaves the update unstarted.
                if (handle != null) {
                    handle.startUpdate();
                }
                if (commonDialog != null) {
                    commonDialog.dismiss();
                    commonDialog = null;
                }

            }
        });
        commonDialog.show();
    }
}
