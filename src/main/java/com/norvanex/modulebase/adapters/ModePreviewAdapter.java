/*
 * Shows a list of icon-and-label choices in a RecyclerView and highlights one of them as selected.
 * A tap asks ModeSelectCallback whether that position may be chosen; if it may, the highlight
 * moves there and every row is rebound so the old and new rows both repaint. setRecyclerView is
 * optional and only lets a tap defer that rebind with post while the RecyclerView is still
 * computing layout. setSelectedPosition changes the highlight without refreshing any row.
 */
package com.norvanex.modulebase.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.beans.IntStringBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;

import app.util.ThemeUtils;

public class ModePreviewAdapter extends RecyclerView.Adapter<ModePreviewAdapter.PreviewViewHolder> {

    public interface ModeSelectCallback {
        boolean canSelect(int position);
    }

    /**
     * Held by reference, not copied, so getItemCount and binding read the caller's list; changes
     * made there appear only after a notify call.
     */
    private final ArrayList<IntStringBean> items;
    private final Context context;
    private final ModeSelectCallback listener;
    /**
     * Index of the highlighted row; it starts at 0, so the first item is highlighted until
     * changed. Only onBindViewHolder reads it, so a new value shows only when rows are rebound.
     */
    int selectedPosition = 0;
    private RecyclerView recyclerView;

    public ModePreviewAdapter(ArrayList<IntStringBean> items, Context context, ModeSelectCallback listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_png_txt, parent, false);
        return new PreviewViewHolder(view);
    }

    /**
     * Used only by the isComputingLayout check in the click handler; if it is never set, every
     * accepted tap notifies immediately.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewViewHolder holder, int position) {
        IntStringBean bean = items.get(position);
        // The night flag affects only the title text color; the border drawable and card
        // background are chosen by selection alone.
        boolean isDark = BaseApplication.getAppContext().getNightModeParent();

        holder.iconView.setImageResource(bean.getIcon());
        holder.titleView.setText(bean.getText());

        if (position == selectedPosition) {
            holder.borderView.setBackgroundResource(R.drawable.shape_mode_preview_active);
            holder.cardView.setCardBackgroundColor(Color.parseColor("#F0F2FD"));
            holder.titleView.setTextColor(isDark ? ThemeUtils.colorBlue : Color.parseColor("#4A5AE9"));
        } else {
            holder.borderView.setBackgroundResource(R.drawable.shape_mode_preview_normal);
            holder.cardView.setCardBackgroundColor(Color.parseColor("#E8E9F1"));
            holder.titleView.setTextColor(isDark ? ThemeUtils.colorLight : Color.parseColor("#1A1A24"));
        }

        // The lambda keeps the position from this bind; because each accepted tap rebinds all
        // rows, the stored positions are refreshed. A null listener or a throwing callback is
        // caught below and only printed.
        holder.rootView.setOnClickListener(v -> {
            try {
                if (listener.canSelect(position)) {
                    selectedPosition = position;
                    // RecyclerView rejects change notifications while it computes layout, so in
                    // that case the refresh is posted to run after the current pass.
                    if (recyclerView != null && recyclerView.isComputingLayout()) {
                        recyclerView.post(() -> {
                            try {
                                notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
                    } else {
                        notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Does not repaint; the caller must notify the adapter for the new highlight to show.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class PreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        View borderView;
        CardView cardView;
        View rootView;

        public PreviewViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.ll_root);
            iconView = itemView.findViewById(R.id.tv_icon);
            titleView = itemView.findViewById(R.id.tv_txt);
            borderView = itemView.findViewById(R.id.v_border);
            cardView = itemView.findViewById(R.id.cv_bg);
        }
    }
}
