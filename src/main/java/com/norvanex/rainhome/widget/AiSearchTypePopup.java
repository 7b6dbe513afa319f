/*
 * Shows a drop-down list of arbitrary items in a PopupWindow. An ItemProvider supplies each row's
 * icon, title and highlight, and taps are reported through an ItemClickListener. Callers set both
 * through the chained setters and then call showAt, which builds a new window and new rows on
 * every call. A tap on a row notifies the listener first and then dismisses the window.
 */
package com.norvanex.rainhome.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.util.ScreenUtils;

import com.norvanex.modulerainhome.R;

import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import app.image.ImageLoader;

/**
 * 通用 AI 搜索/引擎/列表弹窗
 */
public class AiSearchTypePopup<T> {

    private final Context context;
    private final List<T> items;

    private ItemProvider<T> provider;
    private ItemClickListener<T> clickListener;

    /**
     * Width in pixels, computed once from 160 dp and truncated toward zero; at density 2.75 it is
     * (int) 440.0 = 440 px.
     */
    private int popupWidth;

    /**
     * Maps each item to what its row shows; it is required, because showAt returns without showing
     * anything while it is null.
     */
    public interface ItemProvider<T> {
        String getIconUrl(T item);
        String getTitle(T item);
        boolean isSelected(T item);
    }

    /**
     * Optional; without it, tapping a row only dismisses the popup.
     */
    public interface ItemClickListener<T> {
        void onItemClick(T item);
    }

    public AiSearchTypePopup(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.popupWidth = (int) (160 * context.getResources().getDisplayMetrics().density);
    }

    public AiSearchTypePopup<T> setProvider(ItemProvider<T> provider) {
        this.provider = provider;
        return this;
    }

    public AiSearchTypePopup<T> setClickListener(ItemClickListener<T> clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public void showAt(View anchor, int xOff, int yOff) {
        // Nothing is shown for a null or empty list or a missing provider, but a missing click
        // listener is allowed.
        if (items == null || items.isEmpty() || provider == null) return;

        View view = LayoutInflater.from(context).inflate(R.layout.popup_ai_search_type, null);
        // The last argument makes the popup focusable, and its height wraps the rows.
        PopupWindow popupWindow = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setElevation(ScreenUtils.dpToPx(5.0f));

        LinearLayout container = view.findViewById(R.id.layout_container);

        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            // Each row is inflated against the container so the container's layout params apply,
            // but it is not attached yet; addView at the end of the loop attaches it once it is
            // filled.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_ai_search_type, container, false);
            
            ImageView ivIcon = itemView.findViewById(R.id.iv_icon_image);
            TextView tvTitle = itemView.findViewById(R.id.tv_title);

            // 1. 赋值
            String iconUrl = provider.getIconUrl(item);
            // Only values beginning with "http" are loaded, circle-cropped, as remote icons; any
            // other value, including null or empty, hides the icon view.
            if (iconUrl != null && (iconUrl.startsWith("http") || iconUrl.startsWith("https"))) {
                ivIcon.setVisibility(View.VISIBLE);
                ImageLoader.with(context)
                        .load(iconUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .into(ivIcon);
            } else {
                ivIcon.setVisibility(View.GONE);
            }

            tvTitle.setText(provider.getTitle(item));

            // 2. 选中态
            if (provider.isSelected(item)) {
                itemView.setBackgroundResource(R.drawable.shape_ai_popup_item_selected_bg);
                tvTitle.setTextColor(Color.parseColor("#3B82F6"));
            } else {
                // Both branches set the background and the text colour explicitly, so each row's
                // look depends only on isSelected.
                itemView.setBackground(null);
                tvTitle.setTextColor(Color.parseColor("#333333"));
            }

            // 3. 点击事件
            itemView.setOnClickListener(v -> {
                // The item is captured per iteration, so each row reports its own element; the
                // listener runs before the window closes.
                if (clickListener != null) clickListener.onItemClick(item);
                popupWindow.dismiss();
            });

            container.addView(itemView);
        }

        // Shown below the anchor, shifted by the given pixel offsets.
        popupWindow.showAsDropDown(anchor, xOff, yOff);
    }
}
