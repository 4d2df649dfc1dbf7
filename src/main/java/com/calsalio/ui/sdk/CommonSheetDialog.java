/*
 * Builds its rows into a sheet layout placed in the bottom dialog's container. setButtons rebuilds
 * the option rows and records their count, which is also the index the cancel row reports, so rows
 * and cancel index stay in step. Row clicks and the cancel row call dismiss before the listener,
 * while back or an outside tap goes through Dialog's cancel path and reaches the listener's
 * onCancelClick instead.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Action sheet at the bottom of the screen: one row per option given to {@link #setButtons},
 * separated by thin lines, and a cancel row below them. Any row closes the sheet. Option i is
 * reported as onItemClick(i) and the cancel row as onItemClick(number of options); closing the
 * sheet with back or a tap outside reports onCancelClick().
 */
public class CommonSheetDialog extends CommonBottomDialog {

    public interface OnSheetItemClick {
        void onItemClick(int index);

        void onCancelClick();
    }

    private final Context mContext;
    private final LinearLayout mButtonsLayout;
    private final TextView mCancelView;
    /**
     * Stays 0 until setButtons runs, so the cancel row then reports index 0.
     */
    private int mButtonCount = 0;
    private OnSheetItemClick mOnSheetItemClick;

    public CommonSheetDialog(Context context) {
        super(context);
        mContext = context;
        View sheetView = LayoutInflater.from(context).inflate(R.layout.common_sheet_dialog_layout, null);
        mButtonsLayout = (LinearLayout) sheetView.findViewById(R.id.common_sheet_buttons);
        mCancelView = (TextView) sheetView.findViewById(R.id.common_sheet_cancel);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the OnCancelListener, so this tap reports onItemClick
                // only, never onCancelClick.
                dismiss();
                if (mOnSheetItemClick != null) {
                    mOnSheetItemClick.onItemClick(mButtonCount);
                }
            }
        });
        setViewContent(sheetView);
        // Fires when the dialog is cancelled by back or an outside tap, not on the dismiss calls
        // in the row listeners.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOnSheetItemClick != null) {
                    mOnSheetItemClick.onCancelClick();
                }
            }
        });
    }

    /**
     * Text of the cancel row; the default is the SDK's "cancel" string.
     */
    public void setCancel(String cancel) {
        mCancelView.setText(cancel);
    }

    /**
     * Replaces the option rows, top to bottom in the order given; their index is their position.
     */
    public void setButtons(String... buttons) {
        mButtonsLayout.removeAllViews();
        // Example: setButtons("Photo", "Album") gives rows 0 and 1, one line between them, and the
        // cancel row reports 2; null gives no rows and cancel index 0.
        mButtonCount = buttons == null ? 0 : buttons.length;
        int rowHeight = mContext.getResources().getDimensionPixelSize(R.dimen.het_ui_item_view_height);
        for (int i = 0; i < mButtonCount; i++) {
            // Lines go only between rows: n rows get n - 1 lines, each 1 px tall.
            if (i > 0) {
                View line = new View(mContext);
                line.setBackgroundColor(mContext.getResources().getColor(R.color.het_ui_divider));
                mButtonsLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView row = new TextView(mContext);
            row.setText(buttons[i]);
            row.setGravity(Gravity.CENTER);
            row.setTextColor(mContext.getResources().getColor(R.color.het_ui_text_main));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // A final per-row copy, because the listener outlives the loop and must keep its own
            // index.
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mOnSheetItemClick != null) {
                        mOnSheetItemClick.onItemClick(index);
                    }
                }
            });
            mButtonsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    public void setOnSheeItemClick(OnSheetItemClick onSheetItemClick) {
        mOnSheetItemClick = onSheetItemClick;
    }
}
