/*
 * An edit text with a tap-to-clear icon in its end (right) drawable slot. init picks the icon once
 * and sizes it. After that, updateClearIcon shows or hides it whenever focus, text or the show
 * flag changes, and it shows only when all three allow it: flag on, focused and text not empty.
 * onTouchEvent clears the text when a finger lifts over the visible icon.
 */
package com.meltezo.common.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.meltezo.common.R;

/**
 * 带清除按钮的输入框。setmShowClearIcon(true) 后，输入框有焦点且有内容时右侧显示清除图标，
 * 点击图标清空内容。
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable mClearDrawable;
    private boolean mShowClearIcon = false;
    private boolean focused = false;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A drawable given in the layout (drawableRight/End) wins over the default one.
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Index 2 is the end slot in the relative array and the right slot in the absolute one.
        // The relative slot is checked first, and the absolute one is the fallback for layouts
        // that use drawableRight.
        mClearDrawable = drawables[2] != null ? drawables[2] : getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(getContext(), R.drawable.clink_edit_clear);
        }
        if (mClearDrawable != null) {
            // setCompoundDrawables draws with the bounds the drawable already has, so bounds must
            // be set here. A drawable with no intrinsic size gets a square of 1.2 times the text
            // size: for 40 px text, that is 48 by 48.
            int size = (int) (getTextSize() * 1.2f);
            int w = mClearDrawable.getIntrinsicWidth() > 0 ? mClearDrawable.getIntrinsicWidth() : size;
            int h = mClearDrawable.getIntrinsicHeight() > 0 ? mClearDrawable.getIntrinsicHeight() : size;
            mClearDrawable.setBounds(0, 0, w, h);
        }
        // A later call to setOnFocusChangeListener replaces this listener, and the icon then stops
        // following focus.
        setOnFocusChangeListener((v, focus) -> {
            focused = focus;
            updateClearIcon();
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The first call hides the icon, since the flag is off and the view has no focus yet. This
        // also clears a right drawable set in the layout until the icon should appear.
        updateClearIcon();
    }

    /**
     * 是否显示清除图标
     */
    public void setmShowClearIcon(boolean showClearIcon) {
        this.mShowClearIcon = showClearIcon;
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean visible = mShowClearIcon && focused && getText() != null && getText().length() > 0;
        setClearIconVisible(visible);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are put back as they
        // were.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts, and only while the icon is in the slot, so taps while it is
        // hidden reach normal editing.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon sits between the right padding and the right edge.
            float x = event.getX();
            // totalPaddingRight includes the icon, its drawable padding and the right padding. For
            // a view 300 wide with right padding 10 and a 24 px icon with no drawable padding, a
            // lift at x between 266 and 290 hits the icon.
            boolean touchIcon = x > getWidth() - getTotalPaddingRight() && x < getWidth() - getPaddingRight();
            if (touchIcon) {
                // Clearing the text fires onTextChanged, which hides the icon again. Returning
                // true keeps the event from reaching the editor.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
