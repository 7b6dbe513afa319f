/*
 * Shows a grid of function entries grouped under full-width category headers, for picking one to
 * add. Each bean's type and position decide whether it is drawn as a header or a one-column item,
 * and the span lookup installed on attach reads that same view type. Items whose position is in
 * the checked set are dimmed, badged and not clickable, while the rest report a tap to the
 * listener. The bean list and checked set are stored as given, not copied, so a caller that
 * changes them must notify the adapter to show the change.
 */
package browser.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.util.ScreenUtils;

public class AddFuncAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * A null list shows as empty through getItemCount.
     */
    private final ArrayList<SettleActivityBean> items;
    /**
     * Holds bean positions (getPos values), not list indices; an item whose position is in this
     * set is shown as already added.
     */
    private final HashSet<Integer> checkedIds;
    private final OnItemClickListener itemClickListener;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public AddFuncAdapter(Context context, ArrayList<SettleActivityBean> items,
        HashSet<Integer> checkedIds, OnItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.checkedIds = checkedIds;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SettleActivityBean bean = items.get(position);
        // A bean becomes a clickable grid item only when it is not of type SBLIT and has a real
        // position; an SBLIT bean, or any bean with position -1, is drawn as a header.
        if (bean.getType() != SettleAdapter.ItemType.SBLIT && bean.getPos() != -1) {
            return TYPE_ITEM;
        }
        return TYPE_HEADER;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // The span lookup is installed only when the RecyclerView already has a GridLayoutManager
        // at attach time; with any other layout manager, that manager decides how headers and
        // items are sized.
        if (lm instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) lm;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with a span count of 4, a header row spans all 4 columns and each
                    // item takes 1, so four items fill the row beneath it.
                    if (getItemViewType(position) == TYPE_HEADER) {
                        return grid.getSpanCount(); // Header takes full width
                    }
                    return 1; // Item takes 1 column
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SettleActivityBean bean = items.get(position);
        // The night flag is read on every bind, so rebinding after a theme change restyles the
        // rows without recreating the adapter.
        boolean isDark = BaseApplication.getAppContext().getNightModeParent();

        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.categoryText.setText(bean.getName());
            headerHolder.categoryText.setTextColor(Color.parseColor(isDark ? "#9CA3AF" : "#64748B"));
        } else if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.nameView.setText(bean.getSimpleName());
            itemHolder.nameView.setTextColor(Color.parseColor(isDark ? "#FFFFFF" : "#475569"));

            int iconResId = isDark ? bean.getIconNight() : bean.getIcon();
            // Both -1 and 0 mean no icon; clearing the drawable stops a recycled holder from
            // keeping the previous row's icon.
            if (iconResId != -1 && iconResId != 0) {
                itemHolder.iconView.setImageResource(iconResId);
            } else {
                itemHolder.iconView.setImageDrawable(null);
            }
            if(isDark){
                itemHolder.iconView.setColorFilter(Color.WHITE);
            }else {
                itemHolder.iconView.setColorFilter(Color.BLACK);
            }

            // Make the icon rounded
            GradientDrawable gradient = new GradientDrawable();
            gradient.setColor(Color.parseColor(isDark ? "#1F2937" : "#F1F5F9"));
            if (isDark) {
                gradient.setStroke(ScreenUtils.dpToPx(1.0f), Color.parseColor("#374151"));
            }
            gradient.setCornerRadius(ScreenUtils.dpToPx(18.0f));
            itemHolder.iconView.setBackground(gradient);

            // Checked items are half transparent and not clickable; unchecked ones get a listener
            // that captures this bind's bean, so a recycled holder reports the item it now shows.
            if (checkedIds.contains(bean.getPos())) {
                itemHolder.badgeView.setVisibility(View.VISIBLE);
                itemHolder.itemView.setAlpha(0.5f);
                itemHolder.itemView.setClickable(false);
            } else {
                itemHolder.badgeView.setVisibility(View.GONE);
                itemHolder.itemView.setAlpha(1.0f);
                itemHolder.itemView.setClickable(true);
                itemHolder.itemView.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(bean);
                    }
                });
            }

            // Badge styling
            GradientDrawable badgeGd = new GradientDrawable();
            badgeGd.setShape(GradientDrawable.OVAL);
            badgeGd.setColor(Color.parseColor("#3446D3"));
            badgeGd.setStroke(ScreenUtils.dpToPx(2.0f), Color.parseColor(isDark ? "#111827" : "#FFFFFF"));
            itemHolder.badgeView.setBackground(badgeGd);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type other than TYPE_HEADER inflates the item layout, which matches the two
        // values getItemViewType returns.
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_add_func_header, parent, false);
            return new HeaderHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.item_add_func, parent, false);
            return new ItemHolder(v);
        }
    }

    public static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView categoryText;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            categoryText = itemView.findViewById(R.id.tv_category);
        }
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView badgeView;
        TextView nameView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_bg);
            badgeView = itemView.findViewById(R.id.iv_badge);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SettleActivityBean item);
    }
}
