// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: WaitDialog, a
// TipDialog with a spinner that stays until dismissed (TipDialog.dismiss() closes it too).
package com.kongzue.dialog.v3;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;

public class WaitDialog extends TipDialog {

    protected WaitDialog(AppCompatActivity context) {
        super(context);
    }

    public static WaitDialog show(AppCompatActivity context, String message) {
        WaitDialog d = new WaitDialog(context);
        d.message = message;
        d.showNoAutoDismiss();
        return d;
    }

    public static WaitDialog show(AppCompatActivity context, int messageResId) {
        return show(context, context.getString(messageResId));
    }

    @Override
    public WaitDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public WaitDialog setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public WaitDialog setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        return this;
    }

    @Override
    public WaitDialog setOnBackClickListener(OnBackClickListener listener) {
        super.setOnBackClickListener(listener);
        return this;
    }
}
