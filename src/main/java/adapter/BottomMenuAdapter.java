package adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.moduleuser.ui.view.BottomMenuItem;

import app.util.ScreenUtils;

import java.util.List;

/**
 * Rows of a BottomMenuBuilder menu: the title with its icon on the left; dangerous items in red,
 * the others black, or white in night mode.
 */
public class BottomMenuAdapter extends RecyclerView.Adapter<BottomMenuAdapter.Holder> {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, BottomMenuItem item);
    }

    private final List<BottomMenuItem> items;
    private boolean nightMode;
    private OnMenuItemClickListener listener;

    public BottomMenuAdapter(List<BottomMenuItem> items) {
        this.items = items;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(50)));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(ScreenUtils.dp2px(20), 0, ScreenUtils.dp2px(20), 0);
        tv.setCompoundDrawablePadding(ScreenUtils.dp2px(12));
        tv.setTextSize(16);
        return new Holder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        BottomMenuItem item = items.get(position);
        TextView tv = (TextView) holder.itemView;
        tv.setText(item.getTitle());
        tv.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
        if (item.isDangerous()) {
            tv.setTextColor(Color.RED);
        } else {
            tv.setTextColor(nightMode ? Color.WHITE : Color.BLACK);
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onMenuItemClick(pos, items.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
