/*
 * Draws the rows from two pieces of state: mCurrentItem and mScrollingOffset, the pixel shift of
 * all rows. Every movement goes through doScroll. A drag feeds it touch deltas, while flings,
 * settles and tap turns run a Scroller whose frames stepScroll forwards to it as deltas.
 * mJustifying tells stepScroll whether a finished animation was a settle, which ends there, or a
 * fling, which still has to settle. Item views are never added as children: they are kept in
 * mItemViews, measured, laid out and drawn straight onto the canvas.
 */
package com.calsalio.ui.sdk.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.calsalio.ui.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. It shows getVisibleItems rows of its adapter around the current item,
 * which sits in the middle between two lines. Dragging moves the rows and changes the current
 * item as each row crosses the middle; a fling keeps it turning, and when it stops it settles on
 * the nearest row. A tap on a row above or below the middle turns the wheel to that row. Every
 * change of the current item, by the user or by setCurrentItem, is reported to the changing
 * listeners.
 */
public class WheelView extends View {
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * Duration in milliseconds of settles and tap turns; flings run for as long as the Scroller
     * decides.
     */
    private static final int SCROLL_DURATION = 300;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;
    // With the gradient on, the rows farthest from the middle keep this much of their opacity.
    private static final float MIN_EDGE_ALPHA = 0.25f;

    private WheelViewAdapter mViewAdapter;
    /**
     * Index into the adapter. setCurrentItem clamps it, but setViewAdapter leaves it as it is.
     */
    private int mCurrentItem = 0;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mGradient;
    /**
     * Cached row height; 0 means not measured yet. It is reset whenever the adapter changes.
     */
    private int mItemHeight;
    /**
     * How far the rows are moved down from their resting place, in pixels. Stays within one row
     * height; crossing it moves the current item instead.
     */
    private int mScrollingOffset;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    /**
     * Reused by drawing slot: slot 0 is the topmost row actually drawn, so a slot may show a
     * different item on each frame.
     */
    private final List<View> mItemViews = new ArrayList<>();

    private final Scroller mScroller;
    /**
     * Every animation starts the Scroller at y = 0, and stepScroll passes on only the change since
     * the last frame.
     */
    private int mLastScrollerY;
    /**
     * True for settle and tap animations, false for flings, so the end of a fling triggers a
     * settle while the end of a settle does not.
     */
    private boolean mJustifying;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY;
    private float mLastTouchY;
    private boolean mIsDragging;

    private final Paint mLinePaint;

    /**
     * Posted with postOnAnimation, so it runs at most once per frame. Removing the callback is how
     * every animation is cancelled.
     */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            stepScroll();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(context);
        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(context.getResources().getColor(R.color.het_ui_wheel_line));
        // At least one pixel, otherwise one dp.
        mLinePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    /**
     * true fades the rows towards the top and bottom edges.
     */
    public void setGradient(boolean gradient) {
        this.mGradient = gradient;
        invalidate();
    }

    /**
     * Number of rows shown; the wheel's wrap_content height is this many rows.
     */
    public void setVisibleItems(int count) {
        // Counts below 1 become 1, so the height and the drawing loop always cover a row.
        this.mVisibleItems = Math.max(1, count);
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return mViewAdapter;
    }

