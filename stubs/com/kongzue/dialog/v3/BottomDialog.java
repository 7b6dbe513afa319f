// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: BottomDialog, a
// real android Dialog at the bottom of the screen holding the given layout, handed to OnBindView,
// under a bar with cancel, title and OK that shows once any of them is set. A button closes the
// dialog unless its listener returns true.
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;

public class BottomDialog extends BaseDialog {

    public interface OnBindView {
        void onBind(BottomDialog dialog, View v);
    }

    private int layoutResId;
    private OnBindView onBindView;
    private String title;
    private String okButtonText;
    private String cancelButtonText;
    private OnDialogButtonClickListener onOkButtonClickListener;
    private LinearLayout bar;
    private TextView titleView;
    private TextView btnOk;
    private TextView btnCancel;

    protected BottomDialog(AppCompatActivity context) {
        super(context);
    }

    public static BottomDialog show(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        BottomDialog d = new BottomDialog(context);
        d.layoutResId = layoutResId;
        d.onBindView = onBindView;
        d.show();
        return d;
    }

    @Override
    protected int windowGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int windowWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected View createContentView() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(rounded(backgroundColor(context), dp(context, 12)));

        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        btnCancel = button(Color.GRAY, false);
        bar.addView(btnCancel, new LinearLayout.LayoutParams(dp(context, 80), dp(context, 48)));
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(textColor(context));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, dp(context, 48), 1f));
        btnOk = button(accentColor(), true);
        bar.addView(btnOk, new LinearLayout.LayoutParams(dp(context, 80), dp(context, 48)));
        root.addView(bar);
        refreshBar();

        FrameLayout box = new FrameLayout(context);
        root.addView(box);
        View v = LayoutInflater.from(context).inflate(layoutResId, box, false);
        box.addView(v);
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
                if (!ok || onOkButtonClickListener == null || !onOkButtonClickListener.onClick(BottomDialog.this, v)) {
                    doDismiss();
                }
            }
        });
        return b;
    }

    private void refreshBar() {
        if (bar == null) {
            return;
        }
        boolean any = !TextUtils.isEmpty(title) || !TextUtils.isEmpty(okButtonText) || !TextUtils.isEmpty(cancelButtonText);
        bar.setVisibility(any ? View.VISIBLE : View.GONE);
        titleView.setText(title);
        btnOk.setText(okButtonText);
        btnOk.setVisibility(TextUtils.isEmpty(okButtonText) ? View.INVISIBLE : View.VISIBLE);
        btnCancel.setText(cancelButtonText);
        btnCancel.setVisibility(TextUtils.isEmpty(cancelButtonText) ? View.INVISIBLE : View.VISIBLE);
    }

    private BottomDialog refresh() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshBar();
            }
        });
        return this;
    }

    public BottomDialog setTitle(int titleResId) {
        this.title = context.getString(titleResId);
        return refresh();
    }

    public BottomDialog setCancelButton(int textResId) {
        this.cancelButtonText = context.getString(textResId);
        return refresh();
    }

    public BottomDialog setOkButton(int textResId, OnDialogButtonClickListener listener) {
        this.okButtonText = context.getString(textResId);
        this.onOkButtonClickListener = listener;
        return refresh();
    }

    public BottomDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        applyCancelable();
        return this;
    }

    public BottomDialog setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }
}
