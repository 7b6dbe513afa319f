// Stand-in for AnyLayer's ToastLayer (per.goweii.anylayer.toast), which no registry serves: a short
// message in a rounded box over the activity, not taking touches or keys, closing itself after
// the duration (a duration of 0 or less keeps it until another toast replaces it). Without an
// activity it falls back to android.widget.Toast.
package per.goweii.anylayer.toast;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

import per.goweii.anylayer.Layer;

public class ToastLayer extends Layer {

    private static WeakReference<ToastLayer> showing = new WeakReference<>(null);

    private final boolean hasActivity;
    private CharSequence message;
    private long duration = 1500;
    private int backgroundColor = Color.argb(0xcc, 0x30, 0x30, 0x30);
    private int textColor = Color.WHITE;
    private int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private TextView textView;
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public ToastLayer(Activity activity) {
        super(activity);
        this.hasActivity = activity != null;
        this.interceptKeyEvent = false;
    }

    @Override
    protected void onCreateChild(LayoutInflater inflater, FrameLayout root) {
        textView = new TextView(activity);
        int h = dp(16);
        int v = dp(10);
        textView.setPadding(h, v, h, v);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(dp(24), dp(48), dp(24), dp(64));
        root.addView(textView, lp);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, activity.getResources().getDisplayMetrics());
    }

    @Override
    protected View getAnimatedView() {
        return textView;
    }

    @Override
    protected void onAttach() {
        textView.setText(message);
        textView.setTextColor(textColor);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(backgroundColor);
        bg.setCornerRadius(dp(8));
        textView.setBackground(bg);
        ((FrameLayout.LayoutParams) textView.getLayoutParams()).gravity = gravity;
        super.onAttach();
    }

    @Override
    public void show() {
        if (!hasActivity) {
            android.content.Context app = per.goweii.anylayer.AnyLayer.appContext();
            if (app != null) {
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        ToastLayer old = showing.get();
        if (old != null && old != this) {
            old.dismiss(false);
        }
        showing = new WeakReference<>(this);
        super.show();
        textView.removeCallbacks(autoDismiss);
        if (duration > 0) {
            textView.postDelayed(autoDismiss, duration);
        }
    }

    @Override
    protected Animator onCreateInAnimator(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(200);
    }

    @Override
    protected Animator onCreateOutAnimator(View view) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0f).setDuration(200);
    }

    public ToastLayer message(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Time shown in ms; 0 or less keeps it until dismissed or replaced. */
    public ToastLayer duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ToastLayer backgroundColorRes(int colorRes) {
        if (activity != null) {
            this.backgroundColor = ContextCompat.getColor(activity, colorRes);
        }
        return this;
    }

    public ToastLayer textColorInt(int color) {
        this.textColor = color;
        return this;
    }

    public ToastLayer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
