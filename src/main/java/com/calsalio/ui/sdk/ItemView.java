/*
 * Compound row that inflates its layout into itself, then reads the ItemView attributes once in
 * the constructor to set both texts and the two visibility flags. The public setters change the
 * same views later, so code can override what the XML gave.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One settings row: a label on the left, then an optional text and an image (an arrow by default)
 * on the right. In XML: app:item_leftText, app:item_rightText, app:item_showRightText (default
 * false) and app:item_showRightImage (default true).
 */
public class ItemView extends LinearLayout {
    private TextView mLeftText;
    private TextView mRightText;
    private ImageView mRightImage;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal and centred vertically, so label, text and image line up on one row.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Inflated into this view, which becomes the parent of the three children.
        LayoutInflater.from(context).inflate(R.layout.common_item_view_layout, this, true);
        mLeftText = (TextView) findViewById(R.id.item_view_left_text);
        mRightText = (TextView) findViewById(R.id.item_view_right_text);
        mRightImage = (ImageView) findViewById(R.id.item_view_right_image);

        // With null attrs, as from the one-argument constructor, the defaults below apply and both
        // texts stay empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemView);
        mLeftText.setText(a.getString(R.styleable.ItemView_item_leftText));
        mRightText.setText(a.getString(R.styleable.ItemView_item_rightText));
        // Routed through the public setters, so XML and code follow the same visibility rule.
        setItem_showRightText(a.getBoolean(R.styleable.ItemView_item_showRightText, false));
        setItem_showRightImage(a.getBoolean(R.styleable.ItemView_item_showRightImage, true));
        // Recycled only after every read, since a recycled TypedArray must not be used again.
        a.recycle();
    }

    public void setItem_showRightText(boolean show) {
        // GONE rather than INVISIBLE, so a hidden text takes no room in the row.
        mRightText.setVisibility(show ? VISIBLE : GONE);
    }

    public void setItem_showRightImage(boolean show) {
        mRightImage.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightText(String text) {
        mRightText.setText(text);
    }

    public void setRightDrawable(Drawable drawable) {
        mRightImage.setImageDrawable(drawable);
    }
}
