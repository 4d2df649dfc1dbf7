/*
 * Shows and hides a loading indicator for an activity. It prefers a custom dialog registered with
 * the CommonCusLoadingManager singleton and otherwise falls back to a CommonProgressDialog created
 * on first use. hideLoading asks the manager again which path to take, so the registration should
 * not change between a show and its matching hide.
 */
package com.dev.bind.ui.view;

import android.app.Activity;
import android.text.TextUtils;

import com.calsalio.library.view.IShowLoading;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.manager.CommonCusLoadingManager;

public class ShowLoadingView implements IShowLoading {

    /**
     * Created on the first fallback show and reused afterwards, even if later calls pass a
     * different activity.
     */
    private CommonProgressDialog mCommonProgressDialog;
    /**
     * Whatever the custom loader returned, passed back to that loader's hideLoading.
     */
    private BaseDialog mCustomDialog;
    private Activity activity;

    @Override
    public void showLoading(Activity activity, String msg) {
        // Kept so hideLoading can skip dismissing once the activity is finishing.
        this.activity = activity;
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            mCustomDialog = (BaseDialog) CommonCusLoadingManager.getInstance()
                    .getCusLoadingDialog().showLoading(activity, msg);
        } else {
            if (mCommonProgressDialog == null) {
                mCommonProgressDialog = new CommonProgressDialog(activity);
            }
            // A null or empty message shows the dialog with its default text.
            if (TextUtils.isEmpty(msg)) {
                mCommonProgressDialog.show();
            } else {
                mCommonProgressDialog.show(msg);
            }
        }

    }

    @Override
    public void hideLoading() {
        if (CommonCusLoadingManager.getInstance().getCusLoadingDialog() != null) {
            CommonCusLoadingManager.getInstance().getCusLoadingDialog().hideLoading(mCustomDialog);
        } else {
            // activity is null only if showLoading was never called.
            if (mCommonProgressDialog != null && activity != null && !activity.isFinishing()) {
                mCommonProgressDialog.dismiss();
            }
        }
    }
}
