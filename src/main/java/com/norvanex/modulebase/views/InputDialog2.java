package com.norvanex.modulebase.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, an optional message and one text field (default text and hint), built
 * with its Builder. The message "not show" leaves the message line out. The buttons call their
 * listener with this dialog; the listener decides whether it closes.
 */
public class InputDialog2 extends Dialog {
    private EditText editText;

    public InputDialog2(Context context) {
        super(context);
    }

    public EditText getEditText() {
        return editText;
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String defaultText = "";
        private String hint;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private EditText editText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            this.title = context.getString(resId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDefaultText(String text) {
            this.defaultText = text;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getString(resId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(resId);
            this.negativeListener = listener;
            return this;
        }

        /** The field's current text; "" before create. */
        public String getText() {
            return editText != null ? editText.getText().toString() : "";
        }

        public void setText(String text) {
            if (editText != null) {
                editText.setText(text);
            } else {
                defaultText = text;
            }
        }

        public EditText getEditText() {
            return editText;
        }

        public InputDialog2 create() {
            InputDialog2 dialog = new InputDialog2(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);

            TextView titleView = new TextView(context);
            titleView.setText(title);
            root.addView(titleView);
            if (!TextUtils.isEmpty(message) && !TextUtils.equals(message, "not show")) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                root.addView(messageView);
            }
            editText = new EditText(context);
            editText.setText(defaultText);
            editText.setHint(hint);
            root.addView(editText);
            dialog.editText = editText;

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (negativeText != null) {
                Button negative = new Button(context);
                negative.setText(negativeText);
                negative.setOnClickListener(v -> {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
                buttons.addView(negative);
            }
            if (positiveText != null) {
                Button positive = new Button(context);
                positive.setText(positiveText);
                positive.setOnClickListener(v -> {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
                buttons.addView(positive);
            }
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }
    }
}
