/*
 * Status dialog whose icon and message are set independently after construction; the layout gives
 * the starting look, and setDialogStatus swaps the icon.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Small centred dialog reporting the outcome of a save or upload: a success or failure icon
 * over a message. The same dialog can be shown again with a new status and message; back or a
 * tap outside closes it.
 */
public class CommonSaveDialog extends BaseDialog {

    public enum DialogStatus {
        Success,
        Failure
    }

    private final ImageView mIconView;
    private final TextView mMessageView;

    public CommonSaveDialog(Context context) {
        // Uses the fade-in theme rather than HetUi_Style_Dialog used by the other dialogs here.
        super(context, R.style.HetUi_DialogFadeIn);
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_save_dialog_layout, null);
        mIconView = (ImageView) rootView.findViewById(R.id.common_save_dialog_icon);
        mMessageView = (TextView) rootView.findViewById(R.id.common_save_dialog_message);
        setContentView(rootView);
        // Back also closes it, since Dialog is cancelable by default and this class does not
        // change that.
        setCanceledOnTouchOutside(true);
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    /**
     * Null counts as success, the dialog's initial look.
     */
    public void setDialogStatus(DialogStatus dialogStatus) {
        // Only Failure selects the failure icon; Success and null both select the success icon.
        mIconView.setImageResource(dialogStatus == DialogStatus.Failure
                ? R.drawable.het_ui_ic_save_failure : R.drawable.het_ui_ic_save_success);
    }
}
