// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: CustomDialog, a
// real centred android Dialog showing the caller's own view.
package com.kongzue.dialog.v3;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {

    private View customView;

    protected CustomDialog(AppCompatActivity context) {
        super(context);
    }

    public static CustomDialog build(AppCompatActivity context, View customView) {
        CustomDialog d = new CustomDialog(context);
        d.customView = customView;
        return d;
    }

    @Override
    protected View createContentView() {
        if (customView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        return customView;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        applyCancelable();
        return this;
    }

    public CustomDialog setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }
}
