/*
 * Shows a full-width dialog pinned to the bottom of the screen, with one message and two action
 * labels, and reports which action was tapped. The init block inflates the layout, binds the three
 * text views and sends both action clicks to onClick. show(tipMsgStr, ...) fills in the texts
 * before opening the dialog. onClick closes the dialog first and then tells
 * customTipDialogCallBack, so the callback must be set before the tap to receive it.
 */
package com.calsalio.yl.base.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calsalio.ui.sdk.BaseDialog
import com.calsalio.yl.base.R

//自定义提示对话框
class CustomTipDialog constructor(private val curContext: Context, theme: Int = R.style.HetUi_DialogFadeIn)
    : BaseDialog(curContext, theme), View.OnClickListener {
    //提示信息
    private val tvTipMessage: TextView
    //操作
    private val tvOperate1: TextView
    private val tvOperate2: TextView

    /**
     * Optional; when it is null, a tap still closes the dialog but nobody is notified.
     */
    var customTipDialogCallBack: CustomTipDialogCallBack? = null

    init {
        val view = LayoutInflater.from(curContext).inflate(R.layout.dialog_custom_tip, null)
        tvTipMessage = view.findViewById(R.id.tvTipMessage)
        tvOperate1 = view.findViewById(R.id.tvOperate1)
        tvOperate2 = view.findViewById(R.id.tvOperate2)
        setContentView(view)
        // A tap outside closes the dialog without reaching onClick, so neither callback method
        // runs.
        setCanceledOnTouchOutside(true)
        val window = window
        window?.setWindowAnimations(R.style.HetUi_AnimBottom)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvOperate1.setOnClickListener(this)
        tvOperate2.setOnClickListener(this)
    }

    /**
     *
     *show 自定义提示对话框
     *@param tipMsgStr String 提示信息
     *@param operateStr1 String 操作1
     *@param operateStr2 String 操作2
     */
    fun show(tipMsgStr: String, operateStr1: String = curContext.getString(R.string.confirm), operateStr2: String = curContext.getString(R.string.btn_cancel)) {
        // When labels are not passed, they default to the confirm and btn_cancel strings.
        tvTipMessage.text = tipMsgStr
        tvOperate1.text = operateStr1
        tvOperate2.text = operateStr2
        show()
    }

    override fun onClick(v: View) {
        // Dismissing before dispatch closes the dialog even if no callback is set or the id
        // matches neither action.
        dismiss()
        customTipDialogCallBack?.let {
            when (v.id) {
                R.id.tvOperate1 -> {
                    it.onConfirmClick()
                }
                R.id.tvOperate2 -> {
                    it.onCancelClick()
                }
            }
        }
    }
}
