/*
 * Shows a bottom-sheet menu with one row per added MenuItem2: its text, its tinted icon and an
 * oval icon background in the item's colors. Row taps are reported to a single click listener
 * along with the row's index. addItem and setTitle only store values, and onAttach builds the
 * views from them. It hides the title and divider when no title is set and, in night mode,
 * recolors the container, title, default-colored item texts, divider and handle.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.util.ArrayList;
import java.util.List;

import per.goweii.anylayer.dialog.DialogLayer;

public class BottomMenuDialog extends DialogLayer {


    /**
     * The fields are public and mutable. The constructor sets the text, icon, icon color and
     * background, and textColor keeps its default unless the field is assigned afterwards.
     */
    public static class MenuItem2 {
        public String text;
        public int iconRes;
        /**
         * The night-mode pass compares against this exact value. Items still holding it get the
         * light night color, and items with any other text color keep theirs.
         */
        public int textColor = Color.parseColor("#1F2937");
        public int iconColor = Color.parseColor("#EF4444");
        public int backgroundColor = Color.parseColor("#FEF2F2");

        public MenuItem2(String text, int iconRes, int iconColor, int backgroundColor) {
            this.text = text;
            this.iconRes = iconRes;
            this.iconColor = iconColor;
            this.backgroundColor = backgroundColor;
        }
    }

    /**
     * Insertion order is both the row order and the position passed to the click listener.
     */
    private List<MenuItem2> items = new ArrayList<>();
    private MenuItemClickListener itemClickListener;
    private String title;

    public BottomMenuDialog(Context context) {
        super(context);
        contentView(R.layout.dialog_bottom_menu_v2)
                .gravity(Gravity.BOTTOM)
                .backgroundDimDefault()
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);
    }

    /**
     * Rows appear in call order. Items added after the dialog is shown appear only when onAttach
     * runs again.
     */
    public BottomMenuDialog addItem(MenuItem2 item) {
        items.add(item);
        return this;
    }

    /**
     * position is the item's index in items, which matches the row's child index in the container.
     */
    public interface MenuItemClickListener {
        void onItemClick(BottomMenuDialog dialog, int position, MenuItem2 item);
    }

    public BottomMenuDialog setOnItemClickListener(MenuItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    /**
     * A null or empty title hides both the title view and the divider.
     */
    public BottomMenuDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        // This local TextView shadows the title field, which is read as this.title. Every bare
        // title further down, including in the night block, refers to the view.
        TextView title = getView(R.id.tv_title);
        if (title != null) {
            if (this.title != null && !this.title.isEmpty()) {
                title.setText(this.title);
                title.setVisibility(View.VISIBLE);
            } else {
                title.setVisibility(View.GONE);
                View divider = getView(R.id.v_divider);
                if (divider != null) {
                    divider.setVisibility(View.GONE);
                }
            }
        }

        View handleContainer = getView(R.id.fl_handle_container);
        if (handleContainer != null) {
            handleContainer.setOnClickListener(v -> {
                // 点击拖动条关闭弹窗
                dismiss();
            });
        }

        LinearLayout adapter = getView(R.id.ll_items_container);
        if (adapter != null) {
            // 清空容器
            adapter.removeAllViews();

            // 动态添加菜单项
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < items.size(); i++) {
                MenuItem2 item = items.get(i);

                // 加载菜单项布局
                View itemView = inflater.inflate(R.layout.item_bottom_menu_v2, adapter, false);

                // 设置数据
                TextView textView = itemView.findViewById(R.id.tv_text);
                ImageView iconView = itemView.findViewById(R.id.iv_icon);
                FrameLayout iconBg = itemView.findViewById(R.id.fl_icon_bg);
                // The click listener goes on ll_item_root inside the row rather than on the
                // inflated row itself.
                View layout = itemView.findViewById(R.id.ll_item_root);

                textView.setText(item.text);
                textView.setTextColor(item.textColor);

                iconView.setImageResource(item.iconRes);
                iconView.setColorFilter(item.iconColor);

                GradientDrawable bgDrawable = new GradientDrawable();
                bgDrawable.setShape(GradientDrawable.OVAL);
                bgDrawable.setColor(item.backgroundColor);
                iconBg.setBackground(bgDrawable);

                final int position = i;
                // A tap does not dismiss the menu. The listener receives the dialog so it can call
                // dismiss itself.
                layout.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(BottomMenuDialog.this, position, item);
                    }
                });

                // 添加到容器
                adapter.addView(itemView);
            }
        }
        // Any exception thrown while applying night colors is printed and swallowed. The rows and
        // click handlers built above stay in place.
        try {
            if (BaseApplication.getAppContext().isNightMode()) {
                View container = getView(R.id.ll_container);
                if (container != null) {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(Color.parseColor("#1E1E1E"));

                    // 顶部圆角，底部无圆角
                    float radius = 32 * container.getResources().getDisplayMetrics().density; // 转换 dp 到 px
                    float[] radii = new float[]{
                        radius, radius, // 左上
                        radius, radius, // 右上
                        0, 0,           // 右下
                        0, 0            // 左下
                    };
                    drawable.setCornerRadii(radii);

                    container.setBackground(drawable);
                }

                // 设置标题颜色
                if (title != null) {
                    title.setTextColor(Color.parseColor("#F9FAFB"));
                }

                // Items left on the default text colour get the light night colour
                if (adapter != null) {
                    // Bounding the loop by both counts keeps the index valid in both the container
                    // and items.
                    for (int i = 0; i < adapter.getChildCount() && i < items.size(); i++) {
                        if (items.get(i).textColor == Color.parseColor("#1F2937")) {
                            TextView itemText = adapter.getChildAt(i).findViewById(R.id.tv_text);
                            if (itemText != null) {
                                itemText.setTextColor(Color.parseColor("#F9FAFB"));
                            }
                        }
                    }
                }

                // 设置分隔线颜色
                View divider = getView(R.id.v_divider);
                if (divider != null) {
                    divider.setBackgroundColor(Color.parseColor("#374151"));
                }

                // 设置自定义拖动条颜色
                View handle = getView(R.id.v_handle);
                if (handle != null) {
                    handle.setBackgroundColor(Color.parseColor("#4B5563"));
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
