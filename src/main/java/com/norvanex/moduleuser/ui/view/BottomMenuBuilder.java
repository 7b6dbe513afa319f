/*
 * Collects bottom-sheet menu items, a title and a callback through chained calls. show() then
 * opens a BottomDialog with the custom layout and binds it. Binding reads the builder's title,
 * items and listener, so set them before show(). Text colors follow the app's night-mode flag.
 * Items are listed through MenuAdapter in a RecyclerView, and both an item pick and the cancel
 * button dismiss the dialog.
 */
package com.norvanex.moduleuser.ui.view;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialog.v3.BottomDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;
import java.util.List;

import adapters.MenuAdapter;

public class BottomMenuBuilder {

    private AppCompatActivity activity;
    private List<BottomMenuItem> items;
    private MenuItemCallback listener;
    private String title;
    /**
     * Holds the dialog opened by the latest show(); show() is the only place that assigns it.
     */
    private BottomDialog dialog;

    public BottomMenuBuilder(AppCompatActivity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    /**
     * 添加菜单项
     */
    public BottomMenuBuilder addItem(String title, int iconRes, boolean isDangerous) {
        items.add(new BottomMenuItem(title, iconRes, isDangerous));
        return this;
    }

    /**
     * 设置点击监听器
     */
    public BottomMenuBuilder setListener(MenuItemCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 设置标题
     */
    public BottomMenuBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * 显示菜单
     */
    public BottomMenuBuilder show() {
        // The bind callback fills the inflated layout and reads the night-mode flag once, so every
        // view in it uses the same mode.
        dialog = BottomDialog.show(activity, R.layout.custom_bottom_menu, new BottomDialog.OnBindView() {
            @Override
            public void onBind(BottomDialog bottomDialog, View v) {
                // 检查日夜间模式
                boolean isNightMode = BaseApplication.getAppContext().isNightMode();
                
                // 设置标题
                TextView titleView = v.findViewById(R.id.tv_menu_title);
                // A null or empty title hides the title view with GONE, so it takes no space in
                // the sheet.
                if (title != null && !title.isEmpty()) {
                    titleView.setText(title);
                    titleView.setVisibility(View.VISIBLE);
                    // 根据日夜间模式设置标题颜色
                    titleView.setTextColor(isNightMode ? Color.WHITE : Color.BLACK);
                } else {
                    titleView.setVisibility(View.GONE);
                }

                // 设置列表
                RecyclerView recyclerView = v.findViewById(R.id.rv_menu_items);
                // The adapter is handed the builder's own item list, in the order addItem was
                // called.
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));

                MenuAdapter adapter = new MenuAdapter(items);
                // 设置日夜间模式
                adapter.setNightMode(isNightMode);
                // The listener is optional: with none set, a click still closes the dialog. The
                // item's title is passed as the action string along with its position.
                adapter.setOnMenuItemClickListener((position, item) -> {
                    if (listener != null) {
                        listener.onItemSelected(position, item.getTitle(), item);
                    }
                    bottomDialog.doDismiss();
                });
                recyclerView.setAdapter(adapter);
                
                // 设置分隔线在夜间模式下的样式（使用透明色）
                View divider = v.findViewById(R.id.view_divider);
                // The divider lookup may find nothing, so it is checked for null. It is recolored
                // only in night mode; in day mode it keeps the layout's color.
                if (divider != null && isNightMode) {
                    divider.setBackgroundColor(Color.TRANSPARENT);
                }
                
                // 设置取消按钮
                TextView cancelView = v.findViewById(R.id.tv_cancel);
                cancelView.setTextColor(isNightMode ? Color.WHITE : Color.BLACK);
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.doDismiss();
                    }
                });
            }
        });

        return this;
    }

    /**
     * Receives the clicked position, the item's title and the item itself.
     */
    public interface MenuItemCallback {
        void onItemSelected(int position, String action, BottomMenuItem item);
    }
}
