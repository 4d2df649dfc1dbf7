/*
 * Pull-to-refresh header built entirely in code, whose visible part is the inner container's
 * layout height. A list calls onMove with each drag distance: the container grows, and crossing
 * its natural height (measured once in the constructor) switches to release-to-refresh. On lift,
 * releaseAction either starts refreshing and rests the header at that height, or scrolls it shut.
 * refreshComplete shows the done state, closes the header after 200 ms and returns to normal 500
 * ms later. Every height change outside dragging goes through one ValueAnimator, which is
 * cancelled before the next one starts.
 */
package com.calsalio.recyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Default refresh header: an arrow that turns when letting go would refresh, a spinner while
 * refreshing, the state text and the time of the last refresh.
 */
public class ArrowRefreshHeader extends BaseRefreshHeader {

    private static final int ROTATE_ANIM_DURATION = 180;

    private final LinearLayout mContainer;
    private final ImageView mArrowImageView;
    private final ProgressBar mProgressBar;
    private final TextView mStatusTextView;
    private final TextView mTimeTextView;
    private final RotateAnimation mRotateUpAnim;
    private final RotateAnimation mRotateDownAnim;
    /**
     * Holds the last state passed to setState. setState reads it as the previous state before
     * overwriting it.
     */
    private int mState = STATE_NORMAL;
    /**
     * Natural height of the container including its padding. It is both the pull threshold and the
     * resting height while refreshing.
     */
    private int mMeasuredHeight;
    /**
     * Zero until the first refreshComplete, so the time line stays hidden until then.
     */
    private long lastRefreshTime;
    private ValueAnimator animator;

    public ArrowRefreshHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int padding = dp(12);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER);
        mContainer.setPadding(0, padding, 0, padding);

        LinearLayout indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        mArrowImageView = new ImageView(context);
        // Arrow and spinner share one 24dp slot, and setState shows only one of them at a time.
        indicator.addView(mArrowImageView, new LayoutParams(dp(24), dp(24)));
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.GONE);
        indicator.addView(mProgressBar, new LayoutParams(dp(24), dp(24)));
        mContainer.addView(indicator, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(dp(10), 0, 0, 0);
        mStatusTextView = new TextView(context);
        mStatusTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mStatusTextView.setText(R.string.xrv_header_hint_normal);
        texts.addView(mStatusTextView);
        mTimeTextView = new TextView(context);
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTimeTextView.setVisibility(View.GONE);
        texts.addView(mTimeTextView);
        mContainer.addView(texts, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A starting height of 0 keeps the header hidden until a pull.
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Bottom gravity keeps the content at the lower edge while the container grows.
        setGravity(Gravity.BOTTOM);

        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        // fillAfter keeps the arrow at its end angle after the 180 ms turn, so each of the up and
        // down animations starts where the other left off.
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);

        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The container is measured with no limits so it reports the height of its content, even
        // though its layout height is 0.
        mContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mMeasuredHeight = mContainer.getMeasuredHeight();
    }

    private int dp(int value) {
        // Converts density-independent pixels and truncates the result; for example, 12dp at
        // density 2.75 gives 33.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    public void setArrowImageView(int resId) {
        mArrowImageView.setImageResource(resId);
    }

    /**
     * Only the platform spinner exists here, whatever style is asked for.
     */
    @Override
    public void setProgressStyle(int style) {
        mProgressBar.setIndeterminate(true);
    }

    @Override
    public void setState(int state) {
        // Returns early when the state is unchanged, so animations are not restarted on every
        // move.
        if (state == mState) {
            return;
        }
        if (state == STATE_REFRESHING) {
            mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            // Starting a refresh also animates the header to its natural height.
            smoothScrollTo(mMeasuredHeight);
        } else if (state == STATE_DONE) {
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        } else {
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }
        switch (state) {
            case STATE_NORMAL:
                // The arrow turns back down only when leaving release-to-refresh.
                if (mState == STATE_RELEASE_TO_REFRESH) {
                    mArrowImageView.startAnimation(mRotateDownAnim);
                }
                if (mState == STATE_REFRESHING) {
                    mArrowImageView.clearAnimation();
                }
                mStatusTextView.setText(R.string.xrv_header_hint_normal);
                break;
            case STATE_RELEASE_TO_REFRESH:
                if (mState != STATE_RELEASE_TO_REFRESH) {
                    mArrowImageView.clearAnimation();
                    mArrowImageView.startAnimation(mRotateUpAnim);
                    mStatusTextView.setText(R.string.xrv_header_hint_release);
                }
                break;
            case STATE_REFRESHING:
                mStatusTextView.setText(R.string.xrv_refreshing);
                break;
            case STATE_DONE:
                mStatusTextView.setText(R.string.xrv_refresh_done);
                break;
            default:
                break;
        }
        // Assigned last because the switch above needs the old value.
        mState = state;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public void refreshComplete() {
        lastRefreshTime = System.currentTimeMillis();
        setState(STATE_DONE);
        // Timeline: the done text shows for 200 ms, then the header scrolls shut over 300 ms.
        // reset's 500 ms delay sets the normal state after the header has closed.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 200);
    }

    private void reset() {
        smoothScrollTo(0);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(STATE_NORMAL);
            }
        }, 500);
    }

    private void setVisibleHeight(int height) {
        // Negative heights from upward drags are clamped to 0.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    @Override
    public int getVisibleHeight() {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        return lp.height;
    }

    @Override
    public void onMove(float delta) {
        // Upward drags are ignored while the header is hidden. Once it is visible, drags in both
        // directions change its height by delta.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            // Only states numbered at or below STATE_RELEASE_TO_REFRESH pass this check. While
            // refreshing or done, dragging changes the height without changing the state.
            if (mState <= STATE_RELEASE_TO_REFRESH) {
                if (lastRefreshTime > 0) {
                    mTimeTextView.setVisibility(View.VISIBLE);
                    mTimeTextView.setText(getContext().getString(R.string.xrv_last_refresh_time,
                            new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(lastRefreshTime))));
                }
                // Example: with natural height 60 and visible 50, a delta of 15 gives 65, so the
                // state becomes release-to-refresh. Dragging back to 55 returns it to normal.
                if (getVisibleHeight() > mMeasuredHeight) {
                    setState(STATE_RELEASE_TO_REFRESH);
                } else {
                    setState(STATE_NORMAL);
                }
            }
        }
    }

    @Override
    public boolean releaseAction() {
        boolean isOnRefresh = false;
        int height = getVisibleHeight();
        // A release while the header is shut does nothing and starts no animation.
        if (height == 0) {
            return false;
        }
        // Returns true only for the release that starts a refresh. Releasing during a refresh just
        // brings the header back to its natural height.
        if (getVisibleHeight() > mMeasuredHeight && mState < STATE_REFRESHING) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        // While refreshing the header rests at its own height; otherwise it goes away.
        int destHeight = mState == STATE_REFRESHING ? mMeasuredHeight : 0;
        smoothScrollTo(destHeight);
        return isOnRefresh;
    }

    private void smoothScrollTo(int destHeight) {
        if (animator != null) {
            // Cancelling stops the earlier animator's updates, so two animations never set the
            // height in turn.
            animator.cancel();
        }
        // Starts from the current height, so an interrupted animation continues from wherever it
        // stopped.
        animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
