/*
 * Custom RelativeLayout that inflates its own layout and offers setters for its three child views
 * and for the bar background. The left and right images keep their layout state until
 * setBackAndText or setRightImage shows them and attaches a listener. setBarImageButtonColor then
 * changes only the images, so listeners and visibility stay as they were.
 */
package com.calsalio.h5.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsalio.h5.base.sdk.R;

/**
 * Title bar of the H5 pages: a back button on the left, the title in the middle and a "more"
 * button on the right. Its look (colors, icons, right button) follows what the H5 page asks for
 * through the bridge.
 */
public class HetH5CustomTitle extends RelativeLayout {

    private final ImageView mLeftImage;
    private final TextView mTitleView;
    private final ImageView mRightImage;

    public HetH5CustomTitle(Context context) {
        this(context, null);
    }

    public HetH5CustomTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view (attach true), so this view's own findViewById
        // finds the children.
        LayoutInflater.from(context).inflate(R.layout.het_h5_custom_title, this, true);
        mLeftImage = (ImageView) findViewById(R.id.het_h5_title_left);
        mTitleView = (TextView) findViewById(R.id.het_h5_title_text);
        mRightImage = (ImageView) findViewById(R.id.het_h5_title_right);
        // The default background comes from resources; setBackgroundContentColor replaces it.
        setBackgroundColor(getResources().getColor(R.color.het_h5_title_bg));
    }

    /**
     * A null title shows as empty text.
     */
    public void setTitle(String title) {
        mTitleView.setText(title == null ? "" : title);
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
    }

    /**
     * Colors the whole bar, the status bar area above the title included.
     */
    public void setBackgroundContentColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * Shows the back image (resId) with listener as its action, and the text as title.
     */
    public void setBackAndText(String text, int resId, OnClickListener listener) {
        mLeftImage.setImageResource(resId);
        mLeftImage.setVisibility(VISIBLE);
        mLeftImage.setOnClickListener(listener);
        // The text goes through setTitle, so a null text shows as empty.
        setTitle(text);
    }

    /**
     * Shows the right image (resId) with listener as its action.
     */
    public void setRightImage(int resId, OnClickListener listener) {
        mRightImage.setImageResource(resId);
        mRightImage.setVisibility(VISIBLE);
        mRightImage.setOnClickListener(listener);
    }

    /**
     * Swaps the images of the two buttons, e.g. for black icons on a light bar.
     */
    public void setBarImageButtonColor(int leftResId, int rightResId) {
        mLeftImage.setImageResource(leftResId);
        mRightImage.setImageResource(rightResId);
    }

    /**
     * @param hide 1 hides the right button, any other value shows it
     */
    public void setHideRight(int hide) {
        // Example: 0 and 2 both show the button; only 1 hides it.
        mRightImage.setVisibility(hide == 1 ? View.GONE : View.VISIBLE);
    }
}
