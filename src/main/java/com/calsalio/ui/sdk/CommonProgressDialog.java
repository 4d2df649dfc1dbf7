/*
 * Modal spinner dialog: the constructor blocks back and outside taps, and both show overloads
 * funnel into show(String), which sets or hides the message and opens the window only once.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Loading dialog: a spinner with an optional message under it. It can't be cancelled unless the
 * caller calls setCancelable(true).
 */
public class CommonProgressDialog extends BaseDialog {
    private TextView mMessageView;

    public CommonProgressDialog(Context context) {
        super(context, R.style.HetUi_Style_Dialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_progress_dialog_layout, null);
        mMessageView = (TextView) rootView.findViewById(R.id.common_progress_message);
        setContentView(rootView);
        // Back is ignored as well as outside taps, so the caller must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the spinner without a message.
     */
    @Override
    public void show() {
        // Calls show(String), which in turn calls super.show(), so this override does not recurse.
        show(null);
    }

    /**
     * Shows the spinner with msg under it; a null or empty msg hides the message. Calling it again
     * while showing only changes the message.
     */
    public void show(String msg) {
        if (TextUtils.isEmpty(msg)) {
            // Text is cleared as well, so a later show(msg) never reveals an old message.
            mMessageView.setText("");
            mMessageView.setVisibility(View.GONE);
        } else {
            mMessageView.setText(msg);
            mMessageView.setVisibility(View.VISIBLE);
        }
        // Only the first call opens the window; later calls just update the message in place.
        if (!isShowing()) {
            super.show();
        }
    }
}
