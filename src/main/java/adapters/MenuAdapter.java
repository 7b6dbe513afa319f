/*
 * Renders bottom-menu items as rows with a title, an optional icon and an optional arrow. In night
 * mode the title is white and the icon and arrow are tinted white. Clicks go to a single
 * MenuItemClickListener, and setNightMode swaps the palette and rebinds every row.
 */
package adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.view.BottomMenuItem;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * May be null; getItemCount treats null as an empty menu.
     */
    private List<BottomMenuItem> items;
    private boolean nightMode = false;

    public MenuAdapter(List<BottomMenuItem> items) {
        this.items = items;
    }


    public interface MenuItemClickListener {
        void onItemClick(int position, BottomMenuItem item);
    }

    private MenuItemClickListener menuListener;



    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        BottomMenuItem item = items.get(position);

        holder.title.setText(item.getTitle());
        holder.title.setTextColor(nightMode ? Color.WHITE : Color.BLACK);

        // 设置图标（存在才显示）
        if (item.getIconRes() != 0) {
            holder.icon.setImageResource(item.getIconRes());
            holder.icon.setVisibility(View.VISIBLE);
            // In day mode the filter is cleared explicitly because a recycled view may still carry
            // the white tint from an earlier night-mode bind.
            if (nightMode) {
                holder.icon.setColorFilter(Color.WHITE);
            } else {
                holder.icon.clearColorFilter();
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // 设置箭头（根据是否需要显示）
        holder.arrow.setVisibility(item.isShowArrow() ? View.VISIBLE : View.GONE);
        // The tint is only updated when the arrow is shown; a hidden arrow keeps whatever filter
        // it had, which is not visible.
        if (item.isShowArrow()) {
            if (nightMode) {
                holder.arrow.setColorFilter(Color.WHITE);
            } else {
                holder.arrow.clearColorFilter();
            }
        }

        // 点击事件处理
        holder.itemView.setOnClickListener(v -> {
            // The listener field is read at click time, so a listener set after binding still
            // receives clicks. The position passed is the one from bind time.
            if (menuListener != null) {
                menuListener.onItemClick(position, item);
            }
        });
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_custom_menu, parent, false);
        return new MenuViewHolder(view);
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // Rebinds every row so existing rows pick up the new colours.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnMenuItemClickListener(MenuItemClickListener listener) {
        this.menuListener = listener;
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        ImageView arrow;

        public MenuViewHolder(@NonNull View menuView) {
            super(menuView);
            icon = menuView.findViewById(R.id.iv_menu_icon);
            title = menuView.findViewById(R.id.tv_menu_text);
            arrow = menuView.findViewById(R.id.iv_arrow);
        }
    }
}
