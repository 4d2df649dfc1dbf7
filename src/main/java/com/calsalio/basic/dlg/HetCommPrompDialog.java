/*
 * Builds a themed prompt dialog from an inflated layout: Builder collects the title, the message
 * and the texts and listeners of two buttons, and create() inflates the layout, fills its views
 * and wires each button to the new dialog. The constructor is private, so create() is the only way
 * to get an instance. Each create() call inflates a fresh view and dialog from the Builder's
 * current values.
 */
package com.calsalio.basic.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.calsalio.basic.R;

/**
 * Prompt with a title, a message and up to two buttons, built through Builder.
 */
public class HetCommPrompDialog extends AppCompatDialog {

    /**
     * Every prompt uses the HetBasicPromptDialog style resource; callers cannot choose another
     * theme.
     */
    private HetCommPrompDialog(Context context) {
        super(context, R.style.HetBasicPromptDialog);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A button whose text is empty is not shown. A null listener lets the button just close
         * the dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public HetCommPrompDialog create() {
            final HetCommPrompDialog dialog = new HetCommPrompDialog(context);
            // Inflated without a parent; setContentView at the end attaches this view tree to the
            // dialog.
            View root = LayoutInflater.from(context).inflate(R.layout.hetbasic_comm_prompt_dialog, null);
            TextView titleView = root.findViewById(R.id.hetbasic_prompt_title);
            TextView messageView = root.findViewById(R.id.hetbasic_prompt_message);
            TextView positiveView = root.findViewById(R.id.hetbasic_prompt_positive);
            TextView negativeView = root.findViewById(R.id.hetbasic_prompt_negative);

            titleView.setText(title);
            // A null or empty title removes the title view from layout (GONE) instead of leaving
            // blank space. The message view is never hidden, even when its text is empty.
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            messageView.setText(message);
            // The which constant passed here is what the listener receives as its second argument,
            // so one listener can tell the two buttons apart.
            bindButton(dialog, positiveView, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, negativeView, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);

            dialog.setContentView(root);
            return dialog;
        }

        private static void bindButton(final HetCommPrompDialog dialog, TextView button, String text,
                                       final DialogInterface.OnClickListener listener, final int which) {
            if (TextUtils.isEmpty(text)) {
                // Null or empty text hides the button, and no click handler is attached to it.
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener replaces the default close, so the dialog stays open unless the
                    // listener calls dismiss() itself.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
