/*
 * Defines what XRecyclerView needs from a pull-to-refresh header: it passes finger movement to
 * onMove, calls releaseAction when the finger lifts, and ends a refresh through refreshComplete.
 */
package com.calsalio.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The pull-to-refresh header of an XRecyclerView: a view shown above the first row whose visible
 * height follows the finger. A custom header extends this class and is set with
 * XRecyclerView.setRefreshHeader.
 */
public abstract class BaseRefreshHeader extends LinearLayout {

    /**
     * These values are ordered. XRecyclerView treats any state below STATE_REFRESHING as idle or
     * pulling, and only then blocks load-more and lets the header take drags, so any new state
     * must keep this order.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_RELEASE_TO_REFRESH = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_DONE = 3;

    public BaseRefreshHeader(Context context) {
        super(context);
    }

    public BaseRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The finger moved down (delta > 0) or up while the list is at its top.
     */
    public abstract void onMove(float delta);

    /**
     * The finger was lifted. Returns true when this starts a refresh.
     */
    public abstract boolean releaseAction();

    /**
     * The refresh ended: show it briefly, then hide the header.
     */
    public abstract void refreshComplete();

    public abstract void setState(int state);

    public abstract int getState();

    /**
     * Above 0 means the header is partly open, and XRecyclerView then keeps drags from scrolling
     * the list.
     */
    public abstract int getVisibleHeight();

    public abstract void setArrowImageView(int resId);

    public abstract void setProgressStyle(int style);
}
