// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: BottomMenu, a real
// android Dialog at the bottom of the screen listing the items (with an optional title and a
// cancel row); tapping an item closes it and calls OnMenuItemClickListener.onClick(text, index).
package com.kongzue.dialog.v3;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

import java.util.Arrays;
import java.util.List;

public class BottomMenu extends BaseDialog {

    private CharSequence title;
    private List<? extends CharSequence> menuTextList;
    private OnMenuItemClickListener onMenuItemClickListener;
    private TextView titleView;
    private boolean[] checkeds;
    private View customView;
    private LinearLayout customBox;
    private LinearLayout itemsBox;
    private String cancelButtonText;
    private boolean showCancelButton = true;
    private OnDialogButtonClickListener onCancelButtonClickListener;
    private TextView cancelView;
    private View cancelDivider;

    protected BottomMenu(AppCompatActivity context) {
        super(context);
    }

    public static BottomMenu show(AppCompatActivity context, List<? extends CharSequence> menuTextList,
                                  OnMenuItemClickListener listener) {
        return show(context, (String) null, menuTextList, listener);
    }

    public static BottomMenu show(AppCompatActivity context, String[] menuTexts, OnMenuItemClickListener listener) {
        return show(context, (String) null, Arrays.asList(menuTexts), listener);
    }

    public static BottomMenu show(AppCompatActivity context, String title, String[] menuTexts,
                                  OnMenuItemClickListener listener) {
        return show(context, title, Arrays.asList(menuTexts), listener);
    }

    public static BottomMenu show(AppCompatActivity context, String title, List<? extends CharSequence> menuTextList,
                                  OnMenuItemClickListener listener) {
        BottomMenu m = new BottomMenu(context);
        m.title = title;
        m.menuTextList = menuTextList;
        m.onMenuItemClickListener = listener;
        m.show();
        return m;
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
        root.setPadding(0, dp(context, 6), 0, dp(context, 6));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.GRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setPadding(0, dp(context, 12), 0, dp(context, 12));
        root.addView(titleView);
        refreshTitle();

        customBox = new LinearLayout(context);
        customBox.setOrientation(LinearLayout.VERTICAL);
        root.addView(customBox);
        bindCustomView();

        itemsBox = new LinearLayout(context);
        itemsBox.setOrientation(LinearLayout.VERTICAL);
        fillItems();
        ScrollView scroll = new ScrollView(context);
        scroll.addView(itemsBox);
        int max = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f);
        int rowHeight = dp(context, 50);
        int height = Math.min(max, rowHeight * menuTextList.size());
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        cancelDivider = new View(context);
        cancelDivider.setBackgroundColor(Color.argb(0x22, 0x80, 0x80, 0x80));
        root.addView(cancelDivider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 6)));
        cancelView = row(null, Color.GRAY);
        TextView cancel = cancelView;
        refreshCancel();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelButtonClickListener == null || !onCancelButtonClickListener.onClick(BottomMenu.this, v)) {
                    doDismiss();
                }
            }
        });
        root.addView(cancel);
        return root;
    }

    private TextView row(String text, int color) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        t.setGravity(Gravity.CENTER);
        t.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 50)));
        return t;
    }

    private void refreshTitle() {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    private void refreshCancel() {
        if (cancelView != null) {
            cancelView.setText(cancelButtonText != null ? cancelButtonText : context.getString(android.R.string.cancel));
            int v = showCancelButton ? View.VISIBLE : View.GONE;
            cancelView.setVisibility(v);
            cancelDivider.setVisibility(v);
        }
    }

    public BottomMenu setCancelButtonText(String text) {
        this.cancelButtonText = text;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshCancel();
            }
        });
        return this;
    }

    public BottomMenu setCancelButtonText(int textResId) {
        return setCancelButtonText(context.getString(textResId));
    }

    /** The listener of the cancel row; returning true keeps the menu open. */
    public BottomMenu setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        this.onCancelButtonClickListener = listener;
        return this;
    }

    public BottomMenu setShowCancelButton(boolean show) {
        this.showCancelButton = show;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshCancel();
            }
        });
        return this;
    }

    private void fillItems() {
        itemsBox.removeAllViews();
        for (int i = 0; i < menuTextList.size(); i++) {
            final int index = i;
            final String text = String.valueOf(menuTextList.get(i));
            boolean checked = checkeds != null && i < checkeds.length && checkeds[i];
            TextView item = row(checked ? text + "  \u2713" : text, checked ? accentColor() : textColor(context));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDismiss();
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onClick(text, index);
                    }
                }
            });
            itemsBox.addView(item);
        }
    }

    private void bindCustomView() {
        customBox.removeAllViews();
        if (customView != null) {
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            customBox.addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Marks the items whose flag is true as chosen (accent colour and a tick). */
    public BottomMenu setIsCheckeds(boolean[] checkeds) {
        this.checkeds = checkeds;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (itemsBox != null) {
                    fillItems();
                }
            }
        });
        return this;
    }

    /** Shows the view between the title and the items. */
    public BottomMenu setCustomView(View view) {
        this.customView = view;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (customBox != null) {
                    bindCustomView();
                }
            }
        });
        return this;
    }

    public BottomMenu setTitle(String title) {
        this.title = title;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshTitle();
            }
        });
        return this;
    }

    public BottomMenu setTitle(int titleResId) {
        return setTitle(context.getString(titleResId));
    }

    public BottomMenu setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        applyCancelable();
        return this;
    }

    public BottomMenu setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }
}
