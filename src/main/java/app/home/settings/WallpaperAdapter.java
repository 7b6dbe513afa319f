/*
 * Shows wallpapers as rounded, center-cropped Glide thumbnails and marks at most one as selected
 * by its index. A click moves the selection, redraws the old and new rows and passes the clicked
 * URL to the listener. selectByUrl sets the selection from a URL after the list is refilled.
 * darkMode changes only the card and check-mark colors.
 */
package app.home.settings;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ThemeUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.WallpaperItem;

import java.util.List;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {

    private List<WallpaperItem> wallpapers;
    private WallpaperSelectionListener listener;
    /**
     * -1 means nothing is selected. Otherwise it is an index into wallpapers, so it only matches
     * the right item while the list keeps its order.
     */
    private int selectedPosition = -1;
    private boolean darkMode;

    public interface WallpaperSelectionListener {
        void onWallpaperSelected(String url);
    }

    public WallpaperAdapter(List<WallpaperItem> wallpapers, WallpaperSelectionListener listener, boolean darkMode) {
        this.wallpapers = wallpapers;
        this.listener = listener;
        this.darkMode = darkMode;
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false);
        return new WallpaperViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, int position) {
        WallpaperItem item = wallpapers.get(position);

        // Load image
        float radiusDp = 16;
        // The 16 dp radius becomes pixels through the display density. For example, density 2.75
        // gives (int) 44.0 = 44 px.
        int radiusPx = (int) (radiusDp * holder.itemView.getContext().getResources().getDisplayMetrics().density);
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .transform(new RoundedCorners(radiusPx));

        Glide.with(holder.itemView)
                .load(item.getUrl())
                .apply(options)
                .into(holder.imageView);

        // The overlay, check icon and border all follow this one comparison, so they are shown or
        // hidden together.
        boolean isSelected = selectedPosition == position;

        holder.cardView.setCardBackgroundColor(darkMode ? ThemeUtils.colorNearBlack : Color.parseColor("#F3F4F6"));
        holder.checkIcon.setColorFilter(darkMode ? ThemeUtils.colorBlue : Color.parseColor("#3148D9"));
        holder.selectedOverlay.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.checkIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.borderView.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // Both the old and the new position are refreshed so the previous check mark disappears. A
        // negative position from getAdapterPosition() skips the refresh.
        holder.itemView.setOnClickListener(v -> {
            int oldPosition = selectedPosition;
            selectedPosition = holder.getAdapterPosition();
            if (oldPosition >= 0) {
                notifyItemChanged(oldPosition);
            }
            if (selectedPosition >= 0) {
                notifyItemChanged(selectedPosition);
            }
            // The URL comes from the item captured when this row was bound.
            listener.onWallpaperSelected(item.getUrl());
        });
    }

    /**
     * A null or empty url clears the selection, and a match selects the first item with an equal
     * URL. A URL that matches no item leaves selectedPosition and the views unchanged.
     */
    public void selectByUrl(String url) {
        if (url == null || url.isEmpty()) {
            selectedPosition = -1;
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < wallpapers.size(); i++) {
            if (url.equals(wallpapers.get(i).getUrl())) {
                selectedPosition = i;
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return wallpapers == null ? 0 : wallpapers.size();
    }

    static class WallpaperViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView imageView;
        View selectedOverlay;
        ImageView checkIcon;
        View borderView;

        WallpaperViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.card_wallpaper);
            imageView = itemView.findViewById(R.id.iv_wallpaper);
            selectedOverlay = itemView.findViewById(R.id.view_selected_overlay);
            checkIcon = itemView.findViewById(R.id.iv_selected_check);
            borderView = itemView.findViewById(R.id.view_selected_border);
        }
    }
}
