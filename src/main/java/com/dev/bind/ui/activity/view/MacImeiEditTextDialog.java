/*
 * Shows a themed dialog with one text field and a confirm button; a caller builds it, registers a
 * confirm listener, and on each tap receives the field's current text just before the dialog
 * closes.
 */
package com.dev.bind.ui.activity.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dev.bind.ui.R;
import com.calsalio.ui.sdk.BaseDialog;
import com.calsalio.ui.sdk.CommonEditText;

/**
 * <p>描述：通用输入框弹出框<br>
 */
public class MacImeiEditTextDialog extends BaseDialog {
    private TextView confir;
    private CommonEditText editText;
    private View mRootView;

    public MacImeiEditTextDialog(Context context) {
        this(context, R.style.HetUi_Style_Dialog);
    }

    public MacImeiEditTextDialog(Context context, int theme) {
        super(context, R.style.HetUi_Style_Dialog);
        init(context);
    }

    /**
     * Inflates the layout and keeps the field and button views; it runs from the constructor, so
     * both views are looked up before any listener can be attached.
     */
    private void init(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.mac_imei_edit_dlg, null);
        editText = (CommonEditText) mRootView.findViewById(R.id.common_dialog_edit_text);
        confir = (TextView) mRootView.findViewById(R.id.tv_common_dialog_confirm);
        setContentView(mRootView);
    }


    /**
     * Returns this for chaining. The button closes the dialog on every tap, and when listener is
     * null no text is delivered at all.
     */
    public MacImeiEditTextDialog setOnClickListener(final OnConfirmClickListener listener) {
        if (confir != null) {
            confir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && editText != null) {
                        String text = editText.getText().toString();
                        listener.onConfirm(text);
                    }
                    dismiss();
                }
            });
        }
        return this;
    }

    public interface OnConfirmClickListener {
        void onConfirm(String text);
    }
}
