// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: InputDialog, a real
// centred android Dialog with title, message and a text box; its buttons call an
// OnInputDialogButtonClickListener with the typed text (returning true keeps the dialog open).
package com.kongzue.dialog.v3;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.InputInfo;

public class InputDialog extends ModalDialog<InputDialog> {

    private OnInputDialogButtonClickListener onOkButtonClickListener;
    private OnInputDialogButtonClickListener onCancelButtonClickListener;
    private OnInputDialogButtonClickListener onOtherButtonClickListener;
    private String inputText = "";
    private String hintText;
    private InputInfo inputInfo;
    private EditText editText;

    protected InputDialog(AppCompatActivity context) {
        super(context);
    }

    public static InputDialog build(AppCompatActivity context) {
        return new InputDialog(context);
    }

    public static InputDialog show(AppCompatActivity context, String title, String message) {
        InputDialog d = build(context);
        d.title = title;
        d.message = message;
        d.show();
        return d;
    }

    public static InputDialog show(AppCompatActivity context, String title, String message, String okButton) {
        InputDialog d = build(context);
        d.title = title;
        d.message = message;
        d.okButtonText = okButton;
        d.show();
        return d;
    }

    public static InputDialog show(AppCompatActivity context, String title, String message, String okButton,
                                   String cancelButton) {
        InputDialog d = build(context);
        d.title = title;
        d.message = message;
        d.okButtonText = okButton;
        d.cancelButtonText = cancelButton;
        d.show();
        return d;
    }

    public static InputDialog show(AppCompatActivity context, int titleResId, int messageResId) {
        return show(context, context.getString(titleResId), context.getString(messageResId));
    }

    public static InputDialog show(AppCompatActivity context, int titleResId, int messageResId, int okButtonResId) {
        return show(context, context.getString(titleResId), context.getString(messageResId),
                context.getString(okButtonResId));
    }

    public static InputDialog show(AppCompatActivity context, int titleResId, int messageResId, int okButtonResId,
                                   int cancelButtonResId) {
        return show(context, context.getString(titleResId), context.getString(messageResId),
                context.getString(okButtonResId), context.getString(cancelButtonResId));
    }

    @Override
    protected void bindBody(LinearLayout box) {
        super.bindBody(box);
        editText = new EditText(context);
        editText.setSingleLine(inputInfo == null);
        if (inputInfo != null) {
            editText.setInputType(inputInfo.getInputType());
        }
        editText.setText(inputText);
        editText.setSelection(editText.getText().length());
        editText.setHint(hintText);
        editText.setTextColor(textColor(context));
        box.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        super.show();
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.getWindow() != null && editText != null) {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    editText.requestFocus();
                }
            }
        });
    }

    @Override
    protected void onDialogDismissed() {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected boolean onButtonClick(int which, View v) {
        OnInputDialogButtonClickListener l = which == BUTTON_OK ? onOkButtonClickListener
                : which == BUTTON_CANCEL ? onCancelButtonClickListener : onOtherButtonClickListener;
        return l != null && l.onClick(this, v, getInputText());
    }

    /** Focuses the text box and brings up the soft keyboard for it. */
    public void showKeyBord(AppCompatActivity activity) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public String getInputText() {
        return editText != null ? editText.getText().toString() : inputText;
    }

    public InputDialog setInputText(String text) {
        this.inputText = text;
        if (editText != null) {
            editText.setText(text);
            editText.setSelection(editText.getText().length());
        }
        return this;
    }

    public InputDialog setHintText(String hint) {
        this.hintText = hint;
        if (editText != null) {
            editText.setHint(hint);
        }
        return this;
    }

    public InputDialog setHintText(int hintResId) {
        return setHintText(str(hintResId));
    }

    public InputDialog setInputInfo(InputInfo inputInfo) {
        this.inputInfo = inputInfo;
        if (editText != null) {
            editText.setInputType(inputInfo.getInputType());
        }
        return this;
    }

    public InputDialog setOkButton(String text, OnInputDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return setOkButton(text);
    }

    public InputDialog setOkButton(int textResId, OnInputDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return setOkButton(textResId);
    }

    public InputDialog setCancelButton(String text, OnInputDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return setCancelButton(text);
    }

    public InputDialog setCancelButton(int textResId, OnInputDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return setCancelButton(textResId);
    }

    public InputDialog setOtherButton(String text, OnInputDialogButtonClickListener listener) {
        this.onOtherButtonClickListener = listener;
        return setOtherButton(text);
    }

    public InputDialog setOtherButton(int textResId, OnInputDialogButtonClickListener listener) {
        this.onOtherButtonClickListener = listener;
        return setOtherButton(textResId);
    }

    public InputDialog setOnOkButtonClickListener(OnInputDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return this;
    }

    public InputDialog setOnCancelButtonClickListener(OnInputDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return this;
    }

    public InputDialog setOnOtherButtonClickListener(OnInputDialogButtonClickListener listener) {
        this.onOtherButtonClickListener = listener;
        return this;
    }
}
