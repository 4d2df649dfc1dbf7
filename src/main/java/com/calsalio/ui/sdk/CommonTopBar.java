/*
 * Compound view that inflates its layout into itself and keeps the five child views it later
 * shows, hides and wires. The left image and the right image or text are each revealed by their
 * own setup method, and the two right-hand actions hide each other, so at most one is visible.
 * setIsTint resizes a spacer above the bar to the status bar's height, looked up from the system
 * resources.
 */
package com.calsalio.ui.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar: a back image on the left, a centred title, and an optional image or text action on
 * the right. The left image and the right actions are hidden until set up.
 */
public class CommonTopBar extends LinearLayout {
    /**
     * Spacer above the bar content; its height is 0 or the status bar height.
     */
    private View mStatusBarSpace;
    private ImageView mLeftImage;
    private TextView mTitleView;
    private ImageView mRightImage;
    private TextView mRightText;

    public CommonTopBar(Context context) {
        this(context, null);
    }

    public CommonTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the status bar spacer sits above the bar row.
        setOrientation(VERTICAL);
        // Attached to this view, so the inflated children become direct content of the bar.
        LayoutInflater.from(context).inflate(R.layout.common_top_bar_layout, this, true);
        mStatusBarSpace = findViewById(R.id.common_top_bar_status_space);
        mLeftImage = (ImageView) findViewById(R.id.common_top_bar_left_image);
        mTitleView = (TextView) findViewById(R.id.common_top_bar_title);
        mRightImage = (ImageView) findViewById(R.id.common_top_bar_right_image);
        mRightText = (TextView) findViewById(R.id.common_top_bar_right_text);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    /**
     * Shows the back image; tapping it finishes the activity the bar sits in.
     */
    public void setUpNavigateMode() {
        setLeftClick(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's context may be a wrapper around the activity, so the chain is walked
                // rather than cast.
                Activity activity = findActivity(getContext());
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Shows the back image with listener as its action.
     */
    public void setLeftClick(OnClickListener listener) {
        mLeftImage.setVisibility(VISIBLE);
        mLeftImage.setOnClickListener(listener);
    }

    public void HideLeftImage() {
        mLeftImage.setVisibility(GONE);
    }

    /**
     * Shows resId as the right-hand action, in place of a right text.
     */
    public void setUpImgOption(int resId, OnClickListener listener) {
        // Hiding the text first means only one right-hand action is ever visible.
        mRightText.setVisibility(GONE);
        mRightImage.setImageResource(resId);
        mRightImage.setVisibility(VISIBLE);
        mRightImage.setOnClickListener(listener);
    }

    /**
     * Shows text as the right-hand action, in place of a right image.
     */
    public void setUpTextOption(String text, OnClickListener listener) {
        mRightImage.setVisibility(GONE);
        mRightText.setText(text);
        mRightText.setVisibility(VISIBLE);
        mRightText.setOnClickListener(listener);
    }

    /**
     * With a transparent status bar the bar draws under it: true puts a space of the status bar's
     * height above the bar, so the bar's background tints the status bar and its content stays
     * below it. false removes the space.
     */
    public void setIsTint(boolean isTint) {
        ViewGroup.LayoutParams params = mStatusBarSpace.getLayoutParams();
        // Example: with a 72 px status bar, true sets the spacer to 72 px and false back to 0.
        params.height = isTint ? getStatusBarHeight() : 0;
        mStatusBarSpace.setLayoutParams(params);
    }

    private int getStatusBarHeight() {
        // getIdentifier returns 0 when the system has no such dimension, and the height then falls
        // back to 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private static Activity findActivity(Context context) {
        // Unwraps wrappers one base context at a time until an Activity turns up.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Reached when the chain ends without an Activity, for example from an application
        // context; the back tap then does nothing.
        return null;
    }
}
