/*
 * Shows a list of menu beans as RecyclerView rows, each with a title, a drag handle and a
 * visibility switch. Binding wires each row's listeners: pressing or clicking the handle hands
 * that row's holder to the hosting WebMenuSettleActivity's onMove, and the switch flips the bean's
 * visible flag and then asks for that row to be rebound.
 */
package browser.adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import browser.ui.activities.settle.WebMenuSettleActivity;

import com.norvanex.modulebase.views.expandedMenu.FruitVegetableBean;
import com.norvanex.modulemain.R;

import java.util.List;

public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.MenuItemViewHolder> {
    /**
     * Holds the caller's list itself, so changes to it and to its beans are seen by the adapter.
     */
    private List<FruitVegetableBean> menuItems;

    public MenuItemAdapter(List<FruitVegetableBean> menuItems) {
        this.menuItems = menuItems;
    }

    @NonNull
    @Override
    public MenuItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_web_menu, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MenuItemViewHolder holder, int position) {
        // 委托给ViewHolder的bind方法，这样可以保持逻辑的封装性
        holder.bind(holder, menuItems.get(position));
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    public class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private TextView itemNameTextView;
        private ImageView dragHandleButton; // 拖拽手柄
        private SwitchCompat visibilityButton; // 显示隐藏按钮

        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemNameTextView = itemView.findViewById(R.id.itemNameTextView);
            dragHandleButton = itemView.findViewById(R.id.dragHandleButton);
            visibilityButton = itemView.findViewById(R.id.visibilityButton); // 初始化显示隐藏按钮
        }

        /**
         * Listeners are replaced on every bind because recycled rows carry the previous bean's
         * listeners. The view's context must be a WebMenuSettleActivity, or the cast in the handle
         * listeners throws.
         */
        public void bind(MenuItemViewHolder vh, FruitVegetableBean menuItem) {
            itemNameTextView.setText(menuItem.getTitle());

            dragHandleButton.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((WebMenuSettleActivity) itemView.getContext()).onMove(vh);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {

                } else {
                }
                // Returning false leaves the touch unconsumed, so the click listener below can
                // still fire.
                return false;
            });
            dragHandleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WebMenuSettleActivity) itemView.getContext()).onMove(vh);
                }
            });
            // 设置显示隐藏按钮的监听器
            visibilityButton.setOnClickListener(v -> {
                // 切换可见性
                menuItem.setVisible(!menuItem.isVisible());
                // Rebinding this row runs bind again, which resets the switch's checked state from
                // the updated flag.
                notifyItemChanged(menuItems.indexOf(menuItem)); // 通知Adapter刷新特定项的UI
            });
            // 基于menuItem的可见性状态来更新UI
            visibilityButton.setChecked(menuItem.isVisible());
        }
    }
}
