/*
 * EditText subclass that adds no behaviour; its three constructors mirror EditText's so it can be
 * created in code or inflated from XML.
 */
package com.calsalio.ui.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the SDK's input dialogs (for instance the MAC/IMEI entry dialog); a plain
 * EditText usable from XML.
 */
public class CommonEditText extends EditText {

    public CommonEditText(Context context) {
        super(context);
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr is passed unchanged to EditText.
     */
    public CommonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
