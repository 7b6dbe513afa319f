// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: Notification, an
// in-app banner (icon, title, message, optional custom view) laid over the top of the activity's
// decor view, closing itself after the duration; tapping it calls the OnNotificationClickListener.
// Without an activity the title and message are shown as a Toast.
package com.kongzue.dialog.v3;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnNotificationClickListener;

public class Notification {

    public enum DURATION_TIME {
        SHORT(2000), LONG(4000);

        final int millis;

        DURATION_TIME(int millis) {
            this.millis = millis;
        }
    }

    public interface OnBindView {
        void onBind(Notification notification, View v);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String title;
    private final String message;
    private final int iconResId;
    private DURATION_TIME durationTime = DURATION_TIME.SHORT;
    private OnNotificationClickListener onNotificationClickListener;
    private OnDismissListener onDismissListener;
    private FrameLayout decor;
    private LinearLayout banner;
    private FrameLayout customBox;
    private boolean dismissed;
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private Notification(Context context, String title, String message, int iconResId) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.iconResId = iconResId;
    }

    public static Notification show(Context context, String title, String message, int iconResId) {
        final Notification n = new Notification(context, title, message, iconResId);
        runOnUi(new Runnable() {
            @Override
            public void run() {
                n.showNow();
            }
        });
        return n;
    }

    private static void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, context.getResources().getDisplayMetrics());
    }

    private void showNow() {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Toast.makeText(context.getApplicationContext(), title + "\n" + message, Toast.LENGTH_LONG).show();
            dismissed = true;
            return;
        }
        decor = (FrameLayout) ((Activity) context).getWindow().getDecorView();
        banner = new LinearLayout(context);
        banner.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(12);
        banner.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.argb(0xf2, 0x30, 0x30, 0x30));
        bg.setCornerRadius(dp(10));
        banner.setBackground(bg);
        banner.setElevation(dp(6));

        LinearLayout head = new LinearLayout(context);
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);
        if (iconResId != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconResId);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(32), dp(32));
            lp.rightMargin = dp(10);
            head.addView(icon, lp);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView t = new TextView(context);
        t.setText(title);
        t.setTextColor(Color.WHITE);
        t.setTypeface(Typeface.DEFAULT_BOLD);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        texts.addView(t);
        TextView m = new TextView(context);
        m.setText(message);
        m.setTextColor(Color.rgb(0xdd, 0xdd, 0xdd));
        m.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        texts.addView(m);
        head.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNotificationClickListener != null) {
                    onNotificationClickListener.onClick();
                }
                dismiss();
            }
        });
        banner.addView(head);
        customBox = new FrameLayout(context);
        banner.addView(customBox);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        int statusBar = 0;
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBar = context.getResources().getDimensionPixelSize(id);
        }
        lp.setMargins(dp(10), statusBar + dp(6), dp(10), 0);
        decor.addView(banner, lp);
        banner.setTranslationY(-dp(120));
        banner.animate().translationY(0).setDuration(250).start();
        MAIN.postDelayed(autoDismiss, durationTime.millis);
    }

    public Notification setDurationTime(final DURATION_TIME durationTime) {
        this.durationTime = durationTime;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (banner != null && !dismissed) {
                    MAIN.removeCallbacks(autoDismiss);
                    MAIN.postDelayed(autoDismiss, durationTime.millis);
                }
            }
        });
        return this;
    }

    public Notification setCustomView(final int layoutResId, final OnBindView onBindView) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (customBox == null || dismissed) {
                    return;
                }
                customBox.removeAllViews();
                View v = LayoutInflater.from(context).inflate(layoutResId, customBox, false);
                customBox.addView(v);
                if (onBindView != null) {
                    onBindView.onBind(Notification.this, v);
                }
            }
        });
        return this;
    }

    public Notification setOnNotificationClickListener(OnNotificationClickListener listener) {
        this.onNotificationClickListener = listener;
        return this;
    }

    public Notification setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    /** Removes the banner and tells the OnDismissListener (once). */
    public void dismiss() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dismissed) {
                    return;
                }
                dismissed = true;
                MAIN.removeCallbacks(autoDismiss);
                if (decor != null && banner != null) {
                    decor.removeView(banner);
                }
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
    }
}
