/*
 * Shows a success dialog that touches outside cannot close and that closes itself 2000 ms after
 * being shown. show() posts a delayed task on a Handler created at the first show, and dismiss()
 * cancels that task. As a result the custom dismiss listener fires only when the timer closes the
 * dialog, not after a manual dismiss.
 */
package com.dev.bind.ui.activity.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.dev.bind.ui.R;
import com.calsalio.ui.sdk.BaseDialog;

/**
 * <p>描述：通用成功对话框<br>
 */
public class SucessDialog extends BaseDialog {
    private View mRootView;
    private Handler mHandler;
    private Runnable mRunnable;
    private int dismissTime;
    private OnDismissListener onDismissListener;
    private final int DISTIME = 2000;

    public SucessDialog(Context context, int theme) {
        super(context, R.style.HetUi_Style_Dialog);
        init(context);
    }

    public SucessDialog(Context context) {
        this(context, R.style.HetUi_Style_Dialog);
    }

    private void init(Context context) {
        dismissTime = DISTIME;
        mRootView = LayoutInflater.from(context).inflate(R.layout.sucess_dlg_layout, null);
        setContentView(mRootView);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Handler and Runnable are created once and reused; each show posts the task again, and
     * removeCallbacks in dismiss clears every pending post of it.
     */
    @Override
    public void show() {
        super.show();
        if (mHandler == null) {
            mHandler = new Handler();
        }
        if (mRunnable == null) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // Guarded so the listener still runs even when the dialog is no longer showing
                    // at that moment.
                    if (isShowing()) {
                        dismiss();
                    }
                    if (onDismissListener != null) {
                        onDismissListener.onDismiss();
                    }
                }
            };
        }
        mHandler.postDelayed(mRunnable, dismissTime);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The handler only exists once the dialog has been shown
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    public SucessDialog setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
