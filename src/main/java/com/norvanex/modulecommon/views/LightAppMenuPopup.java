/*
 * Shows a drop-down PopupWindow that lists menu items, each with an icon, a title and an optional
 * divider, and reports the tapped item to a listener. The popup is built anew on every show call
 * from the list given at construction. Its colors follow the application's night-mode flag as read
 * at that moment.
 */
package com.norvanex.modulecommon.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvanex.modulecommon.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.List;

import app.util.ScreenUtils;

public class LightAppMenuPopup {

    /**
     * Plain data for one row. The popup never reads id; it only hands the whole item back through
     * onItemClick.
     */
    public static class MenuItem2 {
        public MenuItem2(int id, String title, int iconResId, boolean showDivider) {
            this.id = id;
            this.title = title;
            this.iconResId = iconResId;
            this.showDivider = showDivider;
        }

        public int id;
        public String title;
        public int iconResId;
        public boolean showDivider;
    }

    public interface OnMenuItemClickListener2 {
        void onItemClick(MenuItem2 item);
    }

    private final Context context;
    private final List<MenuItem2> items;
    /**
     * May stay null; a tap then only closes the popup.
     */
    private OnMenuItemClickListener2 itemClickListener;
    /**
     * 200 dp converted to pixels, e.g. 400 px at a density of 2.0.
     */
    private int popupWidth;

    public LightAppMenuPopup(Context context, List<MenuItem2> items) {
        this.context = context;
        this.items = items;
        this.popupWidth = (int) (200 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public LightAppMenuPopup setItemClickListener(OnMenuItemClickListener2 listener) {
        this.itemClickListener = listener;
        return this;
    }

    public void show(View anchor, int offsetX, int offsetY) {
        // A null or empty list means nothing is inflated or shown.
        if (items == null || items.isEmpty()) {
            return;
        }

        // 获取夜间模式状态
        boolean isNightMode = BaseApplication.getAppContext().isNightMode();

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_lightapp_menu, null);

        // 设置夜间模式背景
        if (isNightMode) {
            // Night mode replaces the layout's background with a dark rounded rectangle of 12 dp
            // radius; in day mode the layout's own background stays.
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#1F2937")); // 深灰色背景
            background.setCornerRadius(ScreenUtils.dpToPx(12.0F));
            contentView.setBackground(background);
        }

        PopupWindow popupWindow = new PopupWindow(contentView,
                popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The 5 dp elevation is converted to pixels before it is applied.
        popupWindow.setElevation(ScreenUtils.dpToPx(5.0F));

        final LinearLayout container = contentView.findViewById(R.id.layout_container);

        for (int i = 0; i < items.size(); i++) {
            final MenuItem2 item = items.get(i);
            // Inflating with the container as parent but without attaching gives the row the
            // container's layout params; addView attaches it further down.
            View itemView = LayoutInflater.from(context)
                    .inflate(R.layout.item_lightapp_menu, container, false);

            LinearLayout layoutContent = itemView.findViewById(R.id.ll_content);
            ImageView ivIcon = itemView.findViewById(R.id.iv_icon);
            TextView tvTitle = itemView.findViewById(R.id.tv_title);
            View divider = itemView.findViewById(R.id.v_divider);

            ivIcon.setImageResource(item.iconResId);
            tvTitle.setText(item.title);

            // 根据夜间模式设置文字和图标颜色
            if (isNightMode) {
                // 夜间模式：白色图标，白色文字
                ivIcon.setColorFilter(Color.WHITE);
                tvTitle.setTextColor(Color.WHITE);
                divider.setBackgroundColor(Color.parseColor("#374151")); // 深灰色分隔线
            } else {
                // 日间模式：图标原色，深灰色文字
                ivIcon.clearColorFilter();
                tvTitle.setTextColor(Color.parseColor("#1F2937")); // 深灰色文字
                divider.setBackgroundColor(Color.parseColor("#F3F4F6")); // 浅灰色分隔线
            }

            // Colors are applied to every divider, but only items with showDivider true make
            // theirs visible.
            if (item.showDivider) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            // Each row's listener captures its own final item and the popup, so a tap reports that
            // item and then closes the popup.
            layoutContent.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
                popupWindow.dismiss();
            });

            container.addView(itemView);
        }

        // Placed below the anchor and shifted by offsetX and offsetY pixels.
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }
}
