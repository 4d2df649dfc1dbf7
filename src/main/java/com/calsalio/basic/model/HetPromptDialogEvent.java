/*
 * Carries the title, message, positive-button label, cancel flag and two click listeners of one
 * prompt dialog; the sender fills it through the setters and the screen that shows it reads the
 * same values back through the getters, with no checks or copying in between.
 */
package com.calsalio.basic.model;

import android.content.DialogInterface;

/**
 * <p>描述：提示对话框事件</p>
 * Posted on the "version_dialog" event; the visible HetBaseActivity shows it as a prompt dialog
 * with the title, message, a positive button and a cancel button.
 */
public class HetPromptDialogEvent {

    private String title;
    private String msg;
    private String positiveInfo;
    /**
     * Starts as true, so the dialog counts as cancelable unless the sender calls
     * setCancelable(false).
     */
    private boolean cancelable = true;
    /**
     * Click listener for the positive button labelled by positiveInfo; stays null unless set.
     */
    private DialogInterface.OnClickListener onPositiveListener;
    /**
     * Click listener for the cancel button; no label for that button is held here.
     */
    private DialogInterface.OnClickListener onCancelListener;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPositiveInfo() {
        return positiveInfo;
    }

    public void setPositiveInfo(String positiveInfo) {
        this.positiveInfo = positiveInfo;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public DialogInterface.OnClickListener getOnPositiveListener() {
        return onPositiveListener;
    }

    public void setOnPositiveListener(DialogInterface.OnClickListener onPositiveListener) {
        this.onPositiveListener = onPositiveListener;
    }

    public DialogInterface.OnClickListener getOnCancelListener() {
        return onCancelListener;
    }

    public void setOnCancelListener(DialogInterface.OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }
}
