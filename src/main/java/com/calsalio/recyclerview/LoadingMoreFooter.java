/*
 * Builds, in code, a horizontal row holding a small spinner and a label, which XRecyclerView shows
 * after the last item. XRecyclerView drives it only through setState, which picks the label and
 * whether the spinner shows, and shows or hides the whole row. The row starts hidden, so nothing
 * shows until a load begins.
 */
package com.calsalio.recyclerview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Footer of an XRecyclerView shown while more rows load, or to say there are no more.
 */
class LoadingMoreFooter extends LinearLayout {

    static final int STATE_LOADING = 0;
    static final int STATE_COMPLETE = 1;
    static final int STATE_NOMORE = 2;

    private final ProgressBar progressBar;
    private final TextView textView;

    LoadingMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        // RecyclerView.LayoutParams are used because this view is itself a list row in the
        // wrapping adapter; full width lets the centred content sit in the middle of the row.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(12);
        setPadding(0, padding, 0, padding);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(dp(20), dp(20)));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setText(R.string.xrv_loading_more);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(10);
        addView(textView, textParams);
        setVisibility(GONE);
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result; for example, dp(12)
     * at density 1.5 gives 18, and dp(10) at density 1.75 gives 17.5, cut to 17.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Only the platform spinner exists here, whatever style is asked for.
     */
    void setProgressStyle(int style) {
        progressBar.setIndeterminate(true);
    }

    void setState(int state) {
        switch (state) {
            case STATE_LOADING:
                progressBar.setVisibility(View.VISIBLE);
                textView.setText(R.string.xrv_loading_more);
                setVisibility(View.VISIBLE);
                break;
            case STATE_NOMORE:
                progressBar.setVisibility(View.GONE);
                textView.setText(R.string.xrv_no_more);
                setVisibility(View.VISIBLE);
                break;
            // Complete and any unknown value hide the whole row, so a stray state never leaves an
            // old label on screen.
            case STATE_COMPLETE:
            default:
                setVisibility(View.GONE);
                break;
        }
    }
}