    /**
     * Replaces the items. The current item index is kept as it is, even past the new last item,
     * so callers set it again when the count shrinks.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // The running animation and the offset belong to the old items, so both are dropped. The
        // cached views and row height are dropped too, because the new adapter may build different
        // views.
        stopScrolling();
        this.mViewAdapter = viewAdapter;
        mItemViews.clear();
        mItemHeight = 0;
        mScrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !mChangingListeners.contains(listener)) {
            mChangingListeners.add(listener);
        }
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves straight to index, limited to the adapter's items, and reports the change if the
     * current item differs.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // For example, a count of 3 with index 7 gives 2. With no items only negative indexes
        // change, becoming 0.
        if (count > 0 && index >= count) {
            index = count - 1;
        }
        if (index < 0) {
            index = 0;
        }
        // Cancels any fling or settle, so the wheel does not drift away from the index just set.
        stopScrolling();
        mScrollingOffset = 0;
        if (index != mCurrentItem) {
            changeCurrentItem(index);
        }
        invalidate();
    }

    private void changeCurrentItem(int index) {
        int old = mCurrentItem;
        mCurrentItem = index;
        // A copy, so a listener may add listeners while being told.
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
    }

    /**
     * Height of one row, taken from the adapter's first item; 40dp while there are no items.
     */
    private int getItemHeight() {
        if (mItemHeight > 0) {
            return mItemHeight;
        }
        if (getItemsCount() > 0) {
            // Only item 0 is measured, and every row is then drawn at this height. Rows of other
            // heights are squeezed or stretched to fit.
            View itemView = mViewAdapter.getItem(0, null, null);
            if (itemView != null) {
                int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                itemView.measure(unspecified, unspecified);
                mItemHeight = itemView.getMeasuredHeight();
            }
        }
        if (mItemHeight > 0) {
            return mItemHeight;
        }
        // The fallback is not cached, so the adapter is asked again on the next call.
        return (int) (DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
    }

    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = getItemHeight();
        // For example, a 40px row, 5 visible rows and no padding ask for 200px.
        int desiredHeight = itemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        int desiredWidth = getSuggestedMinimumWidth();
        int count = getItemsCount();
        // Width follows the items only when the parent does not fix it. Only the rows near the
        // current item at measure time are measured, so the width can change with it.
        if (count > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            // The widest of the rows around the current item.
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // With 5 visible rows this is 3, so items current-3 to current+3 are measured.
            int half = mVisibleItems / 2 + 1;
            int maxWidth = 0;
            for (int i = Math.max(0, mCurrentItem - half); i <= Math.min(count - 1, mCurrentItem + half); i++) {
                View itemView = mViewAdapter.getItem(i, null, null);
                itemView.measure(unspecified, unspecified);
                maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
            }
            desiredWidth = Math.max(desiredWidth, maxWidth + getPaddingLeft() + getPaddingRight());
        }
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerY = getCenterY();
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        int count = getItemsCount();
        if (count > 0 && width > 0) {
            canvas.save();
            canvas.clipRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom());
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
            // One row more on each side than fit, for the rows sliding in while scrolling.
            int half = mVisibleItems / 2 + 1;
            int viewIndex = 0;
            for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
                if (i < 0 || i >= count) {
                    continue;
                }
                // The slot's old view goes to the adapter for reuse. If the adapter returns a
                // different view, it replaces the cached one.
                View convertView = viewIndex < mItemViews.size() ? mItemViews.get(viewIndex) : null;
                View itemView = mViewAdapter.getItem(i, convertView, null);
                if (convertView == null) {
                    mItemViews.add(itemView);
                } else if (convertView != itemView) {
                    mItemViews.set(viewIndex, itemView);
                }
                viewIndex++;
                itemView.measure(widthSpec, heightSpec);
                itemView.layout(0, 0, width, itemHeight);

                // For example, centerY 100, row height 40, the row after the current one and an
                // offset of 10 give 100 - 20 + 40 + 10 = 130.
                float top = centerY - itemHeight / 2f + (i - mCurrentItem) * itemHeight + mScrollingOffset;
                int saveCount = canvas.save();
                canvas.translate(left, top);
                if (mGradient) {
                    // Distance from the middle in rows. With half 3, a row 2 away gets alpha 1 -
                    // 2/3 ≈ 0.33, and a row 3 away would get 0, which is raised to MIN_EDGE_ALPHA.
                    float distance = Math.abs(top + itemHeight / 2f - centerY) / itemHeight;
                    float alpha = Math.max(MIN_EDGE_ALPHA, 1f - distance / half);
                    // Both this layer and the translate above are undone by restoreToCount, so
                    // each row starts from the clipped canvas.
                    canvas.saveLayerAlpha(0, 0, width, itemHeight, (int) (alpha * 255));
                }
                itemView.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
            canvas.restore();
        }
        // The two lines around the current item.
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(left, lineTop, left + Math.max(width, 0), lineTop, mLinePaint);
        canvas.drawLine(left, lineBottom, left + Math.max(width, 0), lineBottom, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled or empty, the default View handling is used and nothing here moves.
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the gesture once the wheel has the
                    // down event.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Touching the wheel stops a running fling or settle where it is.
                stopScrolling();
                mDownY = event.getY();
                mLastTouchY = mDownY;
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!mIsDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mIsDragging = true;
                    // The reference point moves to where the slop was passed, so the slop distance
                    // is not applied as a jump.
                    mLastTouchY = y;
                }
                if (mIsDragging) {
                    // The delta is truncated to whole pixels. Only the applied part is added to
                    // mLastTouchY, so the fractions add up over later moves.
                    int delta = (int) (y - mLastTouchY);
                    if (delta != 0) {
                        doScroll(delta);
                        mLastTouchY += delta;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    // Pixels per second, capped at the system maximum fling speed.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > mMinFlingVelocity) {
                        fling(velocityY);
                    } else {
                        justify();
                    }
                } else {
                    // A tap: turn to the row under the finger.
                    int itemHeight = getItemHeight();
                    // Rounded rows from the middle to the tap. For example, centerY 100, row
                    // height 40, offset 0 and a tap at y = 180 give 80 / 40 = 2, so the target is
                    // current + 2, then clamped to the items.
                    int rows = Math.round((event.getY() - getCenterY() - mScrollingOffset) / itemHeight);
                    int target = Math.max(0, Math.min(getItemsCount() - 1, mCurrentItem + rows));
                    if (target != mCurrentItem) {
                        // A negative distance moves the rows up, towards later items. For a target
                        // two rows on with offset 0 that is -80; the offset is subtracted so the
                        // wheel lands exactly on the row.
                        startScrolling(-(target - mCurrentItem) * itemHeight - mScrollingOffset, true);
                    } else {
                        justify();
                    }
                    // Reports the tap to click listeners and accessibility.
                    performClick();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                justify();
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Moves the rows by delta pixels (positive is down, towards the earlier items) and changes the
     * current item for every row that crosses the middle.
     *
     * @return false when the first or last item stopped the movement
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            mScrollingOffset = 0;
            return false;
        }
        int itemHeight = getItemHeight();
        mScrollingOffset += delta;
        // Java division truncates towards zero. With row height 40, an offset of 50 gives shift 1
        // (previous item, offset 10), and -50 gives shift -1 (next item, offset -10).
        int shift = mScrollingOffset / itemHeight;
        int position = mCurrentItem - shift;
        // Past either end, the shift is cut down to what is left up to the first or last item.
        if (position < 0) {
            shift = mCurrentItem;
            position = 0;
        } else if (position >= count) {
            shift = mCurrentItem - (count - 1);
            position = count - 1;
        }
        int offset = mScrollingOffset - shift * itemHeight;
        boolean blocked = false;
        // Rows are never pulled down beyond the first item or up beyond the last. The offset
        // returns to 0 and the caller learns that movement stopped. Together with the clamping
        // above, this keeps mScrollingOffset strictly within one row height.
        if (position == 0 && offset > 0) {
            offset = 0;
            blocked = true;
        } else if (position == count - 1 && offset < 0) {
            offset = 0;
            blocked = true;
        }
        mScrollingOffset = offset;
        // The change is reported once per call, even if several rows crossed the middle in one
        // delta.
        if (position != mCurrentItem) {
            changeCurrentItem(position);
        }
        invalidate();
        return !blocked;
    }

    /**
     * Settles on the nearest row: past half a row the wheel goes on to the next one, otherwise
     * it goes back.
     */
    private void justify() {
        int itemHeight = getItemHeight();
        int offset = mScrollingOffset;
        if (offset == 0) {
            mJustifying = false;
            return;
        }
        int distance;
        if (offset > 0) {
            // For example, with row height 40 an offset of 25 is past half a row, so the wheel
            // moves 15 more and doScroll steps to the previous item. An offset of 15 moves back by
            // 15.
            distance = (offset > itemHeight / 2 && mCurrentItem > 0) ? itemHeight - offset : -offset;
        } else {
            // Mirror of the case above for rows moved up, towards the next item.
            distance = (-offset > itemHeight / 2 && mCurrentItem < getItemsCount() - 1) ? -(itemHeight + offset) : -offset;
        }
        startScrolling(distance, true);
    }

    private void startScrolling(int distance, boolean justifying) {
        // Ends any earlier animation and its pending frame, so only one chain of steps runs at a
        // time.
        mScroller.forceFinished(true);
        removeCallbacks(mScrollStep);
        mLastScrollerY = 0;
        mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        mJustifying = justifying;
        postOnAnimation(mScrollStep);
    }

    private void fling(int velocityY) {
        mScroller.forceFinished(true);
        removeCallbacks(mScrollStep);
        mLastScrollerY = 0;
        // The range is effectively unbounded. The first and last items stop a fling through
        // doScroll returning false, not through these bounds.
        mScroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        mJustifying = false;
        postOnAnimation(mScrollStep);
    }

    private void stopScrolling() {
        mScroller.forceFinished(true);
        removeCallbacks(mScrollStep);
        mJustifying = false;
    }

    /**
     * One animation frame of a fling or a settle.
     */
    private void stepScroll() {
        boolean running = mScroller.computeScrollOffset();
        if (running) {
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollerY;
            mLastScrollerY = y;
            // Frames with no movement skip doScroll, so listeners and redraws happen only on real
            // steps.
            if (delta != 0 && !doScroll(delta)) {
                // Stopped by the first or last item.
                mScroller.forceFinished(true);
            }
        }
        // Keeps posting one step per frame while the Scroller is still running.
        if (running && !mScroller.isFinished()) {
            postOnAnimation(mScrollStep);
            return;
        }
        if (mJustifying) {
            mJustifying = false;
            // Clears any pixel left over from rounding, so the wheel rests exactly on a row.
            if (mScrollingOffset != 0) {
                mScrollingOffset = 0;
                invalidate();
            }
        } else {
            // A fling ended: settle on a row.
            justify();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending frame, so no animation steps run after the view leaves the window.
        stopScrolling();
        if (mScrollingOffset != 0) {
            mScrollingOffset = 0;
        }
        super.onDetachedFromWindow();
    }
}
