/*
 * Binds search suggestion rows from HomeHistoryBean items, each with an icon, title, optional URL
 * line, source label and collapsible action menu. onBindViewHolder picks the label from the item's
 * source and decides which menu actions appear. It chooses between a site icon loaded through
 * ImageLoader and a fixed history glyph, and applies day or night colours read from the
 * application on every bind. Taps do not change the list; they go to the HistoryActionListener.
 * setItems swaps the whole list and redraws it.
 */
package app.bookmark;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.image.ImageLoader;
import app.util.UrlUtils;

import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    private final Context context;
    private List<HomeHistoryBean> items;
    private final HistoryActionListener listener;

    /**
     * onDeleteClick receives the adapter position at tap time; the adapter never removes the item
     * itself, so removal is left to the listener.
     */
    public interface HistoryActionListener {
        void onItemClick(HomeHistoryBean historyBean);
        void onTabClick(String tabId);
        void onUrlClick(String url);
        void onDeleteClick(int position);
    }

    /**
     * The list is held by reference and may be null, which getItemCount treats as empty.
     */
    public HistoryAdapter(Context context, List<HomeHistoryBean> items, HistoryActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        HomeHistoryBean item = items.get(position);
        String source = item.getSource();
        // Night mode is read on every bind, so rows bound after a theme change pick up the new
        // colours.
        boolean isNight = BaseApplication.getAppContext().getNightModeParent();
        holder.iconBg.setBackgroundResource(isNight ? R.drawable.bg_search_item_icon_night : R.drawable.bg_search_item_icon);
        
        // 复用的视图先重置来源标签的图标和点击事件
        holder.sourceLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0); 
        holder.sourceLabel.setOnClickListener(null);

        // Only the history, bookmark and tabs sources get a visible label; any other value,
        // including null, hides it. Only the tabs label is clickable, and it passes the item's
        // target to onTabClick.
        if ("history".equals(source)) {
            holder.sourceLabel.setVisibility(View.VISIBLE);
            holder.sourceLabel.setText("历史");
            holder.sourceLabel.setBackgroundResource(isNight ? R.drawable.bg_search_source_history_night : R.drawable.bg_search_source_history);
            holder.sourceLabel.setTextColor(Color.parseColor(isNight ? "#9CA3AF" : "#6B7280"));
        } else if ("bookmark".equals(source)) {
            holder.sourceLabel.setVisibility(View.VISIBLE);
            holder.sourceLabel.setText("书签");
            holder.sourceLabel.setBackgroundResource(isNight ? R.drawable.bg_search_source_bookmark_night : R.drawable.bg_search_source_bookmark);
            holder.sourceLabel.setTextColor(Color.parseColor(isNight ? "#FBBF24" : "#D97706"));
        } else if ("tabs".equals(source)) {
            holder.sourceLabel.setVisibility(View.VISIBLE);
            holder.sourceLabel.setText("标签页");
            holder.sourceLabel.setBackgroundResource(isNight ? R.drawable.bg_search_source_tabs_night : R.drawable.bg_search_source_tabs);
            holder.sourceLabel.setTextColor(Color.parseColor(isNight ? "#60A5FA" : "#2563EB"));
            holder.sourceLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_tab_go, 0);
            holder.sourceLabel.setCompoundDrawablePadding(6);
            holder.sourceLabel.setOnClickListener(v -> {
                if (listener != null) listener.onTabClick(item.getTarget());
            });
        } else {
            holder.sourceLabel.setVisibility(View.GONE);
        }

        // history_kw rows get no label but still offer deletion, because deletion applies to both
        // history sources.
        boolean isHistory = "history".equals(source) || "history_kw".equals(source);
        // hasUrl tests the target field, not the url field, and decides whether the fill-link
        // action is shown.
        boolean hasUrl = !android.text.TextUtils.isEmpty(item.getTarget());

        holder.linkButton.setVisibility(View.VISIBLE); // 强制显示链接图标
        // The link button reports the item's text, while the fill-link action below reports its
        // target.
        holder.linkButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUrlClick(item.getText());
            }
        });

        // 菜单展开/收起
        holder.moreButton.setOnClickListener(v -> {
            View menu = holder.actionMenu;
            menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });

        // 菜单里的“填入链接”
        if (hasUrl) {
            holder.fillLinkButton.setVisibility(View.VISIBLE);
            holder.fillLinkButton.setOnClickListener(v -> {
                if (listener != null) listener.onUrlClick(item.getTarget());
                holder.actionMenu.setVisibility(View.GONE);
            });
        } else {
            holder.fillLinkButton.setVisibility(View.GONE);
        }

        // 菜单里的“删除”
        if (isHistory) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(v -> {
                // The position is read at tap time because earlier removals may have shifted this
                // row; NO_POSITION means the row is being removed or rebound, so the tap is not
                // reported.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onDeleteClick(pos);
                }
                holder.actionMenu.setVisibility(View.GONE);
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Handle title
        if (!TextUtils.isEmpty(item.getTitle())) {
            // Title and URL are parsed as HTML, so any markup in them shows as styled text.
            Spanned spanTitle = android.text.Html.fromHtml(item.getTitle());
            holder.titleView.setText(spanTitle);
        } else {
            holder.titleView.setText(item.getText()); // fallback to raw text if no title
        }

        // Handle URL & Icon
        if (!TextUtils.isEmpty(item.getUrl())) {
            Spanned spanUrl = android.text.Html.fromHtml(item.getUrl());
            holder.urlView.setText(spanUrl);
            holder.urlView.setVisibility(View.VISIBLE);
            String domain = app.util.UrlUtils.getIconUrl(item.getUrl());
            // Removes any night tint that a recycled row left on the history glyph, which would
            // otherwise colour the loaded site icon.
            holder.icon.clearColorFilter();
            app.image.ImageLoader.getInstance().loadUrl(context, domain, holder.icon, 50);
        } else {
            holder.urlView.setVisibility(View.GONE);
            String url = item.getText();
            // With no url field the text itself may be a URL; if so its site icon is loaded,
            // otherwise the history glyph is shown, tinted only at night.
            if (app.util.UrlUtils.isSupportedUrl(url)) {
                String domain = app.util.UrlUtils.getIconUrl(url);
                holder.icon.clearColorFilter();
                app.image.ImageLoader.getInstance().loadUrl(context, domain, holder.icon, 50);
            } else {
                holder.icon.setImageResource(R.drawable.ic_search_history);
                if (isNight) {
                    holder.icon.setColorFilter(Color.parseColor("#94A3B8"));
                } else {
                    holder.icon.clearColorFilter();
                }
            }
        }

        // 根据夜间模式设置文字和菜单按钮颜色
        if (isNight) {
            holder.titleView.setTextColor(Color.parseColor("#F8FAFC"));
            holder.urlView.setTextColor(Color.parseColor("#94A3B8"));
            holder.actionMenu.setBackgroundResource(R.drawable.bg_search_action_menu_night);
            int nightIconColor = Color.parseColor("#94A3B8");
            holder.linkButton.setColorFilter(nightIconColor);
            holder.moreButton.setColorFilter(nightIconColor);
            holder.fillLinkButton.setColorFilter(nightIconColor);
            holder.deleteButton.setColorFilter(nightIconColor);
        } else {
            holder.titleView.setTextColor(Color.parseColor("#1F2937"));
            holder.urlView.setTextColor(Color.parseColor("#9CA3AF"));
            holder.actionMenu.setBackgroundResource(R.drawable.bg_search_action_menu);
            // Day mode clears the filters explicitly because the views may come from a
            // night-tinted row.
            holder.linkButton.clearColorFilter();
            holder.moreButton.clearColorFilter();
            holder.fillLinkButton.clearColorFilter();
            holder.deleteButton.clearColorFilter();
        }

        // Set on every bind, so the click reports this bind's item rather than the one a recycled
        // row showed before.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void setItems(List<HomeHistoryBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Looks up each child once per inflated row, so binding does not search the view tree again.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon, linkButton, moreButton, fillLinkButton, deleteButton;
        TextView titleView, urlView, sourceLabel;
        View actionMenu, iconBg;

        HistoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.input);
            titleView = itemView.findViewById(R.id.name);
            urlView = itemView.findViewById(R.id.url);
            linkButton = itemView.findViewById(R.id.link);
            moreButton = itemView.findViewById(R.id.iv_more);
            sourceLabel = itemView.findViewById(R.id.tv_source);
            actionMenu = itemView.findViewById(R.id.ll_action_menu);
            iconBg = itemView.findViewById(R.id.ll_icon_bg);
            fillLinkButton = itemView.findViewById(R.id.iv_fill_link);
            deleteButton = itemView.findViewById(R.id.iv_delete);
        }
    }
}
