/*
 * An EditText that toggles between plain and masked text when the user taps its right-hand
 * compound drawable. init takes the drawable already set on the right, or falls back to
 * dev_pass_open, pads its bounds and starts with the text shown. onTouchEvent checks whether a
 * finger lifted inside the right padding strip and, if so, calls changeIcon. changeIcon flips
 * hasHide, swaps in the matching drawable and transformation method, and puts the icon back
 * through setClearIconVisible. A static helper also builds a one-second horizontal shake
 * animation.
 */
package com.dev.bind.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dev.bind.ui.R;

public class HidePwdEditText extends EditText {
    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;
    private Context context;


    /**
     * Extra pixels added to the icon's intrinsic width and height when its bounds are set; a 48x48
     * icon gets bounds 0,0 to 58,58.
     */
    private final int base = 10;

    /**
     * changeIcon reads this to choose the next state and flips it on every call, so it must stay
     * in step with the transformation method currently set.
     */
    private boolean hasHide = false; //密码是否已隐藏，默认未隐藏

    /**
     * Only this constructor calls init; the other two chain into it.
     */
    public HidePwdEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }


    public HidePwdEditText(Context context) {
        this(context, null);
        this.context = context;

    }

    public HidePwdEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
        this.context = context;
    }

    /**
     * 晃动动画
     *
     * @param counts 1秒钟晃动多少下
     */
    public static Animation shakeAnimation(int counts) {
        // The offset runs from 0 to 10 px. CycleInterpolator(counts) repeats that swing counts
        // times within the 1000 ms duration, so shakeAnimation(5) gives five back-and-forth moves
        // in one second.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
/* 第一个参数from:X轴的初始位置
          第二个参数to:晃动一个周期后停止此动画的X轴位置
          第三个参数:Y轴的初始位置
          第四个参数:晃动一个周期后停止此动画的Y轴位置
 */
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    /**
     * Index 2 of getCompoundDrawables is the right drawable, since the array order is left, top,
     * right, bottom.
     */
    private void init() {
        // 获取 EditText 的 DrawableRight
        mClearDrawable = getCompoundDrawables()[2];
        //default:closeEye open
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.dev_pass_open);
        }
        // setCompoundDrawables uses the drawable's own bounds, so without this call the icon would
        // have zero size.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth() + base, mClearDrawable.getIntrinsicHeight() + base);
        setClearIconVisible(true);
        // The text starts visible, which matches hasHide being false.
        this.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * 改变状态 显示/隐藏 图标
     */
    private void changeIcon() {
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.dev_pass_open);
        }
        // After the first toggle, the icon is always one of the two library drawables, whatever
        // drawable the layout supplied.
        if (hasHide) { //若已经隐藏则不进行隐藏操作
            mClearDrawable = getResources().getDrawable(R.drawable.dev_pass_open);
            this.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            hasHide = false; //更改标志位
        } else {
            mClearDrawable = getResources().getDrawable(R.drawable.dev_pass_close);
            this.setTransformationMethod(PasswordTransformationMethod.getInstance());
            hasHide = true;
        }
        // Uses the same padded bounds as init, so the icon keeps its size when it changes state.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth() + base, mClearDrawable.getIntrinsicHeight() + base);
        setClearIconVisible(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift is handled, so each tap toggles exactly once.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // Hit test on x only, between the total right padding (icon plus padding) and the
                // plain right padding. With width 500, total right padding 80 and right padding
                // 10, x must be between 420 and 490.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // A tap on the icon toggles the text without the field taking focus. Any other
                    // tap makes the field focusable again, including in touch mode.
                    setFocusable(false);
                    changeIcon(); //改变状态
                } else {
                    setFocusable(true);
                    setFocusableInTouchMode(true);
                }
            }
        }
        // The event reaches EditText in both cases.
        return super.onTouchEvent(event);
    }


    /**
     * 弹出输入法键盘
     */
    private void showInputMethod() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }


    /**
     * 设置清除图标的显示与隐藏
     */
    protected void setClearIconVisible(boolean visible) {
        // false removes only the right drawable; the other three are kept.
        Drawable right = visible ? mClearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    //隐藏密码
    public void hide() {
        // This toggles rather than forcing the hidden state, so calling it while the text is
        // already masked shows the text again.
        changeIcon();
    }

    // 设置这个EditText具有抖动功能
    public void setShakeAnimation() {
        this.setAnimation(shakeAnimation(5));
    }
}
