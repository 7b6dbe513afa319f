// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: MessageDialog, a
// real centred android Dialog with title, message, optional custom view and OK/cancel/other
// buttons whose OnDialogButtonClickListener is called (returning true keeps the dialog open).
package com.kongzue.dialog.v3;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;

public class MessageDialog extends ModalDialog<MessageDialog> {

    public interface OnBindView {
        void onBind(MessageDialog dialog, View v);
    }

    private OnDialogButtonClickListener onOkButtonClickListener;
    private OnDialogButtonClickListener onCancelButtonClickListener;
    private OnDialogButtonClickListener onOtherButtonClickListener;
    private int customLayoutResId;
    private OnBindView onBindView;

    protected MessageDialog(AppCompatActivity context) {
        super(context);
    }

    public static MessageDialog build(AppCompatActivity context) {
        return new MessageDialog(context);
    }

    public static MessageDialog show(AppCompatActivity context, String title, String message) {
        MessageDialog d = build(context);
        d.title = title;
        d.message = message;
        d.show();
        return d;
    }

    public static MessageDialog show(AppCompatActivity context, String title, String message, String okButton) {
        MessageDialog d = build(context);
        d.title = title;
        d.message = message;
        d.okButtonText = okButton;
        d.show();
        return d;
    }

    public static MessageDialog show(AppCompatActivity context, String title, String message, String okButton,
                                     String cancelButton) {
        MessageDialog d = build(context);
        d.title = title;
        d.message = message;
        d.okButtonText = okButton;
        d.cancelButtonText = cancelButton;
        d.show();
        return d;
    }

    public static MessageDialog show(AppCompatActivity context, String title, String message, String okButton,
                                     String cancelButton, String otherButton) {
        MessageDialog d = build(context);
        d.title = title;
        d.message = message;
        d.okButtonText = okButton;
        d.cancelButtonText = cancelButton;
        d.otherButtonText = otherButton;
        d.show();
        return d;
    }

    public static MessageDialog show(AppCompatActivity context, int titleResId, int messageResId) {
        return show(context, context.getString(titleResId), context.getString(messageResId));
    }

    public static MessageDialog show(AppCompatActivity context, int titleResId, int messageResId, int okButtonResId) {
        return show(context, context.getString(titleResId), context.getString(messageResId),
                context.getString(okButtonResId));
    }

    public static MessageDialog show(AppCompatActivity context, int titleResId, int messageResId, int okButtonResId,
                                     int cancelButtonResId) {
        return show(context, context.getString(titleResId), context.getString(messageResId),
                context.getString(okButtonResId), context.getString(cancelButtonResId));
    }

    public static MessageDialog show(AppCompatActivity context, int titleResId, int messageResId, int okButtonResId,
                                     int cancelButtonResId, int otherButtonResId) {
        return show(context, context.getString(titleResId), context.getString(messageResId),
                context.getString(okButtonResId), context.getString(cancelButtonResId),
                context.getString(otherButtonResId));
    }

    @Override
    protected boolean onButtonClick(int which, View v) {
        OnDialogButtonClickListener l = which == BUTTON_OK ? onOkButtonClickListener
                : which == BUTTON_CANCEL ? onCancelButtonClickListener : onOtherButtonClickListener;
        return l != null && l.onClick(this, v);
    }

    @Override
    protected void bindBody(LinearLayout box) {
        boolean inflated = false;
        if (customView == null && customLayoutResId != 0) {
            customView = LayoutInflater.from(context).inflate(customLayoutResId, box, false);
            inflated = true;
        }
        super.bindBody(box);
        if (inflated && onBindView != null) {
            onBindView.onBind(this, customView);
        }
    }

    @Override
    public MessageDialog setCustomView(View view) {
        this.customLayoutResId = 0;
        return super.setCustomView(view);
    }

    public MessageDialog setCustomView(int layoutResId, OnBindView onBindView) {
        this.customView = null;
        this.customLayoutResId = layoutResId;
        this.onBindView = onBindView;
        rebindBody();
        return this;
    }

    public MessageDialog setOkButton(String text, OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return setOkButton(text);
    }

    public MessageDialog setOkButton(int textResId, OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return setOkButton(textResId);
    }

    public MessageDialog setCancelButton(String text, OnDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return setCancelButton(text);
    }

    public MessageDialog setCancelButton(int textResId, OnDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return setCancelButton(textResId);
    }

    public MessageDialog setOtherButton(String text, OnDialogButtonClickListener listener) {
        this.onOtherButtonClickListener = listener;
        return setOtherButton(text);
    }

    public MessageDialog setOtherButton(int textResId, OnDialogButtonClickListener listener) {
        this.onOtherButtonClickListener = listener;
        return setOtherButton(textResId);
    }

    /** Sets the listener of the OK button, keeping its text. */
    public MessageDialog setOkButton(OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return this;
    }

    /** Sets the listener of the cancel button; the button shows with the standard text if it had none. */
    public MessageDialog setCancelButton(OnDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        if (cancelButtonText == null) {
            return setCancelButton(context.getString(android.R.string.cancel));
        }
        return this;
    }

    /** Sets the listener of the other button, keeping its text. */
    public MessageDialog setOtherButton(OnDialogButtonClickListener listener) {
        this.onOtherButtonClickListener = listener;
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return this;
    }

    public MessageDialog setOnOtherButtonClickListener(OnDialogButtonClickListener listener) {
        this.onOtherButtonClickListener = listener;
        return this;
    }
}
