/*
 * Shows bookmark folders as cards in a RecyclerView, each with a title, a child count and an icon
 * chosen by folder id. setFolders copies the caller's list into the adapter and rebinds every row.
 * onBindViewHolder reads the night-mode flag for each row to pick text and card colors. A tap on a
 * card goes to whichever FolderClickListener is set at the moment of the tap.
 */
package app.bookmark;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;
import java.util.List;

import app.util.ThemeUtils;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    /**
     * The adapter owns this list and setFolders copies references into it, so later edits to the
     * caller's list appear only after another setFolders call.
     */
    private final List<NewBookmarkBean> folders = new ArrayList<>();
    private FolderClickListener listener;

    public interface FolderClickListener {
        void onFolderClick(NewBookmarkBean folder);
    }

    /**
     * A null argument leaves the list empty. notifyDataSetChanged rebinds every row instead of
     * animating individual changes.
     */
    public void setFolders(List<NewBookmarkBean> newFolders) {
        folders.clear();
        if (newFolders != null) folders.addAll(newFolders);
        notifyDataSetChanged();
    }

    public void setListener(FolderClickListener l) {
        this.listener = l;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_folder_card, viewGroup, false);
        return new FolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        NewBookmarkBean folder = folders.get(position);
        // This is read on every bind, so a mode change shows only once rows are rebound, for
        // example after setFolders.
        boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();

        // 文件夹名称 - 支持 HTML 富文本
        String folderName = folder.getTitle();
        // Only titles that contain the font tag are parsed as HTML, and any other markup shows as
        // literal text. TextUtils.isEmpty also keeps a null title from reaching contains.
        if (!TextUtils.isEmpty(folderName) && folderName.contains("<font")) {
            holder.nameView.setText(Html.fromHtml(folderName));
        } else {
            holder.nameView.setText(folderName);
        }
        holder.nameView.setTextColor(isNightMode ? ThemeUtils.colorLight : Color.parseColor("#111827"));

        // 书签数量
        if (TextUtils.equals("-2", folder.getId())) {
            holder.countView.setVisibility(View.GONE);
        } else {
            int count = folder.getChildCount();
            holder.countView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            // The number goes before the localized suffix, so a count of 3 yields "3" followed by
            // that string resource.
            holder.countView.setText(count + holder.itemView.getContext().getString(R.string.foder_num));
            holder.countView.setTextColor(isNightMode ? ThemeUtils.colorGray : Color.parseColor("#6B7280"));
        }

        // 卡片背景
        int cardBg = isNightMode ? ThemeUtils.colorNearBlack : Color.WHITE;
        holder.itemView.setBackground(ThemeUtils.createRoundRect(cardBg, 16));

        // 图标背景和颜色
        if ("0".equals(folder.getId())) {
            holder.iconView.setImageResource(R.drawable.ic_bm_folder_phone);
            holder.iconView.setBackgroundResource(R.drawable.shape_icon_bg_blue);
            holder.iconView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#3148D9")));
        } else if ("-2".equals(folder.getId())) {
            holder.iconView.setImageResource(R.drawable.ic_profile_lock);
            holder.iconView.setBackgroundResource(R.drawable.shape_icon_bg_purple);
            holder.iconView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#9333EA")));
        } else if ("desktop".equals(folder.getId())) {
            holder.iconView.setImageResource(R.drawable.ic_bm_folder_desktop);
            holder.iconView.setBackgroundResource(R.drawable.shape_icon_bg_purple);
            holder.iconView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#9333EA")));
        } else {
            holder.iconView.setImageResource(R.drawable.ic_bm_folder_amber);
            holder.iconView.setBackgroundResource(R.drawable.shape_icon_bg_amber);
            holder.iconView.setImageTintList(ColorStateList.valueOf(Color.parseColor("#F59E0B")));
        }

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            // The listener is read when the card is tapped, not when it is bound, so setListener
            // may be called after binding. With no listener the tap does nothing.
            if (listener != null) listener.onFolderClick(folder);
        });
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Looks up the three child views once per inflated card, so binding does not search the
     * hierarchy again.
     */
    static class FolderViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView countView;

        FolderViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_folder_icon);
            nameView = itemView.findViewById(R.id.tv_folder_name);
            countView = itemView.findViewById(R.id.tv_folder_count);
        }
    }
}
