/*
 * Builds a modal dialog from a layout holding title, message, cancel and confirm views, sized to a
 * share of the screen width and not closed by touches outside. Each setter changes one view, and
 * most then call refreshViews, which works out visibility from the current state: the dialog type
 * for the title, the message text for the message, and the two buttons' visibility for the
 * divider. Button colors arrive as strings, and the page's RGBA form is reordered to Android's
 * ARGB before parsing. Clicks are routed by view identity to the base dialog's confirm or cancel
 * handling.
 */
package com.calsalio.h5.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.calsalio.h5.base.sdk.R;
import com.calsalio.log.Logc;
import com.calsalio.ui.sdk.BaseAbstractDialog;

/**
 * Alert dialog an H5 page opens with showAlertView: title, message, cancel and confirm buttons,
 * their texts and colors as the page gives them. The buttons close the dialog and report through
 * the CommonDialogCallBack.
 */
public class HetH5CommonDialog extends BaseAbstractDialog implements View.OnClickListener {

    /**
     * Only OnlyMes changes anything: refreshViews hides the title view for it.
     */
    public enum DialogType {
        // 标题和内容
        TitleWithMes,
        // 只有内容
        OnlyMes
    }

    private final TextView mTitleView;
    private final TextView mMessageView;
    private final TextView mCancelView;
    private final TextView mConfirmView;
    private final View mButtonDivider;

    /**
     * With this default the title stays shown until setDialogType says otherwise.
     */
    private DialogType mDialogType = DialogType.TitleWithMes;

    public HetH5CommonDialog(Context context) {
        super(context, R.style.HetUi_Style_Dialog);
        // The layout is inflated without a parent and then set as content; both button listeners
        // point at this dialog's onClick.
        View rootView = LayoutInflater.from(context).inflate(R.layout.het_h5_common_dialog, null);
        mTitleView = (TextView) rootView.findViewById(R.id.het_h5_dialog_title);
        mMessageView = (TextView) rootView.findViewById(R.id.het_h5_dialog_message);
        mCancelView = (TextView) rootView.findViewById(R.id.het_h5_dialog_cancel);
        mConfirmView = (TextView) rootView.findViewById(R.id.het_h5_dialog_confirm);
        mButtonDivider = rootView.findViewById(R.id.het_h5_dialog_btn_divider);
        mCancelView.setOnClickListener(this);
        mConfirmView.setOnClickListener(this);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);

        // 宽度为屏幕宽度的80%
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Example: on a 1080-pixel-wide screen the dialog is 864 pixels wide, and its height
            // follows the content.
            window.setLayout((int) (dm.widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Run once here so the empty message starts hidden and the divider matches the buttons as
        // the layout sets them.
        refreshViews();
    }

    public void setDialogType(DialogType dialogType) {
        // A null type falls back to TitleWithMes instead of being stored.
        mDialogType = dialogType == null ? DialogType.TitleWithMes : dialogType;
        refreshViews();
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        refreshViews();
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
        refreshViews();
    }

    /**
     * @param visibility View.VISIBLE, View.INVISIBLE or View.GONE
     */
    public void setCancleVisiable(int visibility) {
        mCancelView.setVisibility(visibility);
        // The view is refreshed because the divider depends on the cancel button's visibility.
        refreshViews();
    }

    public void setCancleText(String text) {
        // This changes the text only and no visibility, so no refresh is needed.
        mCancelView.setText(text);
    }

    /**
     * @param color "#RRGGBB", or "#RRGGBBAA" with the alpha last as H5 writes it
     */
    public void setCancleTextColor(String color) {
        applyColor(mCancelView, color);
    }

    public void setConfirmText(String text) {
        mConfirmView.setText(text);
    }

    /**
     * @param color "#RRGGBB", or "#RRGGBBAA" with the alpha last as H5 writes it
     */
    public void setConfirmTextColor(String color) {
        applyColor(mConfirmView, color);
    }

    /**
     * A color that can't be parsed leaves the text color as it was.
     */
    private void applyColor(TextView view, String color) {
        // A null or empty color changes nothing.
        if (TextUtils.isEmpty(color)) {
            return;
        }
        String value = color.trim();
        // Nine characters starting with '#' are read as RGBA, and the alpha is moved to the front:
        // #11223380 becomes #80112233. Any other form goes to Color.parseColor as given.
        if (value.length() == 9 && value.startsWith("#")) {
            value = "#" + value.substring(7) + value.substring(1, 7);
        }
        try {
            view.setTextColor(Color.parseColor(value));
        } catch (IllegalArgumentException e) {
            Logc.e("HetH5CommonDialog", "bad color " + color);
        }
    }

    /**
     * The title shows unless the type is OnlyMes, the message when it has text. The line between
     * the buttons shows only while both buttons do.
     */
    private void refreshViews() {
        mTitleView.setVisibility(mDialogType == DialogType.OnlyMes ? View.GONE : View.VISIBLE);
        // The text is checked again on every refresh, so setting an empty message later hides the
        // view again.
        mMessageView.setVisibility(TextUtils.isEmpty(mMessageView.getText()) ? View.GONE : View.VISIBLE);
        boolean bothButtons = mCancelView.getVisibility() == View.VISIBLE && mConfirmView.getVisibility() == View.VISIBLE;
        mButtonDivider.setVisibility(bothButtons ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The view is compared by identity with the two button views; any other view does nothing.
        if (v == mConfirmView) {
            performConfirm();
        } else if (v == mCancelView) {
            performCancel();
        }
    }
}
