/*
 * Shows a full-width prompt sheet pinned to the bottom of the window, with a message and two
 * buttons. Construction inflates a generic container layout, swaps the prompt view into it and
 * caches the message and button views, which the chained setters then use. Only the cancel button
 * closes the dialog by itself; the confirm listener is attached unchanged.
 */
package com.dev.bind.ui.activity.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dev.bind.ui.R;
import com.calsalio.ui.sdk.BaseDialog;

/**
 * <p>描述：Pop Dialog(仅一些提示文字，两个按钮)<br>
 */
public class PopDialog extends BaseDialog {
    private LinearLayout mContainer;
    private Context mContext;
    private View yes, no;
    private TextView msg;


    public PopDialog(Context context) {
        super(context, R.style.HetUi_Style_Dialog);
        this.mContext = context;
        initUI();
    }

    /**
     * Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes the window span the
     * screen width and grow only as tall as its content; the animation style is applied to the
     * same window.
     */
    private void initUI() {
        //竖向
        View dlgView = LayoutInflater.from(mContext).inflate(R.layout.common_vertical_dialog_layout, null);
        mContainer = (LinearLayout) dlgView.findViewById(R.id.common_dialog_content_container);
        setContentView(dlgView);
        setCanceledOnTouchOutside(true);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.HetUi_AnimBottom);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setViewContent(getDefaultView());
    }

    /*
     * 设置显示在预留区的视图
     * */

    private void setViewContent(View view) {
        // Clearing first keeps exactly one child in the container.
        mContainer.removeAllViews();
        mContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View getDefaultView() {
        View dlgView = LayoutInflater.from(mContext).inflate(R.layout.pop_dlg, null);
        initListView(dlgView);
        return dlgView;
    }

    private void initListView(View view) {
        msg = (TextView) view.findViewById(R.id.pop_dlg_msg);
        yes = view.findViewById(R.id.pop_yes);
        no = view.findViewById(R.id.pop_cancel);
    }

    /**
     * The listener is set directly, so the dialog stays open unless the listener itself dismisses
     * it.
     */
    public PopDialog setComfirClickListener(View.OnClickListener listener) {
        if (null != yes)
            yes.setOnClickListener(listener);
        return this;
    }

    /**
     * Wraps the listener so the dialog is dismissed before it runs; a later call replaces the
     * earlier wrapper on the same view.
     */
    public PopDialog setCancelClickListener(final View.OnClickListener listener) {
        if (null != no)
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick(v);
                }
            });
        return this;
    }

    public PopDialog setMsg(int resId) {
        if (null != msg)
            msg.setText(resId);
        return this;
    }

    public PopDialog setMsg(String txt) {
        if (null != msg)
            msg.setText(txt);
        return this;
    }

    @Override
    public void show() {
        // Skips super.show() while already visible, so repeated calls do not show the dialog a
        // second time.
        if (!this.isShowing())
            super.show();
    }

}
