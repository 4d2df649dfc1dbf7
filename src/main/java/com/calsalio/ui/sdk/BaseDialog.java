/*
 * Thin Dialog subclass that only passes context and theme through, giving every SDK dialog one
 * common base type.
 */
package com.calsalio.ui.sdk;

import android.app.Dialog;
import android.content.Context;

/**
 * Root of the SDK's dialogs. Subclasses pass their own theme, usually HetUi_Style_Dialog (no title,
 * transparent window background) or HetUi_DialogFadeIn.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
