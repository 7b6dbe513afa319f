/*
 * Builds and shows a bottom share sheet with a three-column grid of share targets. showShareDialog
 * creates an AnyLayer dialog and shows it, then themes its root, title and cancel button for night
 * or day mode and installs ShareItemAdapter. Each tile's tap first dismisses the sheet, then
 * passes the position and item to the caller's ShareItemListener. Icons and night-mode icon colors
 * come from each item's getPos value, not from its place in the list.
 */
package browser.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialog.v3.ShareDialog;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.util.List;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.dialog.DialogLayer;
import app.util.ScreenUtils;
import app.util.ThemeUtils;

public class ShareHelper {

    /**
     * The radius is in dp. Only the top-left and top-right corners are rounded, for a sheet that
     * sits on the bottom edge.
     */
    private static GradientDrawable roundedBackground(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float r = ScreenUtils.dpToPx(radius);
        drawable.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        return drawable;
    }

    /**
     * 显示分享对话框
     *
     * @param context  上下文
     * @param items    分享项
     * @param listener 点击回调
     */
    public static void showShareDialog(Context context, List<ShareDialog.Item> items, ShareItemListener listener) {
        BaseApplication modeApplication = BaseApplication.getAppContext();
        boolean isNightMode = modeApplication.getNightModeParent();

        // Tapping outside or pressing back cancels the sheet, and the dim color follows night
        // mode.
        DialogLayer dialog = AnyLayer.dialog(context)
                .contentView(R.layout.dialog_share_v8)
                .gravity(Gravity.BOTTOM)
                .backgroundColorInt(isNightMode ? ThemeUtils.colorOverlay : ThemeUtils.colorShadow)
                .swipeDismiss(80)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);

        // Views are looked up in the content view only after show(), and theming is applied to
        // that shown instance.
        dialog.show();

        View dialogRoot = dialog.getContentView();
        View layout = dialogRoot.findViewById(R.id.ll_root);
        TextView tvTitle = dialogRoot.findViewById(R.id.tv_title);
        TextView btnCancel = dialogRoot.findViewById(R.id.tv_cancel);

        // Night mode builds drawables in code, while day mode uses prepared drawable resources.
        if (isNightMode) {
            // 夜间主题
            layout.setBackground(roundedBackground(ThemeUtils.colorNearBlack, 32));
            tvTitle.setTextColor(ThemeUtils.colorLight);
            btnCancel.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 16));
            btnCancel.setTextColor(ThemeUtils.colorLight);
        } else {
            // 日间主题
            layout.setBackgroundResource(R.drawable.bg_share_v8_dialog);
            tvTitle.setTextColor(Color.parseColor("#111827"));
            btnCancel.setBackgroundResource(R.drawable.bg_share_v8_cancel_btn);
            btnCancel.setTextColor(Color.parseColor("#1F2937"));
        }

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        RecyclerView rv = dialogRoot.findViewById(R.id.rv_share_items);
        rv.setLayoutManager(new GridLayoutManager(context, 3));
        // This wrapper closes the dialog before calling the caller's listener, so callers never
        // have to close it themselves.
        rv.setAdapter(new ShareItemAdapter(items, isNightMode, (position, item) -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        }));
    }

    /**
     * Bound to one item list and a night flag fixed at creation; it does not follow later theme
     * changes.
     */
    private static class ShareItemAdapter extends RecyclerView.Adapter<ShareItemAdapter.ShareItemViewHolder> {
        private final List<ShareDialog.Item> items;
        private final boolean nightMode;
        private final ShareItemListener listener;

        ShareItemAdapter(List<ShareDialog.Item> items, boolean nightMode, ShareItemListener listener) {
            this.items = items;
            this.nightMode = nightMode;
            this.listener = listener;
        }

        @Override
        public ShareItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_v8, parent, false);
            return new ShareItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ShareItemViewHolder holder, int position) {
            ShareDialog.Item item = items.get(position);
            holder.label.setText(item.getText());

            if (nightMode) {
                // Keyed by item.getPos(), so reordering the list keeps each tile's icon and circle
                // color.
                int iconColor = colorForPosition(item.getPos());
                holder.iconBg.setBackground(ThemeUtils.createCircle(iconColor));
                holder.label.setTextColor(ThemeUtils.colorGray);
            } else {
                holder.iconBg.setBackgroundResource(R.drawable.bg_share_v8_icon);
                holder.label.setTextColor(Color.parseColor("#374151"));
            }

            int iconRes = iconForPosition(item.getPos());
            // An unknown pos gives 0, and then no image is set on the icon.
            if (iconRes != 0) {
                holder.icon.setImageResource(iconRes);
            }
            // In night mode the glyph is white on a colored circle. In day mode only pos 4, the QR
            // code icon, is tinted #0EA5E9; clearColorFilter draws the others in their own colors
            // and also removes a tint left on a recycled holder.
            if (nightMode) {
                holder.icon.setColorFilter(Color.WHITE);
            } else if (item.getPos() == 4) {
                holder.icon.setColorFilter(Color.parseColor("#0EA5E9"));
            } else {
                holder.icon.clearColorFilter();
            }

            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    // Reports the position bound at bind time, together with the item.
                    listener.onItemClick(position, item);
                }
            });
        }

        // 夜间模式下图标底色
        private int colorForPosition(int pos) {
            // Each pos from 0 to 4 has its own night circle color; any other pos falls back to
            // colorDark30.
            switch (pos) {
                case 0:
                    return ThemeUtils.colorBlue;
                case 1:
                    return ThemeUtils.colorGreen;
                case 2:
                    return Color.parseColor("#BF5AF2");
                case 3:
                    return ThemeUtils.colorOrange;
                case 4:
                    return Color.parseColor("#0EA5E9");
                default:
                    return ThemeUtils.colorDark30;
            }
        }

        private int iconForPosition(int pos) {
            switch (pos) {
                case 0:
                    return R.drawable.ic_share_v8_system;
                case 1:
                    return R.drawable.ic_share_v8_poster;
                case 2:
                    return R.drawable.ic_share_v8_app;
                case 3:
                    return R.drawable.ic_share_v8_link;
                case 4:
                    return R.drawable.ic_menu_qrcode;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            // A null list shows no tiles.
            return items == null ? 0 : items.size();
        }

        static class ShareItemViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView label;
            View iconBg;

            ShareItemViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_icon);
                label = itemView.findViewById(R.id.tv_label);
                iconBg = itemView.findViewById(R.id.fl_icon_bg);
            }
        }
    }

    /**
     * Implemented by callers, and also used inside ShareItemAdapter to reach the wrapper that
     * dismisses the dialog.
     */
    public interface ShareItemListener {
        void onItemClick(int position, ShareDialog.Item item);
    }
}
