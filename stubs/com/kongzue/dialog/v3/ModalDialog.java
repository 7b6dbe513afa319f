// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: the shared part of
// MessageDialog and InputDialog - a centred card with title, message, an optional body view and up
// to three buttons (other on the left, cancel and OK on the right). A button closes the dialog
// unless its listener returns true. Setters called while the dialog shows update it at once.
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnShowListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public abstract class ModalDialog<T extends ModalDialog<T>> extends BaseDialog {

    protected static final int BUTTON_OK = 0;
    protected static final int BUTTON_CANCEL = 1;
    protected static final int BUTTON_OTHER = 2;

    protected CharSequence title;
    protected CharSequence message;
    protected String okButtonText;
    protected String cancelButtonText;
    protected String otherButtonText;
    protected int okButtonDrawableRes;

    protected TextView titleView;
    protected TextView messageView;
    protected LinearLayout bodyBox;
    protected LinearLayout buttonsBox;
    protected View buttonsGap;
    protected int buttonOrientation = LinearLayout.HORIZONTAL;
    protected View customView;
    protected TextView btnOk;
    protected TextView btnCancel;
    protected TextView btnOther;

    protected ModalDialog(AppCompatActivity context) {
        super(context);
        okButtonText = context.getString(android.R.string.ok);
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    /** Runs the listener of the button; true keeps the dialog open. */
    protected abstract boolean onButtonClick(int which, View v);

    /** Fills the body box (custom view, input box...) when the dialog is built. */
    protected void bindBody(LinearLayout box) {
        View v = customView;
        if (v == null) {
            return;
        }
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        box.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected View createContentView() {
        final AppCompatActivity c = context;
        int pad = dp(c, 20);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(c, 10));
        root.setBackground(rounded(backgroundColor(c), dp(c, 10)));

        titleView = new TextView(c);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(textColor(c));
        root.addView(titleView);

        messageView = new TextView(c);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(textColor(c));
        messageView.setPadding(0, dp(c, 10), 0, 0);
        messageView.setTextIsSelectable(false);
        root.addView(messageView);

        bodyBox = new LinearLayout(c);
        bodyBox.setOrientation(LinearLayout.VERTICAL);
        bodyBox.setPadding(0, dp(c, 8), 0, 0);
        root.addView(bodyBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        bindBody(bodyBox);

        buttonsBox = new LinearLayout(c);
        buttonsBox.setGravity(Gravity.CENTER_VERTICAL);
        buttonsBox.setPadding(0, dp(c, 12), 0, 0);
        btnOther = makeButton(BUTTON_OTHER);
        buttonsGap = new View(c);
        btnCancel = makeButton(BUTTON_CANCEL);
        btnOk = makeButton(BUTTON_OK);
        root.addView(buttonsBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layoutButtons();

        refreshView();
        return root;
    }

    /** Side by side (other | gap | cancel, OK) or stacked full width (OK, cancel, other). */
    private void layoutButtons() {
        buttonsBox.removeAllViews();
        buttonsBox.setOrientation(buttonOrientation);
        if (buttonOrientation == LinearLayout.VERTICAL) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonsBox.addView(btnOk, lp);
            buttonsBox.addView(btnCancel, new LinearLayout.LayoutParams(lp));
            buttonsBox.addView(btnOther, new LinearLayout.LayoutParams(lp));
        } else {
            buttonsBox.addView(btnOther);
            buttonsBox.addView(buttonsGap, new LinearLayout.LayoutParams(0, 1, 1f));
            buttonsBox.addView(btnCancel);
            buttonsBox.addView(btnOk);
        }
    }

    private TextView makeButton(final int which) {
        TextView b = new TextView(context);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        b.setGravity(Gravity.CENTER);
        b.setMinWidth(dp(context, 64));
        int p = dp(context, 10);
        b.setPadding(p, p, p, p);
        b.setTextColor(which == BUTTON_OK ? accentColor() : Color.GRAY);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onButtonClick(which, v)) {
                    doDismiss();
                }
            }
        });
        return b;
    }

    /** Puts the current texts into the views. */
    public void refreshView() {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        setButton(btnOk, okButtonText);
        setButton(btnCancel, cancelButtonText);
        setButton(btnOther, otherButtonText);
        if (okButtonDrawableRes != 0) {
            btnOk.setBackgroundResource(okButtonDrawableRes);
        }
    }

    private static void setButton(TextView b, String text) {
        b.setText(text);
        b.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    protected void refreshIfShown() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshView();
            }
        });
    }

    protected String str(int resId) {
        return context.getString(resId);
    }

    public TextView getBtnSelectPositive() {
        return btnOk;
    }

    public T setTitle(String title) {
        this.title = title;
        refreshIfShown();
        return self();
    }

    public T setTitle(int titleResId) {
        return setTitle(str(titleResId));
    }

    public T setMessage(String message) {
        this.message = message;
        refreshIfShown();
        return self();
    }

    public T setMessage(int messageResId) {
        return setMessage(str(messageResId));
    }

    public T setOkButton(String text) {
        this.okButtonText = text;
        refreshIfShown();
        return self();
    }

    public T setOkButton(int textResId) {
        return setOkButton(str(textResId));
    }

    public T setCancelButton(String text) {
        this.cancelButtonText = text;
        refreshIfShown();
        return self();
    }

    public T setCancelButton(int textResId) {
        return setCancelButton(str(textResId));
    }

    public T setOtherButton(String text) {
        this.otherButtonText = text;
        refreshIfShown();
        return self();
    }

    public T setOtherButton(int textResId) {
        return setOtherButton(str(textResId));
    }

    public T setOkButtonDrawable(int drawableResId) {
        this.okButtonDrawableRes = drawableResId;
        refreshIfShown();
        return self();
    }

    public T setButtonOrientation(int orientation) {
        this.buttonOrientation = orientation;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (buttonsBox != null) {
                    layoutButtons();
                }
            }
        });
        return self();
    }

    public View getCustomView() {
        return customView;
    }

    public T setCustomView(View view) {
        this.customView = view;
        rebindBody();
        return self();
    }

    protected void rebindBody() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (bodyBox != null) {
                    bodyBox.removeAllViews();
                    bindBody(bodyBox);
                }
            }
        });
    }

    public T setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        applyCancelable();
        return self();
    }

    public T setStyle(DialogSettings.STYLE style) {
        this.style = style;
        return self();
    }

    public T setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return self();
    }

    public T setOnShowListener(OnShowListener listener) {
        this.onShowListener = listener;
        return self();
    }

    public T setOnBackClickListener(OnBackClickListener listener) {
        this.onBackClickListener = listener;
        return self();
    }
}
