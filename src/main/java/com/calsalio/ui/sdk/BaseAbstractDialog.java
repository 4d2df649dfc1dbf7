/*
 * Base for two-button dialogs: subclasses wire their own buttons to performConfirm and
 * performCancel, which close the window and then forward to the one CommonDialogCallBack set on
 * the dialog. With no callback set, either action only closes the dialog.
 */
package com.calsalio.ui.sdk;

import android.content.Context;

/**
 * Dialog with a confirm and a cancel action reported through {@link CommonDialogCallBack}.
 * Either action closes the dialog first and then calls the callback, so a callback may show the
 * same dialog again.
 */
public abstract class BaseAbstractDialog extends BaseDialog {
    protected CommonDialogCallBack mCommonDialogCallBack;

    public BaseAbstractDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setCommonDialogCallBack(CommonDialogCallBack callBack) {
        this.mCommonDialogCallBack = callBack;
    }

    /**
     * Confirm action: dismiss, then hand the values (if any) to the callback.
     */
    protected void performConfirm(String... values) {
        // Called with no arguments, values is an empty array, not null.
        dismiss();
        if (mCommonDialogCallBack != null) {
            mCommonDialogCallBack.onConfirmClick(values);
        }
    }

    /**
     * Cancel action: dismiss, then tell the callback.
     */
    protected void performCancel() {
        dismiss();
        if (mCommonDialogCallBack != null) {
            mCommonDialogCallBack.onCancelClick();
        }
    }

    public interface CommonDialogCallBack {
        void onCancelClick();

        void onConfirmClick(String... strings);
    }
}
