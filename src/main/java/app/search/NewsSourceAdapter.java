/*
 * Shows a list of news sources as tappable tags, each with a title, an optional rounded icon and a
 * close mark that appears only in edit mode. A tap normally reports onSelect. In edit mode it
 * reports onRemove and then deletes the item itself. Backgrounds and colors follow the app's
 * night-mode flag, and disabled sources are dimmed. The caller's list is kept as is, not copied,
 * so removals made here change the caller's list too.
 */
package app.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.example.modulewebExposed.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.NewsV2Bean;

import java.util.ArrayList;

import app.util.ThemeUtils;
import app.util.UrlUtils;

public class NewsSourceAdapter extends RecyclerView.Adapter<NewsSourceAdapter.SourceViewHolder> {

    private final ArrayList<NewsV2Bean> items;
    private final Context context;
    private final ItemActionListener listener;
    /**
     * Read at bind time and at click time. setEditMode does not rebind, so the caller must refresh
     * the adapter for close marks to appear or disappear.
     */
    boolean editMode = false;

    int titleColor;

    public boolean isEditMode() {
        return editMode;
    }


    public interface ItemActionListener {
        void onSelect(int position);

        void onRemove(int position);
    }

    /**
     * listener may be null: each call to it is guarded, and in edit mode the item is still
     * removed.
     */
    public NewsSourceAdapter(ArrayList<NewsV2Bean> items, Context context, ItemActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.titleColor = context.getResources().getColor(R.color.left_fonts_color);

    }

    @Override
    public SourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_source_edit, parent, false);
        return new SourceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SourceViewHolder holder, int position) {
        NewsV2Bean newsBean = items.get(position);
        holder.titleView.setText(newsBean.getTitle());
        holder.closeView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        String iconUrl = newsBean.getIconUrl();
        // Only a non-empty icon URL is rewritten through UrlUtils.getIconUrl and loaded by Glide
        // with 4-pixel rounded corners.
        if (!TextUtils.isEmpty(iconUrl)) {
            String newUrl = UrlUtils.getIconUrl(iconUrl);
            com.bumptech.glide.Glide.with(context).load(newUrl).apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCorners(4))).into(holder.iconView);
        }
        // In edit mode the listener is told before removal, so it can still read the item at that
        // index; afterwards the whole list is rebound.
        holder.rootView.setOnClickListener(v -> {
            if (editMode) {
                if (listener != null)
                    listener.onRemove(position);
                items.remove(position);
                notifyDataSetChanged();
            } else {
                if (listener != null)
                    listener.onSelect(position);
            }
        });
        // Night mode uses a dark, fully rounded drawable and theme grays. Day mode uses the tag
        // background resource and resource colors.
        boolean nightMode = BaseApplication.getAppContext().getNightModeParent();
        if (nightMode) {
            holder.rootView.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 100));
            holder.closeView.setColorFilter(ThemeUtils.colorMidGray);
        } else {
            holder.rootView.setBackgroundResource(R.drawable.bg_search_engine_tag);
            holder.closeView.setColorFilter(context.getResources().getColor(R.color.gray_400));
        }
        // Both branches set text color and alpha, so a recycled row never keeps the dimming of a
        // previously disabled item.
        if (newsBean.isDisabled()){
            holder.titleView.setTextColor(nightMode?ThemeUtils.colorGray:context.getResources().getColor(R.color.gray_400));
            holder.rootView.setAlpha(0.6f);
        }else {
            holder.titleView.setTextColor(nightMode?ThemeUtils.colorLight: context.getResources().getColor(R.color.gray_900));
            holder.rootView.setAlpha(1);
        }
    }

    public void setEditMode(boolean isEdit) {
        this.editMode = isEdit;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up the four child views once per inflated row. ml_root is the container that receives
     * clicks, background and alpha.
     */
    public class SourceViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView closeView;
        View rootView;

        public SourceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            closeView = itemView.findViewById(R.id.iv_close);
            rootView = itemView.findViewById(R.id.ml_root);
            iconView = itemView.findViewById(R.id.iv_icon);
        }
    }
}
