/*
 * Adapter for a grid of menu shortcuts that always ends with an extra "add" tile. getItemCount
 * adds one slot to the menu list, and getItemViewType marks that last slot as type 1.
 * onBindViewHolder styles that slot as a dashed plus tile wired to onAddClick, and every other
 * slot shows a MenuItemBean with a red delete dot. Taps go back to the caller through
 * SettleActionListener, which receives positions rather than items.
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
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.MenuItemBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

import app.util.ScreenUtils;

public class SettleAdapter2 extends RecyclerView.Adapter<SettleAdapter2.SettleViewHolder> {

    private final ArrayList<MenuItemBean> menuItems;
    private final Context context;
    private final SettleActionListener listener;

    public SettleAdapter2(Context context, ArrayList<MenuItemBean> menuItems, SettleActionListener listener) {
        this.menuItems = menuItems;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Callbacks for the three touch targets. onDelete and onItemClick get the holder's position at
     * tap time, which indexes into the menu list.
     */
    public interface SettleActionListener {
        void onAddClick();
        void onDelete(int pos);
        void onItemClick(int pos);
    }

    @NonNull
    @Override
    public SettleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_reside_settle, parent, false);
        return new SettleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettleViewHolder holder, int position) {
        // Night mode is read on every bind, so rebinding picks up a theme change without a new
        // adapter.
        BaseApplication modeApplication = BaseApplication.getAppContext();
        boolean isNightMode = modeApplication.getNightModeParent();

        holder.title.setTextColor(Color.parseColor(isNightMode ? "#FFFFFF" : "#111827"));

        // Holders are recycled between the two kinds, so each branch sets the icon, tint,
        // background, delete-button visibility and click listener itself.
        if (getItemViewType(position) == 1) {
            holder.icon.setImageResource(R.drawable.ic_plus);
            holder.icon.setColorFilter(Color.parseColor(isNightMode ? "#FFFFFF" : "#8A90A2"));
            holder.title.setText(context.getString(R.string.add_button));

            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor(isNightMode ? "#111827" : "#FFFFFF"));
            // A 2.5dp stroke drawn as 4dp dashes with 4dp gaps around a box with 20dp rounded
            // corners.
            bg.setStroke(ScreenUtils.dpToPx(2.5f), Color.parseColor(isNightMode ? "#374151" : "#D2D6E1"), ScreenUtils.dpToPx(4f), ScreenUtils.dpToPx(4f));
            bg.setCornerRadius(ScreenUtils.dpToPx(20f));
            holder.icon.setBackground(bg);
            holder.deleteButton.setVisibility(View.GONE);

            holder.root.setOnClickListener(v -> {
                if (listener != null) listener.onAddClick();
            });
            return;
        }

        // Reached only for positions before the last, so position is a valid index. With 3 items,
        // positions 0 to 2 land here and position 3 is the add tile.
        MenuItemBean item = menuItems.get(position);
        holder.icon.setImageResource(item.getIcon());

        if (isNightMode) {
            holder.icon.setColorFilter(Color.WHITE);
        } else {
            holder.icon.setColorFilter(Color.BLACK);
        }

        holder.title.setText(item.getName());

        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor(isNightMode ? "#111827" : "#F1F5F9"));
        // Border only in night mode; day tiles are flat.
        if (isNightMode) bg.setStroke(ScreenUtils.dpToPx(1f), Color.parseColor("#374151"));
        bg.setCornerRadius(ScreenUtils.dpToPx(18f));
        holder.icon.setBackground(bg);

        holder.deleteButton.setVisibility(View.VISIBLE);
        GradientDrawable redDot = new GradientDrawable();
        redDot.setShape(GradientDrawable.OVAL);
        redDot.setColor(Color.parseColor("#FF4D4F"));
        // The 2dp ring in the panel color separates the dot from the icon beneath it.
        redDot.setStroke(ScreenUtils.dpToPx(2f), Color.parseColor(isNightMode ? "#111827" : "#FFFFFF"));
        holder.deleteButton.setBackground(redDot);

        holder.deleteButton.setOnClickListener(v -> {
            // getAdapterPosition is read when the tap happens, not captured at bind time, so it
            // reflects moves or removals since binding.
            if (listener != null) listener.onDelete(holder.getAdapterPosition());
        });

        holder.root.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, leaving only the add tile, so the count is 1.
        return (menuItems == null ? 0 : menuItems.size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the trailing add tile; type 0 is a menu item.
        return (position == getItemCount() - 1) ? 1 : 0;
    }

    public static class SettleViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        View root, deleteButton;

        public SettleViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            root = itemView.findViewById(R.id.v_root);
            deleteButton = itemView.findViewById(R.id.btn_delete);
        }
    }
}
