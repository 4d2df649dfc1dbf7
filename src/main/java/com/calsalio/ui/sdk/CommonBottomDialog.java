/*
 * Hosts caller-supplied content in a bottom sheet: the constructor inflates a shell layout and
 * sizes the window, and setViewContent fills the shell's container.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Full-width dialog anchored to the bottom of the screen that slides in and out. The content is
 * handed in with {@link #setViewContent(View)}; a tap outside closes it.
 */
public class CommonBottomDialog extends BaseDialog {
    private LinearLayout mContainer;

    public CommonBottomDialog(Context context) {
        super(context, R.style.HetUi_Style_Dialog);
        // Inflated without a parent, so the root's layout size is ignored; the window size set
        // below decides it.
        View dlgView = LayoutInflater.from(context).inflate(R.layout.common_vertical_dialog_layout, null);
        mContainer = (LinearLayout) dlgView.findViewById(R.id.common_dialog_content_container);
        setContentView(dlgView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // getWindow can return null, so the window setup is guarded.
        if (window != null) {
            window.setWindowAnimations(R.style.HetUi_AnimBottom);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Replaces whatever the content area held with view, full width.
     */
    public void setViewContent(View view) {
        // Clearing first means repeated calls swap the content instead of stacking views.
        mContainer.removeAllViews();
        mContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
