/*
 * A reusable, non-cancelable progress dialog that stores its message first and applies it to the
 * view once the view exists. showProgressDialog can be called before the first show: applyMessage
 * does nothing until onCreate has found the text view, and onCreate then applies the stored
 * message.
 */
package com.calsalio.basic.dlg;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.calsalio.basic.R;

/**
 * Loading dialog shown while a request runs: a spinner and an optional message. One instance can be
 * shown and hidden repeatedly.
 */
public class HeTCustomNetWorkProgressDialog extends AppCompatDialog {
    private TextView messageView;
    private CharSequence message;

    public HeTCustomNetWorkProgressDialog(Context context) {
        super(context, R.style.HetBasicProgressDialog);
        // Neither the back key nor an outside touch closes it; only hideProgressDialog or dismiss
        // does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hetbasic_network_progress_dialog);
        messageView = findViewById(R.id.hetbasic_progress_msg);
        applyMessage();
    }

    /**
     * Shows the dialog with msg; an empty msg shows the spinner alone.
     */
    public void showProgressDialog(String msg) {
        message = msg;
        applyMessage();
        if (!isShowing()) {
            show();
        }
    }

    public void hideProgressDialog() {
        if (isShowing()) {
            // hide keeps the window instead of dismissing it, so the next show reuses the created
            // views without running onCreate again.
            hide();
        }
    }

    private void applyMessage() {
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
