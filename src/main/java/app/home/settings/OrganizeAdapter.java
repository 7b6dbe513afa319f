/*
 * Shows home components as rows, each with a title, a colored icon tile and a delete button. The
 * rows take one of two looks, chosen by the editMode flag given to the constructor. Each bind
 * picks the title, tile color and icon from the item's widget string. When the widget has no
 * built-in icon, the bind loads one with Glide from the item's icon URI. Delete removes the row
 * from the list the adapter was given, animates the removal and then tells the listener.
 */
package app.home.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ThemeUtils;

import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.HomeItem;

import java.util.List;

import com.bumptech.glide.Glide;

public class OrganizeAdapter extends RecyclerView.Adapter<OrganizeAdapter.ComponentViewHolder> {

    /**
     * Held by reference as passed in, so removals made by the delete button change the caller's
     * list too.
     */
    private List<HomeItem> items;
    private ItemRemovedListener listener;
    private boolean editMode;

    public interface ItemRemovedListener {
        void onItemRemoved(HomeItem item);
    }

    public OrganizeAdapter(List<HomeItem> items, ItemRemovedListener listener, boolean editMode) {
        this.items = items;
        this.listener = listener;
        this.editMode = editMode;
    }

    @Override
    public ComponentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_organize_component, parent, false);
        return new ComponentViewHolder(view);
    }

    /**
     * Used only in edit mode. "logo", "yiyan" and "search" share one blue, and any other widget,
     * including "spacer", "clock" or null, falls back to colorDark30.
     */
    private int colorForWidget(String widget) {
        if ("weather".equals(widget)) return ThemeUtils.colorOrange;
        if ("yiyan".equals(widget) || "logo".equals(widget) || "search".equals(widget)) return ThemeUtils.colorBlue;
        if ("ai-search".equals(widget)) return Color.parseColor("#BF5AF2");
        if ("hot-search".equals(widget)) return ThemeUtils.colorRed;
        if ("food-choice".equals(widget)) return ThemeUtils.colorGreen;
        return ThemeUtils.colorDark30;
    }

    @Override
    public void onBindViewHolder(ComponentViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        HomeItem item = items.get(position);
        
        // A null or empty title falls back to the component_default_title format filled with the
        // item's type.
        if (item.getTitle() != null && !item.getTitle().isEmpty()) {
            holder.titleView.setText(item.getTitle());
        } else {
            holder.titleView.setText(context.getString(R.string.component_default_title, item.getType()));
        }

        // Edit mode draws a dark stroked row and a solid red delete circle from ThemeUtils;
        // otherwise drawable resources give the light look with a pale red tint.
        if (editMode) {
            holder.titleView.setTextColor(ThemeUtils.colorLight);
            holder.itemView.setBackground(ThemeUtils.createStrokedRect(ThemeUtils.colorNearBlack, 16, 1, ThemeUtils.colorDark2A));
            holder.deleteButton.setBackground(ThemeUtils.createCircle(ThemeUtils.colorRed));
            // deleteButton is typed as View, so the tint applies only when the layout supplies an
            // ImageView.
            if (holder.deleteButton instanceof ImageView) {
                ((ImageView) holder.deleteButton).setColorFilter(Color.WHITE);
            }
        } else {
            holder.titleView.setTextColor(Color.parseColor("#1F2937"));
            holder.itemView.setBackgroundResource(R.drawable.bg_white_rounded_16_border);
            holder.deleteButton.setBackgroundResource(R.drawable.bg_red_50_circle);
            if (holder.deleteButton instanceof ImageView) {
                ((ImageView) holder.deleteButton).setColorFilter(Color.parseColor("#F87171"));
            }
        }
        
        // Default icon mapping
        int resIcon = 0;
        // These gray values and resIcon 0 are what an unknown or null widget keeps. A resIcon of 0
        // later sends the bind to the Glide branch.
        int bgRes = R.drawable.bg_gray_50_rounded_12;
        int tintColor = Color.parseColor("#9CA3AF");
        
        // Comparing against the literal first lets a null widget fall through every branch to the
        // defaults.
        String widget = item.getWidget();
        if ("weather".equals(widget)) {
            bgRes = R.drawable.bg_orange_50_rounded_12;
            tintColor = Color.parseColor("#F97316");
            resIcon = R.drawable.ic_widget_weather;
        } else if ("yiyan".equals(widget)) {
            bgRes = R.drawable.bg_blue_50_rounded_12;
            tintColor = Color.parseColor("#3B82F6");
            resIcon = R.drawable.ic_widget_yiyan;
        } else if ("search".equals(widget)) {
            bgRes = R.drawable.bg_indigo_50_rounded_12;
            tintColor = Color.parseColor("#6366F1");
            resIcon = R.drawable.ic_widget_search;
        } else if ("ai-search".equals(widget)) {
            bgRes = R.drawable.bg_purple_50_rounded_12;
            tintColor = Color.parseColor("#A855F7");
            resIcon = R.drawable.ic_widget_ai_search;
        } else if ("logo".equals(widget)) {
            bgRes = R.drawable.bg_blue_50_rounded_12;
            tintColor = Color.parseColor("#2563EB");
            resIcon = R.drawable.ic_widget_logo;
        } else if ("spacer".equals(widget)) {
            bgRes = R.drawable.bg_gray_50_rounded_12;
            tintColor = Color.parseColor("#9CA3AF");
            resIcon = R.drawable.ic_widget_spacer;
        } else if ("hot-search".equals(widget)) {
            bgRes = R.drawable.bg_red_50_rounded_12;
            tintColor = Color.parseColor("#EF4444");
            resIcon = R.drawable.ic_widget_hot_search;
        } else if ("food-choice".equals(widget)) {
            bgRes = R.drawable.bg_green_50_rounded_12;
            tintColor = Color.parseColor("#10B981");
            resIcon = R.drawable.ic_widget_food_choice;
        } else if ("clock".equals(widget)) {
            bgRes = R.drawable.bg_gray_50_rounded_12;
            tintColor = Color.parseColor("#4B5563");
            resIcon = R.drawable.ic_widget_clock;
        }
        
        // In edit mode bgRes is ignored and the tile takes colorForWidget. For example, "weather"
        // gets ThemeUtils.colorOrange instead of bg_orange_50_rounded_12.
        if (editMode) {
            holder.iconContainer.setBackground(ThemeUtils.createRoundRect(colorForWidget(widget), 12));
        } else {
            holder.iconContainer.setBackgroundResource(bgRes);
        }
        
        // Cancelling any pending Glide load first stops an image requested for this holder's
        // previous item from landing here after recycling.
        Glide.with(context).clear(holder.iconView);
        if (resIcon != 0) {
            holder.iconView.setImageResource(resIcon);
            // Built-in icons are tinted white in edit mode and with the per-widget tintColor
            // otherwise.
            holder.iconView.setColorFilter(editMode ? Color.WHITE : tintColor);
        } else {
            String iconUrl = item.getIconUri();
            if (iconUrl != null && !iconUrl.isEmpty()) {
                Glide.with(holder.itemView.getContext())
                        .load(iconUrl)
                        .into(holder.iconView);
                // Loaded icons keep their own colors, so any tint left from an earlier bind of
                // this holder is removed.
                holder.iconView.clearColorFilter();
            } else {
                holder.iconView.setImageDrawable(null);
                holder.iconView.clearColorFilter();
            }
        }

        // The position is read at click time because the bound position goes stale after earlier
        // removals. NO_POSITION or an out-of-range index makes the click do nothing.
        holder.deleteButton.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && items != null) {
                if (pos >= 0 && pos < items.size()) {
                    // The item leaves the list before notifyItemRemoved(pos) and the listener run, so the listener
                    // sees the list already shortened.
                    HomeItem removedItem = items.remove(pos);
                    notifyItemRemoved(pos);
                    if (listener != null) {
                        listener.onItemRemoved(removedItem);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the four child views looked up once when a row is inflated, so binding does no
     * lookups.
     */
    static class ComponentViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        View deleteButton;
        View iconContainer;

        ComponentViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_name);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            iconContainer = itemView.findViewById(R.id.layout_icon_container);
        }
    }
}
