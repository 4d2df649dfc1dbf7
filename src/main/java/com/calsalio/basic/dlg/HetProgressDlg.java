/*
 * Adapts HeTCustomNetWorkProgressDialog to NetworkLoadingListener. showLoading hands the dialog
 * back as an opaque token, and the caller passes that same token to hideLoading to close it.
 */
package com.calsalio.basic.dlg;

import android.app.Activity;

import com.calsalio.basic.data.http.okhttp.listener.NetworkLoadingListener;

/**
 * The loading dialog the HTTP layer shows while a request runs: a HeTCustomNetWorkProgressDialog
 * on the requesting activity.
 */
public class HetProgressDlg implements NetworkLoadingListener {

    /**
     * Shows a loading dialog with msg on activity and returns it for hideLoading(). Nothing is
     * shown on a missing or finishing activity, and null is returned.
     */
    @Override
    public Object showLoading(Activity activity, String msg) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        HeTCustomNetWorkProgressDialog dialog = new HeTCustomNetWorkProgressDialog(activity);
        dialog.showProgressDialog(msg);
        return dialog;
    }

    /**
     * Closes a dialog that showLoading() returned.
     */
    @Override
    public void hideLoading(Object dialog) {
        // Any other object, including the null returned when showLoading skipped a finishing
        // activity, is ignored, so callers can pass back whatever token they got without a null
        // check.
        if (dialog instanceof HeTCustomNetWorkProgressDialog) {
            HeTCustomNetWorkProgressDialog progressDialog = (HeTCustomNetWorkProgressDialog) dialog;
            progressDialog.hideProgressDialog();
            progressDialog.dismiss();
        }
    }
}
