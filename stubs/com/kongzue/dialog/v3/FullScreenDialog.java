// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: FullScreenDialog, a
// real full-screen android Dialog with a title bar (cancel on the left, title, OK on the right)
// above the given layout, handed to OnBindView. A button closes it unless its listener returns true.
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;

public class FullScreenDialog extends BaseDialog {

    public interface OnBindView {
        void onBind(FullScreenDialog dialog, View rootView);
    }

    private int layoutResId;
    private OnBindView onBindView;
    private String title;
    private String okButtonText;
    private String cancelButtonText;
    private OnDialogButtonClickListener onOkButtonClickListener;
    private OnDialogButtonClickListener onCancelButtonClickListener;
    private TextView titleView;
    private TextView btnOk;
    private TextView btnCancel;

    protected FullScreenDialog(AppCompatActivity context) {
        super(context);
    }

    public static FullScreenDialog show(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        FullScreenDialog d = new FullScreenDialog(context);
        d.layoutResId = layoutResId;
        d.onBindView = onBindView;
        d.show();
        return d;
    }

    @Override
    protected boolean fullScreen() {
        return true;
    }

    @Override
    protected View createContentView() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor(context));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        btnCancel = button(Color.GRAY, false);
        bar.addView(btnCancel, new LinearLayout.LayoutParams(dp(context, 80), dp(context, 50)));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(textColor(context));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, dp(context, 50), 1f));
        btnOk = button(accentColor(), true);
        bar.addView(btnOk, new LinearLayout.LayoutParams(dp(context, 80), dp(context, 50)));
        root.addView(bar);

        FrameLayout box = new FrameLayout(context);
        root.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        View v = LayoutInflater.from(context).inflate(layoutResId, box, false);
        box.addView(v);
        refreshBar();
        if (onBindView != null) {
            onBindView.onBind(this, v);
        }
        return root;
    }

    private TextView button(int color, final boolean ok) {
        TextView b = new TextView(context);
        b.setGravity(Gravity.CENTER);
        b.setTextColor(color);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnDialogButtonClickListener l = ok ? onOkButtonClickListener : onCancelButtonClickListener;
                if (l == null || !l.onClick(FullScreenDialog.this, v)) {
                    doDismiss();
                }
            }
        });
        return b;
    }

    private void refreshBar() {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        btnOk.setText(okButtonText);
        btnOk.setVisibility(TextUtils.isEmpty(okButtonText) ? View.INVISIBLE : View.VISIBLE);
        btnCancel.setText(cancelButtonText);
        btnCancel.setVisibility(TextUtils.isEmpty(cancelButtonText) ? View.INVISIBLE : View.VISIBLE);
    }

    private FullScreenDialog refresh() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshBar();
            }
        });
        return this;
    }

    public FullScreenDialog setTitle(String title) {
        this.title = title;
        return refresh();
    }

    public FullScreenDialog setTitle(int titleResId) {
        return setTitle(context.getString(titleResId));
    }

    public FullScreenDialog setOkButton(String text) {
        this.okButtonText = text;
        return refresh();
    }

    public FullScreenDialog setOkButton(int textResId) {
        return setOkButton(context.getString(textResId));
    }

    public FullScreenDialog setOkButton(String text, OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return setOkButton(text);
    }

    public FullScreenDialog setOkButton(int textResId, OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return setOkButton(textResId);
    }

    public FullScreenDialog setCancelButton(String text) {
        this.cancelButtonText = text;
        return refresh();
    }

    public FullScreenDialog setCancelButton(int textResId) {
        return setCancelButton(context.getString(textResId));
    }

    public FullScreenDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        this.onOkButtonClickListener = listener;
        return this;
    }

    public FullScreenDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return this;
    }

    public FullScreenDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        applyCancelable();
        return this;
    }

    public FullScreenDialog setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }
}
