/*
 * Lays out a full-width content child with menu children placed just outside its edge, then
 * reveals the menus by scrolling the whole layout sideways. Scroll X 0 is closed, and
 * getOpenScrollX (plus or minus the total menu width) is open. A drag sets the scroll directly,
 * clamped between those two; a release animates to one of them through the OverScroller and
 * computeScroll. onInterceptTouchEvent claims horizontal drags and taps on the shown content, and
 * onTouchEvent then drives the scroll.
 */
package com.calsalio.recyclerview.swipemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * Row root with a hidden menu: the first child is the row's content and fills the row; the other
 * children (e.g. a delete button) are the menu, laid out beside it off the row's edge and shown by
 * swiping the row. The side depends on the swipe direction set by SwipeMenuRecyclerView.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Milliseconds for every animated open or close.
     */
    private static final int ANIMATION_DURATION = 250;

    private int swipeDirection = SwipeMenuRecyclerView.DIRECTION_LEFT;
    private final OverScroller scroller;
    private final int touchSlop;
    /**
     * Four times the system minimum, so only a clear flick decides by speed instead of by
     * position.
     */
    private final int minFlingVelocity;
    private VelocityTracker velocityTracker;
    /**
     * downX and downY mark where the finger went down, for the slop and direction test; lastX is
     * the previous event's x, so each move scrolls by the step since the last event.
     */
    private float downX;
    private float downY;
    private float lastX;
    /**
     * True once the current gesture is a horizontal drag of this row; cleared on each down in
     * onInterceptTouchEvent and at the end of a gesture.
     */
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    void setSwipeDirection(int direction) {
        // Scroll returns to 0 because the open offset changes sign with the direction;
        // requestLayout moves the menus to the other side.
        if (swipeDirection != direction) {
            swipeDirection = direction;
            scrollTo(0, 0);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int count = getChildCount();
        if (count > 0) {
            View content = getChildAt(0);
            // Content always takes the full width given, and its measured height becomes the row
            // height; with no children the row is 0 high.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams lp = menu.getLayoutParams();
            // Only a positive layout width is used exactly; MATCH_PARENT and WRAP_CONTENT, being
            // negative constants, measure at most the row width. Every menu is exactly the
            // content's height.
            int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            menu.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        getChildAt(0).layout(0, 0, width, height);
        // Example, width 1080 with menus of 200 and 150: swiping left they sit at 1080–1280 and
        // 1280–1430; swiping right at -200–0 and -350–-200. Either way the first menu child is
        // next to the content.
        int left = swipeDirection == SwipeMenuRecyclerView.DIRECTION_LEFT ? width : 0;
        for (int i = 1; i < count; i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            int menuWidth = menu.getMeasuredWidth();
            if (swipeDirection == SwipeMenuRecyclerView.DIRECTION_LEFT) {
                menu.layout(left, 0, left + menuWidth, height);
                left += menuWidth;
            } else {
                left -= menuWidth;
                menu.layout(left, 0, left + menuWidth, height);
            }
        }
    }

    private int getMenuWidth() {
        // Sum of visible menu widths, 350 in the example above; 0 makes onInterceptTouchEvent
        // refuse to start a drag.
        int total = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() != GONE) {
                total += menu.getMeasuredWidth();
            }
        }
        return total;
    }

    /**
     * Scroll offsets of the closed and open positions.
     */
    private int getOpenScrollX() {
        // Positive when swiping left, because scrolling right reveals views past the right edge;
        // negative when swiping right.
        return swipeDirection == SwipeMenuRecyclerView.DIRECTION_LEFT ? getMenuWidth() : -getMenuWidth();
    }

    public boolean isMenuOpen() {
        // Any offset counts, so a row mid-drag or mid-animation is also reported open.
        return getScrollX() != 0;
    }

    public void smoothOpenMenu() {
        smoothScrollTo(getOpenScrollX());
    }

    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    private void smoothScrollTo(int x) {
        // Stopping a running animation first makes the new one start from the current offset.
        scroller.abortAnimation();
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, ANIMATION_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Applies one animation step per frame and asks for another frame until the scroller
        // finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    private int clamp(int scrollX) {
        int open = getOpenScrollX();
        // Keeps the offset between closed and open: [0, open] when swiping left, [open, 0] when
        // swiping right. Example with open -350: -500 becomes -350 and 20 becomes 0.
        return open >= 0 ? Math.max(0, Math.min(open, scrollX)) : Math.min(0, Math.max(open, scrollX));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // A touch stops a running open or close where it is.
                scroller.abortAnimation();
                // A tap on the shown content closes the menu instead of clicking the row.
                if (isMenuOpen() && isOnContent(ev.getX())) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Takes over only a move past the touch slop that is wider than it is tall, and
                // only when a menu exists; vertical moves stay with the list.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && getMenuWidth() > 0) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Later events go to onTouchEvent. lastX is still the down point, so the first
                    // move there scrolls by the whole distance moved so far.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private boolean isOnContent(float x) {
        // Converts the touch to content coordinates, where the content spans 0 to width. Example,
        // width 1080 opened left by 350: a touch at 500 maps to 850, on the content; one at 900
        // maps to 1250, on the menu, which then gets the touch.
        float contentX = x + getScrollX();
        return contentX >= 0 && contentX <= getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            // One tracker per gesture, obtained on the first event and recycled at up or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Reached when no child took the down, such as after the tap-to-close
                // interception; claiming it keeps the gesture here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // A finger moving left gives a positive step and a larger offset. Example:
                    // offset 100, lastX 500, x 460 gives 140 before clamping.
                    scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int open = getOpenScrollX();
                    boolean openIt;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // Fling towards the menu side opens it.
                        openIt = open > 0 ? velocity < 0 : velocity > 0;
                    } else {
                        // Otherwise the nearer end wins: with open 350, offset 180 opens and 175
                        // closes.
                        openIt = Math.abs(getScrollX()) > Math.abs(open) / 2;
                    }
                    if (openIt) {
                        smoothOpenMenu();
                    } else {
                        smoothCloseMenu();
                    }
                } else if (isMenuOpen()) {
                    // A tap that did not drag, such as the intercepted tap on the shown content,
                    // closes an open menu.
                    smoothCloseMenu();
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}
