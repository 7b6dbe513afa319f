/*
 * Backs the multi-select photo grid: it binds each URL to a centre-cropped thumbnail with a
 * checkbox and keeps the selected positions in one live set of adapter indices. Each bulk method
 * (selectAll, clearSelection, setRangeSelected, toggleSelection) first changes that set, then asks
 * the RecyclerView to redraw, then reports the new count and all-or-not state back to the hosting
 * PhotoSortrActivity. Clicks on an image are forwarded to the listener with the holder's current
 * position, and the host decides whether to toggle or start a drag selection.
 */
package com.norvanex.modulefunc.views.photosort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex2.modulefunc.R;

import java.util.HashSet;

import com.bumptech.glide.request.RequestOptions;

/**
 * The context passed in must be a PhotoSortrActivity, because every selection method casts it to
 * call updateSelectedTitle and updateSelectAllState; any other context fails with a
 * ClassCastException on the first selection change.
 */
public class CheckablePhotoAdapter extends RecyclerView.Adapter<CheckablePhotoAdapter.CheckablePhotoHolder> {
    private String[] urls;
    private Context context;
    /**
     * Holds adapter positions, not URLs, so the indices only stay valid while urls is unchanged.
     * The activity reads and clears this same instance through getSelectedPositions.
     */
    HashSet<Integer> selectedPositions = new HashSet<>();
    private PhotoSortrActivity.OnPhotoClickListener listener;

    public CheckablePhotoAdapter(Context context, String[] urls) {
        this.urls = urls;
        this.context = context;
    }


    @Override
    public CheckablePhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image3, parent, false);
        return new CheckablePhotoHolder(view);
    }


    /**
     * Adds every index from 0 to urls.length - 1; positions already present are absorbed by the
     * set. The size then equals urls.length, and updateSelectAllState treats that as the
     * all-selected state.
     */
    public void selectAll() {
        for (int i = 0; i < urls.length; i++) {
            selectedPositions.add(i);
        }
        notifyDataSetChanged();
        ((PhotoSortrActivity) context).updateSelectedTitle(selectedPositions.size());
        ((PhotoSortrActivity) context).updateSelectAllState();
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
        ((PhotoSortrActivity) context).updateSelectedTitle(selectedPositions.size());
        ((PhotoSortrActivity) context).updateSelectAllState();
    }

    /**
     * Both ends are inclusive. For example, start 2 and end 5 touches positions 2, 3, 4 and 5, so
     * only those four rows are redrawn (count 5 - 2 + 1). When select is false, the same range is
     * removed instead of added.
     */
    public void setRangeSelected(int startPosition, int endPosition, boolean select) {
        for (int i = startPosition; i <= endPosition; i++) {
            if (select) {
                selectedPositions.add(i);
            } else {
                selectedPositions.remove(i);
            }
        }
        notifyItemRangeChanged(startPosition, endPosition - startPosition + 1);
        ((PhotoSortrActivity) context).updateSelectedTitle(selectedPositions.size());
        ((PhotoSortrActivity) context).updateSelectAllState();
    }

    public void  setOnItemClickListener(PhotoSortrActivity.OnPhotoClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(CheckablePhotoHolder holder, final int position) {
        // An exception while starting the image load is only printed. Binding then goes on, so the
        // click handlers and checkbox state are still set for this row.
        String url = urls[position];
        try {
            RequestOptions options = new RequestOptions()
                    .centerCrop();
            app.image.ImageLoader.with(context).
                    load(url).apply(options).into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Uses getAdapterPosition instead of the bound position, so a holder that
                    // moved since binding still reports its current index.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // The listener's boolean result is ignored. False is always returned to the view,
                // so the long press is reported as not consumed.
                return false;
            }
        });
        // Recycled holders keep the previous row's checkbox state, so it is reset from the set on
        // every bind.
        holder.checkBox.setChecked(selectedPositions.contains(position));
    }

    @Override
    public int getItemCount() {
        return urls.length;
    }

    public class CheckablePhotoHolder extends RecyclerView.ViewHolder {
        AppCompatCheckBox checkBox;
        ImageView imageView;

        public CheckablePhotoHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
            checkBox = itemView.findViewById(R.id.accb_save);
        }
    }


    /**
     * Flips membership of one position. HashSet has only remove(Object), so the int is boxed and
     * removed by value, not treated as an index. Only that one row is redrawn before the host is
     * notified.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
        notifyItemChanged(position);
        ((PhotoSortrActivity) context).updateSelectedTitle(selectedPositions.size());
        ((PhotoSortrActivity) context).updateSelectAllState();
    }


    /**
     * Returns the live set, not a copy, so changes made by callers affect what the grid shows on
     * its next bind.
     */
    public HashSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }
}
