/*
 * Prompt dialog built from an inflated layout whose four text views the constructor keeps. Every
 * setter that can change what shows ends by calling refreshViews, which derives title, message and
 * divider visibility from the dialog type, the message text and the two buttons' visibility, so
 * setters may be called in any order. Both buttons route through onClick to the base class's
 * performConfirm and performCancel. Builder records only the settings it was given and replays
 * them onto a fresh dialog.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * Centred prompt dialog: a title, a message, and cancel / confirm buttons. The dialog type decides
 * which of title and message show; TitleWithMes is the default.
 */
public class CommonDialog extends BaseAbstractDialog implements View.OnClickListener {

    public enum DialogType {
        // 标题和内容
        TitleWithMes,
        // 只有标题
        OnlyTitle,
        // 只有内容
        OnlyMes
    }

    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mCancelView;
    private TextView mConfirmView;
    private View mButtonDivider;

    /**
     * Kept non-null: setDialogType maps null back to this value.
     */
    private DialogType mDialogType = DialogType.TitleWithMes;

    public CommonDialog(Context context) {
        super(context, R.style.HetUi_Style_Dialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.common_dialog_layout, null);
        mTitleView = (TextView) rootView.findViewById(R.id.common_dialog_title);
        mMessageView = (TextView) rootView.findViewById(R.id.common_dialog_message);
        mCancelView = (TextView) rootView.findViewById(R.id.common_dialog_cancel);
        mConfirmView = (TextView) rootView.findViewById(R.id.common_dialog_confirm);
        mButtonDivider = rootView.findViewById(R.id.common_dialog_btn_divider);
        // The dialog is the listener for both buttons; onClick tells them apart by identity.
        mCancelView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);
        setContentView(rootView);

        // 宽度为屏幕宽度的80%
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: a 1080 px wide screen gives a window (int) (1080 * 0.8f) = 864 px wide; the
            // height follows the content.
            window.setLayout((int) (dm.widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Applies the visibility rules to the freshly inflated views before any setter runs.
        refreshViews();
    }

    public void setDialogType(DialogType dialogType) {
        mDialogType = dialogType == null ? DialogType.TitleWithMes : dialogType;
        refreshViews();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle so the text goes into the layout's own title view.
        mTitleView.setText(title);
        refreshViews();
    }

    public void setMessage(String message) {
        // An empty message hides its view on refresh.
        mMessageView.setText(message);
        refreshViews();
    }

    public void setMessageGravity(int gravity) {
        // No refresh needed here, nor after the two text setters below, since text and gravity of
        // these views do not change visibility.
        mMessageView.setGravity(gravity);
    }

    public void setConfirmText(String confirmText) {
        mConfirmView.setText(confirmText);
    }

    public void setCancleText(String cancleText) {
        mCancelView.setText(cancleText);
    }

    /**
     * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE
     */
    public void setCancleVisiable(int visibility) {
        // Only VISIBLE counts as shown, so INVISIBLE also hides the divider.
        mCancelView.setVisibility(visibility);
        refreshViews();
    }

    public void setConfirmVisiable(int visibility) {
        mConfirmView.setVisibility(visibility);
        refreshViews();
    }

    /**
     * Title shows unless the type is OnlyMes, the message unless it is OnlyTitle or empty. The
     * line between the buttons shows only while both buttons do.
     */
    private void refreshViews() {
        mTitleView.setVisibility(mDialogType == DialogType.OnlyMes ? View.GONE : View.VISIBLE);
        // Example: type TitleWithMes with message "" gives title shown, message gone; OnlyTitle
        // hides the message whatever its text.
        boolean showMessage = mDialogType != DialogType.OnlyTitle && !TextUtils.isEmpty(mMessageView.getText());
        mMessageView.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        boolean bothButtons = mCancelView.getVisibility() == View.VISIBLE && mConfirmView.getVisibility() == View.VISIBLE;
        mButtonDivider.setVisibility(bothButtons ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mConfirmView) {
            // No values are passed, so the callback receives an empty array.
            performConfirm();
        } else if (v == mCancelView) {
            performCancel();
        }
    }

    /**
     * Collects the settings and applies them to a new CommonDialog in {@link #create()}. Settings
     * left out keep the dialog's defaults.
     */
    public static class Builder {
        private final Context mContext;
        private DialogType mDialogType;
        /**
         * Boxed fields stay null until their setter runs, which is how create tells an unset value
         * from a real 0.
         */
        private Integer mMessageGravity;
        private String mTitle;
        private String mMessage;
        private String mCancleText;
        private String mConfirmText;
        private Integer mConfirmVisiable;
        private CommonDialogCallBack mCallBack;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setDialogType(DialogType dialogType) {
            this.mDialogType = dialogType;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.mMessageGravity = gravity;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        public Builder setCancleText(String cancleText) {
            this.mCancleText = cancleText;
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.mConfirmText = confirmText;
            return this;
        }

        public Builder setConfirmVisiable(int visibility) {
            this.mConfirmVisiable = visibility;
            return this;
        }

        public Builder setCommonDialogCallBack(CommonDialogCallBack callBack) {
            this.mCallBack = callBack;
            return this;
        }

        /**
         * Each dialog setter refreshes visibility itself, so the order of these calls does not
         * change the final result.
         */
        public CommonDialog create() {
            CommonDialog dialog = new CommonDialog(mContext);
            if (mDialogType != null) {
                dialog.setDialogType(mDialogType);
            }
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mMessageGravity != null) {
                dialog.setMessageGravity(mMessageGravity);
            }
            if (mCancleText != null) {
                dialog.setCancleText(mCancleText);
            }
            if (mConfirmText != null) {
                dialog.setConfirmText(mConfirmText);
            }
            if (mConfirmVisiable != null) {
                dialog.setConfirmVisiable(mConfirmVisiable);
            }
            // Set even when null, leaving the dialog without a callback.
            dialog.setCommonDialogCallBack(mCallBack);
            return dialog;
        }
    }
}
