/*
 * Binds each entry of loader.customBox.menuItems to an inflated item view, choosing an icon,
 * colors and title from the entry's id, its active flag and the app's night mode. The list is read
 * live through the loader on every count and bind, so callers must notify the adapter after
 * changing it. Clicks and long clicks go to listener objects built with this adapter, and the
 * click listener also gets the bound position.
 */
package browser.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.MenuItemBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import app.util.ScreenUtils;

/**
 * 中央菜单 RecyclerView 适配器，负责每个 item 的绑定与点击处理
 */
class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared source of the item list and of the Context used for substituted titles.
     */
    final MenuLoader loader;

    MenuAdapter(MenuLoader loader) {
        this.loader = loader;
    }

    /**
     * The count comes straight from the live list, so an empty list shows no items.
     */
    @Override
    public int getItemCount() {
        return loader.customBox.menuItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.reside_simple_layout_item, viewGroup, false);
        return new MenuViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MenuItemBean bean = loader.customBox.menuItems.get(position);

        ImageView imageView = holder.itemView.findViewById(R.id.iv_icon);
        TextView textView = holder.itemView.findViewById(R.id.tv_title);
        // On each bind the item width is forced to the full parent width, replacing the inflated
        // layout parameters.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(lp);

        // These are the defaults for ids not handled below; night mode picks the first value of
        // each pair.
        boolean nightMode = BaseApplication.getAppContext().isNightMode();
        String title = bean.getName();
        int id = bean.getId();
        int backColor = nightMode ? Color.parseColor("#2A2A2A") : Color.WHITE;
        int foreColor = nightMode ? Color.parseColor("#D1D5DB") : Color.parseColor("#4B5563");
        // Night mode uses the bean's resolved icon and day mode its plain icon; several ids below
        // replace either with a fixed drawable.
        int icon = nightMode ? bean.getResolvedIcon() : bean.getIcon();

        // A matched id may replace the icon, the tint and the tile color. Ids 57, 39, 38 and 40
        // always get their own colors, while 53, 35, 7, 52, 48, 47 and 5 change colors only when
        // the bean is active.
        if (id == 57) {
            icon = com.norvanex.moduletheme.R.drawable.ic_menu_ai;
            foreColor = nightMode ? Color.parseColor("#60A5FA") : Color.parseColor("#2563EB");
            backColor = nightMode ? Color.parseColor("#1E3A8A") : Color.parseColor("#EFF6FF");
        } else if (id == 39) {
            icon = com.norvanex.moduletheme.R.drawable.ic_menu_quit;
            foreColor = nightMode ? Color.parseColor("#F87171") : Color.parseColor("#EF4444");
            backColor = nightMode ? Color.parseColor("#7F1D1D") : Color.parseColor("#FEF2F2");
        } else if (id == 38) {
            icon = com.norvanex.moduletheme.R.drawable.ic_menu_update;
            foreColor = nightMode ? Color.parseColor("#4ADE80") : Color.parseColor("#22C55E");
            backColor = nightMode ? Color.parseColor("#14532D") : Color.parseColor("#F0FDF4");
        } else if (id == 53) {
            icon = com.norvanex.moduletheme.R.drawable.ic_menu_hulian;
            if (bean.isActive()) {
                foreColor = nightMode ? Color.parseColor("#22D3EE") : Color.parseColor("#0891B2");
                backColor = nightMode ? Color.parseColor("#164E63") : Color.parseColor("#ECFEFF");
            }
        } else if (id == 14) {
            // Only the icon changes; the colors stay at the defaults.
            icon = com.norvanex.moduletheme.R.drawable.ic_menu_forward_new;
        } else if (id == 40) {
            icon = com.norvanex.moduletheme.R.drawable.ic_menu_donate;
            foreColor = nightMode ? Color.parseColor("#F472B6") : Color.parseColor("#EC4899");
            backColor = nightMode ? Color.parseColor("#831843") : Color.parseColor("#FDF2F8");
        } else if (id == 65) {
            icon = com.norvanex.moduletheme.R.drawable.ic_menu_code_source;
            if (bean.isActive()) {
                foreColor = nightMode ? Color.parseColor("#818CF8") : Color.parseColor("#4F46E5");
                backColor = nightMode ? Color.parseColor("#312E81") : Color.parseColor("#EEF2FF");
            } else {
                // The inactive tint equals the default, so an inactive item differs from an
                // ordinary one only by its icon.
                foreColor = nightMode ? Color.parseColor("#D1D5DB") : Color.parseColor("#4B5563");
            }
        } else if (id == 54) {
            icon = com.norvanex.moduletheme.R.drawable.ic_menu_close_tab;
            foreColor = nightMode ? Color.parseColor("#D1D5DB") : Color.parseColor("#4B5563");
        } else if (id == 56) {
            icon = com.norvanex.moduletheme.R.drawable.ic_menu_network_log;
            foreColor = nightMode ? Color.parseColor("#D1D5DB") : Color.parseColor("#4B5563");
        } else if (id == 50) {
            icon = com.norvanex.moduletheme.R.drawable.ic_menu_ad_filter;
            foreColor = nightMode ? Color.parseColor("#D1D5DB") : Color.parseColor("#4B5563");
        } else if (id == 35) {
            if (bean.isActive()) {
                foreColor = nightMode ? Color.parseColor("#A78BFA") : Color.parseColor("#7C3AED");
                backColor = nightMode ? Color.parseColor("#4C1D95") : Color.parseColor("#F5F3FF");
            }
        } else if (id == 7) {
            if (bean.isActive()) {
                foreColor = nightMode ? Color.parseColor("#38BDF8") : Color.parseColor("#0284C7");
                backColor = nightMode ? Color.parseColor("#0C4A6E") : Color.parseColor("#F0F9FF");
            }
        } else if (id == 52) {
            if (bean.isActive()) {
                foreColor = nightMode ? Color.parseColor("#34D399") : Color.parseColor("#059669");
                backColor = nightMode ? Color.parseColor("#064E3B") : Color.parseColor("#ECFDF5");
            }
        } else if (id == 48) {
            if (bean.isActive()) {
                foreColor = nightMode ? Color.parseColor("#60A5FA") : Color.parseColor("#2563EB");
                backColor = nightMode ? Color.parseColor("#1E3A8A") : Color.parseColor("#EFF6FF");
            }
        } else if (id == 47) {
            if (bean.isActive()) {
                foreColor = nightMode ? Color.parseColor("#FBBF24") : Color.parseColor("#D97706");
                backColor = nightMode ? Color.parseColor("#78350F") : Color.parseColor("#FFFBEB");
                // When active, ids 47 and 5 also show a different title, read from string
                // resources through the loader's context.
                title = loader.customBox.context.getString(com.norvanex.modulebase.R.string.menu_item_added);
            }
        } else if (id == 5) {
            if (bean.isActive()) {
                foreColor = nightMode ? Color.parseColor("#60A5FA") : Color.parseColor("#2563EB");
                backColor = nightMode ? Color.parseColor("#1E3A8A") : Color.parseColor("#EFF6FF");
                title = loader.customBox.context.getString(com.norvanex.modulebase.R.string.menu_cancel_desktop);
            }
        }

        // A new rounded tile with 16 dp corners is built on each bind, so one item's color never
        // carries over into a recycled view.
        android.graphics.drawable.GradientDrawable backDrawable = new android.graphics.drawable.GradientDrawable();
        backDrawable.setColor(backColor);
        backDrawable.setCornerRadius(app.util.ScreenUtils.dpToPx(16.0F));
        imageView.setBackground(backDrawable);

        // The tint recolors the whole icon to foreColor, whatever colors the drawable holds.
        imageView.setColorFilter(foreColor);
        imageView.setImageResource(icon);
        // The title color depends only on night mode, not on the item id.
        textView.setTextColor(nightMode ? Color.WHITE : Color.parseColor("#6B7280"));
        textView.setText(title);

        // The listener keeps the position given here, so it names the right entry only while the
        // list still matches the last bind.
        holder.itemView.setOnClickListener(new MenuItemClickListener(this, position));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(this));
    }
}
