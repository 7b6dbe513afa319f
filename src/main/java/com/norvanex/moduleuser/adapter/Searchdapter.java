/*
 * Backs a ListView of search suggestions built from HomeHistoryBean entries, each tagged with a
 * source string such as history, bookmark or tabs. getView inflates or recycles a row, then binds
 * it in a fixed sequence: source tag, action buttons, text, icon, and finally day or night colors.
 * All of these steps read one night-mode flag fetched once per row. User actions never change the
 * list here; they go out through SearchActionListener as a string (name or URL) or a row position,
 * and a null listener turns every click into a no-op.
 */
package com.norvanex.moduleuser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.List;

import app.image.ImageLoader;

import app.util.UrlUtils;

public class Searchdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to the same list show up on the
     * next refresh; every count, item lookup and bind reads from it.
     */
    private final List<HomeHistoryBean> data_list;
    private final LayoutInflater mInflater;
    private final Context mcontext;
    /**
     * May be null; every click handler checks it before calling, so rows still render without a
     * listener.
     */
    private final SearchActionListener mCallBack;

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups; the two sets of fill-link and delete buttons are the pop-up menu pair and the
     * inline pair that bindActions chooses between.
     */
    private static final class SearchViewHolder {
        TextView title;
        TextView url;
        ImageView icon;
        ImageView linkButton;
        TextView sourceTag;
        ImageView moreButton;
        View actionMenu;
        ImageView fillLinkButton;
        ImageView deleteButton;
        ImageView fillLinkSecondButton;
        ImageView deleteSecondButton;
    }

    /**
     * onLinkClick gets a string to use as a link: the entry's URL from the fill buttons, or its
     * name from the main link button. onDeleteClick gets the adapter position of a history row,
     * and onSourceClick gets the URL of a tabs entry.
     */
    public interface SearchActionListener {
        void onLinkClick(String url);
        void onDeleteClick(int position);
        void onSourceClick(String url);
    }

    public Searchdapter(Context context, List<HomeHistoryBean> data_list, SearchActionListener callback) {
        this.data_list = data_list;
        this.mInflater = LayoutInflater.from(context);
        this.mcontext = context;
        this.mCallBack = callback;
    }

    /**
     * Returns the same list the adapter renders, so edits through it need notifyDataSetChanged
     * before the list view matches them.
     */
    public List<HomeHistoryBean> getData_list() {
        return data_list;
    }

    @Override
    public int getCount() {
        return data_list.size();
    }

    @Override
    public HomeHistoryBean getItem(int position) {
        return data_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are inserted or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder holder;

        // A null convertView means no row is available for reuse; the new row's holder is stored
        // as its tag, which the else branch reads back for recycled rows.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.search_item, parent, false);
            holder = new SearchViewHolder();
            holder.title = convertView.findViewById(R.id.name);
            holder.url = convertView.findViewById(R.id.url);
            holder.icon = convertView.findViewById(R.id.input);
            holder.linkButton = convertView.findViewById(R.id.link);
            holder.sourceTag = convertView.findViewById(R.id.tv_source);
            holder.moreButton = convertView.findViewById(R.id.iv_more);
            holder.actionMenu = convertView.findViewById(R.id.ll_action_menu);
            holder.fillLinkButton = convertView.findViewById(R.id.iv_fill_link);
            holder.deleteButton = convertView.findViewById(R.id.iv_delete);
            holder.fillLinkSecondButton = convertView.findViewById(R.id.iv_fill_link_2);
            holder.deleteSecondButton = convertView.findViewById(R.id.iv_delete_2);

            convertView.setTag(holder);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }
        HomeHistoryBean bean = data_list.get(position);
        // Read once and passed to every helper so all parts of the row use the same theme.
        boolean nightMode = BaseApplication.getAppContext().getNightModeParent();

        String type = bean.getSource();
        // Both history and history_kw count as history for deleting, but only history gets a
        // source label in bindSourceTag.
        boolean isHistory = "history".equals(type) || "history_kw".equals(type);
        boolean hasLink = !TextUtils.isEmpty(bean.getUrl());
        boolean isTabs = "tabs".equals(type);
        // Each helper resets every view it touches on every call, because a recycled row still
        // carries the previous entry's visibility, listeners and tints.
        bindSourceTag(holder, bean, type, nightMode);
        bindActions(holder, bean, position, isHistory, hasLink, isTabs);
        bindText(holder, bean);
        bindIcon(holder, bean, nightMode);
        applyTheme(holder, nightMode);

        return convertView;
    }

    private void bindSourceTag(SearchViewHolder holder, HomeHistoryBean bean, String type, boolean nightMode) {
        // Clears the tabs arrow and click handler first; a recycled row that last showed a tabs
        // entry would otherwise keep them.
        holder.sourceTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.sourceTag.setOnClickListener(null);

        if ("history".equals(type)) {
            holder.sourceTag.setVisibility(View.VISIBLE);
            holder.sourceTag.setText(R.string.hisotry);
            holder.sourceTag.setBackgroundResource(nightMode ? R.drawable.bg_search_source_history_night : R.drawable.bg_search_source_history);
            holder.sourceTag.setTextColor(Color.parseColor(nightMode ? "#9CA3AF" : "#6B7280"));
            return;
        }

        if ("bookmark".equals(type)) {
            holder.sourceTag.setVisibility(View.VISIBLE);
            holder.sourceTag.setText(R.string.bookmark);
            holder.sourceTag.setBackgroundResource(nightMode ? R.drawable.bg_search_source_bookmark_night : R.drawable.bg_search_source_bookmark);
            holder.sourceTag.setTextColor(Color.parseColor(nightMode ? "#FBBF24" : "#D97706"));
            return;
        }

        // Only tabs rows make the tag clickable; a tap reports the entry's URL through
        // onSourceClick.
        if ("tabs".equals(type)) {
            holder.sourceTag.setVisibility(View.VISIBLE);
            holder.sourceTag.setText(R.string.multi_tab_title);
            holder.sourceTag.setBackgroundResource(nightMode ? R.drawable.bg_search_source_tabs_night : R.drawable.bg_search_source_tabs);
            holder.sourceTag.setTextColor(Color.parseColor(nightMode ? "#60A5FA" : "#2563EB"));
            holder.sourceTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_search_tab_go, 0);
            holder.sourceTag.setCompoundDrawablePadding(6);
            holder.sourceTag.setOnClickListener(v -> {
                if (mCallBack != null) {
                    mCallBack.onSourceClick(bean.getUrl());
                }
            });
            return;
        }

        // Any other source, including null and history_kw, hides the tag.
        holder.sourceTag.setVisibility(View.GONE);
    }

    private void bindActions(SearchViewHolder holder, HomeHistoryBean bean, int position,
                             boolean isHistory, boolean hasLink, boolean isTabs) {
        // The main link button is always shown and reports the entry's name rather than its URL.
        holder.linkButton.setVisibility(View.VISIBLE);
        holder.linkButton.setOnClickListener(v -> {
            if (mCallBack != null) {
                mCallBack.onLinkClick(bean.getName());
            }
        });

        // Closed on each bind so an open menu does not carry over to a recycled row.
        holder.actionMenu.setVisibility(View.GONE);
        // Counts the always-present link button, plus delete for history and fill-link when a URL
        // exists. For example, a history row with a URL gives 1+1+1=3, so its extra actions move
        // into the menu behind the more button. A bookmark with a URL gives 0+1+1=2 and shows its
        // fill-link button inline.
        int actionCount = (isHistory ? 1 : 0) + (hasLink ? 1 : 0) + 1;
        if (actionCount > 2) {
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.fillLinkSecondButton.setVisibility(View.GONE);
            holder.deleteSecondButton.setVisibility(View.GONE);
            // Toggles the menu holding fillLinkButton and deleteButton between shown and hidden.
            holder.moreButton.setOnClickListener(v -> holder.actionMenu.setVisibility(
                    holder.actionMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE
            ));
        } else {
            holder.moreButton.setVisibility(View.GONE);
            // Tabs rows never get the inline fill-link button, even with a URL, so such a row
            // shows only the link button plus its clickable tag.
            if (hasLink && !isTabs) {
                holder.fillLinkSecondButton.setVisibility(View.VISIBLE);
                holder.fillLinkSecondButton.setOnClickListener(v -> {
                    if (mCallBack != null) {
                        mCallBack.onLinkClick(bean.getUrl());
                    }
                });
            } else {
                holder.fillLinkSecondButton.setVisibility(View.GONE);
                holder.fillLinkSecondButton.setOnClickListener(null);
            }
            if (isHistory) {
                holder.deleteSecondButton.setVisibility(View.VISIBLE);
                holder.deleteSecondButton.setOnClickListener(v -> {
                    if (mCallBack != null) {
                        // The position captured here is the one at bind time; the listener is
                        // replaced on every rebind.
                        mCallBack.onDeleteClick(position);
                    }
                });
            } else {
                holder.deleteSecondButton.setVisibility(View.GONE);
                holder.deleteSecondButton.setOnClickListener(null);
            }
        }

        // The menu buttons are set up in both branches, so their state is correct whenever the
        // menu is opened; each one also closes the menu after reporting.
        if (hasLink) {
            holder.fillLinkButton.setVisibility(View.VISIBLE);
            holder.fillLinkButton.setOnClickListener(v -> {
                if (mCallBack != null) {
                    mCallBack.onLinkClick(bean.getUrl());
                }
                holder.actionMenu.setVisibility(View.GONE);
            });
        } else {
            holder.fillLinkButton.setVisibility(View.GONE);
            holder.fillLinkButton.setOnClickListener(null);
        }

        if (isHistory) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(v -> {
                if (mCallBack != null) {
                    mCallBack.onDeleteClick(position);
                }
                holder.actionMenu.setVisibility(View.GONE);
            });
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.deleteButton.setOnClickListener(null);
        }
    }

    private void bindText(SearchViewHolder holder, HomeHistoryBean bean) {
        // The HTML variants take priority so the text can carry markup; an empty HTML title falls
        // back to the plain name.
        if (!TextUtils.isEmpty(bean.getNameHtml())) {
            Spanned title = Html.fromHtml(bean.getNameHtml());
            holder.title.setText(title);
        } else {
            holder.title.setText(bean.getName());
        }

        if (!TextUtils.isEmpty(bean.getUrlHtml())) {
            Spanned url = Html.fromHtml(bean.getUrlHtml());
            holder.url.setText(url);
            holder.url.setVisibility(View.VISIBLE);
        } else {
            // The URL line is cleared and hidden when there is no HTML URL, even if the entry has
            // a plain URL.
            holder.url.setText("");
            holder.url.setVisibility(View.GONE);
        }
    }

    private void bindIcon(SearchViewHolder holder, HomeHistoryBean bean, boolean nightMode) {
        // Picks the first usable source: the entry's URL, else the name when UrlUtils accepts it
        // as a URL, else the local history icon.
        String iconSource = bean.getUrl();
        if (!TextUtils.isEmpty(iconSource)) {
            // Removes any night tint left from a recycled fallback icon before loading the site
            // icon.
            holder.icon.clearColorFilter();
            ImageLoader.getInstance().loadUrl(mcontext, UrlUtils.getIconUrl(iconSource), holder.icon, 50);
            return;
        }

        String title = bean.getName();
        if (UrlUtils.isSupportedUrl(title)) {
            holder.icon.clearColorFilter();
            ImageLoader.getInstance().loadUrl(mcontext, UrlUtils.getIconUrl(title), holder.icon, 50);
            return;
        }

        // Only the fallback icon is tinted at night; loaded site icons keep their own colors.
        holder.icon.setImageResource(R.drawable.ic_search_history);
        if (nightMode) {
            holder.icon.setColorFilter(Color.parseColor("#94A3B8"));
        } else {
            holder.icon.clearColorFilter();
        }
    }

    private void applyTheme(SearchViewHolder holder, boolean nightMode) {
        holder.title.setTextColor(Color.parseColor(nightMode ? "#F8FAFC" : "#1F2937"));
        holder.url.setTextColor(Color.parseColor(nightMode ? "#94A3B8" : "#9CA3AF"));

        // Treats the icon's parent as the wrapper whose background frames it; a null parent skips
        // that step.
        View iconWrapper = (View) holder.icon.getParent();
        if (iconWrapper != null) {
            iconWrapper.setBackgroundResource(nightMode ? R.drawable.bg_search_item_icon_night : R.drawable.bg_search_item_icon);
        }
        holder.actionMenu.setBackgroundResource(nightMode ? R.drawable.bg_search_action_menu_night : R.drawable.bg_search_action_menu);
        // All six action buttons get one shared tint at night and lose it by day, so a recycled
        // row never keeps the other theme's tint.
        int iconTint = Color.parseColor("#94A3B8");
        if (nightMode) {
            holder.linkButton.setColorFilter(iconTint);
            holder.moreButton.setColorFilter(iconTint);
            holder.fillLinkButton.setColorFilter(iconTint);
            holder.deleteButton.setColorFilter(iconTint);
            holder.fillLinkSecondButton.setColorFilter(iconTint);
            holder.deleteSecondButton.setColorFilter(iconTint);
        } else {
            holder.linkButton.clearColorFilter();
            holder.moreButton.clearColorFilter();
            holder.fillLinkButton.clearColorFilter();
            holder.deleteButton.clearColorFilter();
            holder.fillLinkSecondButton.clearColorFilter();
            holder.deleteSecondButton.clearColorFilter();
        }
    }
}
