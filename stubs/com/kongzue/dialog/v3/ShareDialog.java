// Stand-in for Kongzue DialogV3 (com.kongzue.dialog), which no registry serves: ShareDialog, a real
// android Dialog at the bottom of the screen with a grid of icon+label items; tapping one calls
// OnItemClickListener.onClick(dialog, index, item) and closes the dialog unless it returns true.
package com.kongzue.dialog.v3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;

import java.util.List;

public class ShareDialog extends BaseDialog {

    public interface OnItemClickListener {
        /** Return true to keep the dialog open. */
        boolean onClick(ShareDialog dialog, int index, Item item);
    }

    public static class Item {
        private final int pos;
        private final Drawable icon;
        private final String text;

        public Item(int pos, Context context, int iconResId, String text) {
            this.pos = pos;
            this.icon = ContextCompat.getDrawable(context, iconResId);
            this.text = text;
        }

        public int getPos() {
            return pos;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }
    }

    private List<Item> items;
    private OnItemClickListener onItemClickListener;
    private String title;
    private TextView titleView;

    protected ShareDialog(AppCompatActivity context) {
        super(context);
    }

    public static ShareDialog show(AppCompatActivity context, List<Item> items, OnItemClickListener listener) {
        ShareDialog d = new ShareDialog(context);
        d.items = items;
        d.onItemClickListener = listener;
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
        int pad = dp(context, 12);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.GRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setPadding(0, 0, 0, pad);
        root.addView(titleView);
        refreshTitle();

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        int cell = (context.getResources().getDisplayMetrics().widthPixels - 2 * pad) / 4;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            final Item item = items.get(i);
            LinearLayout cellView = new LinearLayout(context);
            cellView.setOrientation(LinearLayout.VERTICAL);
            cellView.setGravity(Gravity.CENTER_HORIZONTAL);
            cellView.setPadding(0, pad / 2, 0, pad / 2);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.getIcon());
            cellView.addView(icon, new LinearLayout.LayoutParams(dp(context, 44), dp(context, 44)));
            TextView label = new TextView(context);
            label.setText(item.getText());
            label.setGravity(Gravity.CENTER);
            label.setTextColor(textColor(context));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            cellView.addView(label);
            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener == null || !onItemClickListener.onClick(ShareDialog.this, index, item)) {
                        doDismiss();
                    }
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = cell;
            grid.addView(cellView, lp);
        }
        root.addView(grid);
        return root;
    }

    private void refreshTitle() {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    public ShareDialog setTitle(String title) {
        this.title = title;
        runOnUi(new Runnable() {
            @Override
            public void run() {
                refreshTitle();
            }
        });
        return this;
    }

    public ShareDialog setTitle(int titleResId) {
        return setTitle(context.getString(titleResId));
    }

    public ShareDialog setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }
}
