/*
 * Receives which of the two CustomTipDialog actions the user tapped.
 */
package com.calsalio.yl.base.view

interface CustomTipDialogCallBack {

    fun onConfirmClick()

    fun onCancelClick()
}
