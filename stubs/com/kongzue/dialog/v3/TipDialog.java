// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: TipDialog, a real
// small dark android Dialog showing a message with a type mark (or a spinner when no type is set),
// closing itself after the tip time. The static dismiss() closes every tip and wait dialog shown.
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class TipDialog extends BaseDialog {

    public enum TYPE {
        WARNING, SUCCESS, ERROR, OTHER
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<TipDialog> SHOWN = new ArrayList<>();

    protected CharSequence message;
    protected TYPE type;
    protected int tipTime = 1500;
    protected boolean autoDismiss = true;
    private TextView messageView;
    private final Runnable autoDismissTask = new Runnable() {
        @Override
        public void run() {
            doDismiss();
        }
    };

    protected TipDialog(AppCompatActivity context) {
        super(context);
        cancelable = false;
    }

    public static TipDialog build(AppCompatActivity context) {
        return new TipDialog(context);
    }

    public static TipDialog show(AppCompatActivity context, String message, TYPE type) {
        TipDialog d = build(context);
        d.message = message;
        d.type = type;
        d.show();
        return d;
    }

    public static TipDialog show(AppCompatActivity context, int messageResId, TYPE type) {
        return show(context, context.getString(messageResId), type);
    }

    /** Closes every tip and wait dialog now showing. */
    public static void dismiss() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (TipDialog d : new ArrayList<>(SHOWN)) {
                    d.doDismiss();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    /** Closes, after the given time, the tip and wait dialogs showing now. */
    public static void dismiss(int millis) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                final List<TipDialog> now = new ArrayList<>(SHOWN);
                MAIN.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (TipDialog d : now) {
                            d.doDismiss();
                        }
                    }
                }, millis);
            }
        });
    }

    @Override
    protected int windowWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected float dimAmount() {
        return 0f;
    }

    @Override
    protected View createContentView() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        int pad = dp(context, 18);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth(dp(context, 110));
        box.setBackground(rounded(Color.argb(0xdd, 0x20, 0x20, 0x20), dp(context, 12)));

        if (type == null) {
            ProgressBar bar = new ProgressBar(context);
            box.addView(bar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
        } else {
            TextView mark = new TextView(context);
            mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            mark.setGravity(Gravity.CENTER);
            mark.setText(type == TYPE.SUCCESS ? "\u2714" : type == TYPE.ERROR ? "\u2716"
                    : type == TYPE.WARNING ? "!" : "i");
            mark.setTextColor(type == TYPE.SUCCESS ? Color.rgb(0x4c, 0xd9, 0x64)
                    : type == TYPE.ERROR ? Color.rgb(0xff, 0x45, 0x3a)
                    : type == TYPE.WARNING ? Color.rgb(0xff, 0xcc, 0x00) : Color.WHITE);
            box.addView(mark);
        }
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, dp(context, 10), 0, 0);
        messageView.setMaxWidth(dp(context, 220));
        box.addView(messageView);
        refreshMessage();
        return box;
    }

    private void refreshMessage() {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void show() {
        autoDismiss = true;
        super.show();
        afterShow();
    }

    /** Shows the dialog without the automatic close; it stays until dismissed. */
    public void showNoAutoDismiss() {
        autoDismiss = false;
        super.show();
        afterShow();
    }

    private void afterShow() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!isShow) {
                    return;
                }
                if (!SHOWN.contains(TipDialog.this)) {
                    SHOWN.add(TipDialog.this);
                }
                MAIN.removeCallbacks(autoDismissTask);
                if (autoDismiss && tipTime > 0) {
                    MAIN.postDelayed(autoDismissTask, tipTime);
                }
            }
        });
    }

    @Override
    protected void onDialogDismissed() {
        SHOWN.remove(this);
        MAIN.removeCallbacks(autoDismissTask);
    }

    public TipDialog setMessage(String message) {
        this.message = message;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshMessage();
            }
        });
        return this;
    }

    public TipDialog setMessage(int messageResId) {
        return setMessage(context.getString(messageResId));
    }

    public TipDialog setTip(TYPE type) {
        this.type = type;
        return this;
    }

    public TipDialog setTipTime(int millis) {
        this.tipTime = millis;
        return this;
    }

    public TipDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        applyCancelable();
        return this;
    }

    public TipDialog setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public TipDialog setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
        return this;
    }
}
