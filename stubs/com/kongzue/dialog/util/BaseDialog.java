// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: the common base of
// the dialogs. It owns a real android.app.Dialog built from the content view of the subclass,
// reports show/dismiss to the listeners, and passes back presses to the OnBackClickListener.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;

public abstract class BaseDialog {

    protected AppCompatActivity context;
    protected Dialog dialog;
    protected boolean cancelable = true;
    public boolean isShow;
    protected DialogSettings.STYLE style = DialogSettings.style;
    protected OnDismissListener onDismissListener;
    protected OnShowListener onShowListener;
    protected OnBackClickListener onBackClickListener;

    protected BaseDialog(AppCompatActivity context) {
        this.context = context;
    }

    /** Builds the content view; called on the UI thread each time the dialog is shown. */
    protected abstract View createContentView();

    /** Where the window sits: Gravity.CENTER for a centred card, BOTTOM for a sheet... */
    protected int windowGravity() {
        return Gravity.CENTER;
    }

    /** Window width in pixels (or a ViewGroup.LayoutParams constant). */
    protected int windowWidth() {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
    }

    protected boolean fullScreen() {
        return false;
    }

    protected float dimAmount() {
        return 0.5f;
    }

    protected void onDialogDismissed() {
    }

    public boolean isShow() {
        return isShow;
    }

    public AppCompatActivity getContext() {
        return context;
    }

    public void show() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                showNow();
            }
        });
    }

    private void showNow() {
        if (context == null || context.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(createContentView());
        Window window = d.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(windowGravity());
            int width = fullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : windowWidth();
            int height = fullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setLayout(width, height);
            if (dimAmount() <= 0f) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.setDimAmount(dimAmount());
            }
        }
        d.setCancelable(cancelable);
        d.setCanceledOnTouchOutside(cancelable);
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                if (onBackClickListener != null && onBackClickListener.onBackClick()) {
                    return true;
                }
                return false;
            }
        });
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (dialog != d) {
                    return;
                }
                isShow = false;
                onDialogDismissed();
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
        dialog = d;
        isShow = true;
        d.show();
        if (onShowListener != null) {
            onShowListener.onShow(this);
        }
    }

    /** Closes the dialog; the OnDismissListener is told. */
    public void doDismiss() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        // window already gone with its activity (or with the looper it was shown on)
                    }
                }
            }
        });
    }

    protected void applyCancelable() {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    protected void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else if (context != null) {
            context.runOnUiThread(r);
        }
    }

    // ---- small view helpers shared by the dialogs ----

    protected static int dp(Context c, float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, c.getResources().getDisplayMetrics());
    }

    protected static GradientDrawable rounded(int color, float radiusPx) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(radiusPx);
        return g;
    }

    protected static boolean isNight(Context c) {
        int mode = c.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        return mode == android.content.res.Configuration.UI_MODE_NIGHT_YES;
    }

    protected static int backgroundColor(Context c) {
        return isNight(c) ? Color.rgb(0x2b, 0x2b, 0x2b) : Color.WHITE;
    }

    protected static int textColor(Context c) {
        return isNight(c) ? Color.rgb(0xee, 0xee, 0xee) : Color.rgb(0x22, 0x22, 0x22);
    }

    protected static int accentColor() {
        return Color.rgb(0x32, 0x7c, 0xf5);
    }
}
