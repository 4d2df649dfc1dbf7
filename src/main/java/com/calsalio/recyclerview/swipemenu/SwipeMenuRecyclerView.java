/*
 * Keeps every SwipeMenuLayout row on the list's swipe direction and at most one row open. The
 * direction goes to attached rows when it changes, and to each row as it attaches. Rows that
 * detach are snapped shut. On each down, any open row other than the touched one animates closed
 * before the list's normal interception runs.
 */
package com.calsalio.recyclerview.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calsalio.recyclerview.XRecyclerView;

/**
 * XRecyclerView whose rows can be swiped sideways to show a menu (e.g. a delete button). A row
 * whose root is a SwipeMenuLayout swipes; only one row's menu is open at a time.
 */
public class SwipeMenuRecyclerView extends XRecyclerView {

    /**
     * Swiping to the left shows the menu on the row's right.
     */
    public static final int DIRECTION_LEFT = 1;
    /**
     * Swiping to the right shows the menu on the row's left.
     */
    public static final int DIRECTION_RIGHT = -1;

    private int swipeDirection = DIRECTION_LEFT;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeDirection(int direction) {
        // Any value other than DIRECTION_RIGHT, e.g. 0, becomes DIRECTION_LEFT.
        swipeDirection = direction == DIRECTION_RIGHT ? DIRECTION_RIGHT : DIRECTION_LEFT;
        // Only rows attached now are updated here; rows attached later get the value in
        // onChildAttachedToWindow.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout) {
                ((SwipeMenuLayout) child).setSwipeDirection(swipeDirection);
            }
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        if (child instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) child).setSwipeDirection(swipeDirection);
        }
    }

    @Override
    public void onChildDetachedFromWindow(View child) {
        super.onChildDetachedFromWindow(child);
        // A recycled row comes back closed.
        if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isMenuOpen()) {
            child.scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // null when the down lands between rows, and then every open row closes.
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != touched && child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isMenuOpen()) {
                    ((SwipeMenuLayout) child).smoothCloseMenu();
                }
            }
        }
        // Closing the others does not consume the down; the list's usual interception still
        // decides.
        return super.onInterceptTouchEvent(e);
    }
}
