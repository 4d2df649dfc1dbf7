/*
 * An EditText that draws a thin underline along its bottom edge and shows a clear icon at its
 * right end only while it has focus and holds text. Releasing a touch inside the right padding
 * area empties the text. Focus changes and text changes both pass through setClearIconVisible,
 * which swaps only the right compound drawable, and the showClearIcon flag can suppress the icon
 * on text changes.
 */
package com.calsalio.yl.login.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.calsalio.yl.base.utils.dp
import com.calsalio.yl.login.R

class CustomEditText(context: Context, attrs: AttributeSet?) :
    AppCompatEditText(context, attrs), View.OnFocusChangeListener, TextWatcher {
    private val linePaint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#327EFF")
            style = Paint.Style.STROKE
        }
    }

    /**
     * Uses a right drawable given in the layout if one exists, otherwise the default resource; it
     * must be declared before init, which reads it.
     */
    private var clearDrawable: Drawable = compoundDrawables[2]
        ?: ContextCompat.getDrawable(context, R.drawable.ic_edit_text_clear)!!
    private var hasFocus = false

    /**
     * setCompoundDrawables draws with the bounds already set, so the 40×40 pixel bounds must be
     * set here before the icon is first shown.
     */
    init {
        // 生成清空按钮图片，并给其设置大小
        clearDrawable.setBounds(0, 0, 40, 40)
        // 初始设置右侧绘制区域无法显示
        setClearIconVisible(false)
        // 设置焦点改变的监听器
        onFocusChangeListener = this
        addTextChangedListener(this)

    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // 抬起位置落在右侧清空图标区域时清空文本
                if (compoundDrawables[2] != null) {
                    // totalPaddingRight covers the padding plus the icon, so with width 300 and
                    // totalPaddingRight 60, a release at x > 240 clears the text.
                    val touchable = event.x > width - totalPaddingRight
                    if (touchable) {
                        // Clearing fires onTextChanged, which hides the icon again.
                        this.setText("")
                    }
                }
            }

            else -> {}
        }
        // Always delegates so cursor placement and focus handling still run after a clear.
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //获取控件的高度,然后在onDraw方法中通过canvas来绘制下划线,其中0,高度,然后这段距离的意思,第一个位置0对应的是x坐标,第二个位置对应的是y坐标
        canvas.drawLine(
            0F,
            height.toFloat() - 0.5f.dp(context),
            width.toFloat(),
            height.toFloat(),
            linePaint
        )

    }

    /**
     * Focus is cached because TextWatcher callbacks also fire for programmatic text changes made
     * while the field is unfocused.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        if (hasFocus) {
            setClearIconVisible(text?.isNotEmpty() == true)
        } else {
            setClearIconVisible(false)
        }
    }

    /**
     * Keeps the left, top and bottom drawables and replaces only the right one, and removing it
     * also shrinks totalPaddingRight.
     */
    private fun setClearIconVisible(visible: Boolean) {
        val right = if (visible) clearDrawable else null
        setCompoundDrawables(
            compoundDrawables[0], compoundDrawables[1],
            right, compoundDrawables[3]
        )
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Text changes while unfocused leave the icon alone.
        if (hasFocus) {
            if (!showClearIcon) {
                setClearIconVisible(false)
            } else {
                setClearIconVisible(text?.isNotEmpty() == true)
            }
        }
    }

    /**
     * Only onTextChanged reads this flag; onFocusChange does not.
     */
    var showClearIcon = true

    override fun afterTextChanged(s: Editable?) {

    }
}
