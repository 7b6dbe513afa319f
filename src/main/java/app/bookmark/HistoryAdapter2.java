/*
 * Shows browsing history as date groups, each with its child entries, on top of
 * GroupedListAdapter, which calls the group and child bind methods shown here. Child rows draw a
 * timeline (a dot only on a group's first entry, and a line unless the entry is the only one),
 * truncated title and URL text, and a checkbox in select mode. Theme colours are stored once by
 * initColors, so the constructor, refresh and setGroups reload them. setGroups does not notify, so
 * the caller must trigger a redraw.
 */
package app.bookmark;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GroupedListAdapter;
import app.image.ImageLoader;
import app.util.ThemeUtils;
import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.HistoryGroupBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class HistoryAdapter2 extends GroupedListAdapter<HistoryGroupBean, HistoryChildBean,
        HistoryAdapter2.DateHeaderHolder, HistoryAdapter2.HistoryItemHolder> {

    private boolean nightMode;
    /**
     * Null or empty text comes back unchanged. Longer text is cut to maxLength and "..." is added,
     * so 600 characters with a limit of 512 becomes 515 characters.
     */
    private String truncate(String text, int maxLength) {
        if (TextUtils.isEmpty(text)){
            return text;
        }
        if(text.length()>maxLength){
            return text.substring(0, maxLength) + "...";
        }else {
            return text;
        }
    }

    private List<HistoryGroupBean> groups;
    
    // Multi-select state
    private boolean selectMode = false;
    /**
     * Ids of checked history entries. Child binding reads this set to set each checkbox.
     */
    private HashSet<Long> selectedIds = new HashSet<>();
    /**
     * Returned through getSelectedUrls. This class does not read or change it.
     */
    private HashSet<String> selectedUrls = new HashSet<>();

    // Theme-specific colors
    private int nightGroupTitleColor, lightGroupTitleColor;
    private int nightTitleColor, lightTitleColor;
    private int nightUrlColor, lightUrlColor;
    private int nightTimeColor, lightTimeColor;
    private int nightLineColor, lightLineColor;
    private int nightDotColor, lightDotColor;

    public HistoryAdapter2(List<HistoryGroupBean> groups) {
        // The shown groups are the adapter's own list (getGroups), which HistoryPanel clears and
        // refills from the given one; holding the caller's list would empty it.
        this.groups = groups != null ? new ArrayList<>(groups) : new ArrayList<>();
        initColors();
    }

    private void initColors() {
        // The theme is stored here and not read again per bind, so a theme change needs refresh or
        // setGroups to apply.
        nightMode = BaseApplication.getAppContext().getNightModeParent();

        // Night mode (dark theme) colors
        nightGroupTitleColor = ThemeUtils.colorGray;
        lightGroupTitleColor = Color.parseColor("#1C1F4A");
        nightTitleColor = ThemeUtils.colorLight;
        nightUrlColor = ThemeUtils.colorGray;
        nightTimeColor = ThemeUtils.colorGray;
        nightLineColor = ThemeUtils.colorDark2A;
        nightDotColor = ThemeUtils.colorBlue;

        // Light mode (white theme) colors
        lightTitleColor = Color.parseColor("#1C1F4A");
        lightUrlColor = Color.parseColor("#801C1F4A");            // 50% alpha
        lightTimeColor = Color.parseColor("#801C1F4A");           // 50% alpha
        lightLineColor = Color.parseColor("#E2E8F0");
        lightDotColor = Color.parseColor("#3148D9");
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    protected int getChildViewType(HistoryGroupBean group, HistoryChildBean item) {
        // All children share one view type (2) and all groups another (1), so each uses a single
        // layout.
        return 2;
    }

    @Override
    public HistoryGroupBean getGroup(int groupPosition) {
        return groups != null ? groups.get(groupPosition) : null;
    }

    @Override
    protected int getGroupViewType(HistoryGroupBean group) {
        return 1;
    }

    public List<HistoryGroupBean> getGroups() {
        // Returns the internal copy, not the list passed in, so changes through this reference
        // change what the adapter shows.
        return groups;
    }

    public HashSet<Long> getSelectedIds() {
        // Returns the live set, so changes made by the caller appear on the next bind.
        return selectedIds;
    }

    public HashSet<String> getSelectedUrls() {
        return selectedUrls;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public void onBindChildViewHolder(HistoryItemHolder holder, HistoryGroupBean group,
                                      HistoryChildBean item) {
        // Both title and URL are limited to 512 characters before HTML parsing.
        setTruncatedText(holder.titleView, item.getTitle(), 512);
        setTruncatedText(holder.urlView, item.getUrl(), 512);
        holder.timeView.setText(item.getDescData());

        if (nightMode) {
            // Night mode styling
            holder.titleView.setTextColor(nightTitleColor);
            holder.urlView.setTextColor(nightUrlColor);
            holder.timeView.setTextColor(nightTimeColor);
            holder.timeView.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 6));
            holder.iconView.setBackground(ThemeUtils.createRoundRect(ThemeUtils.colorDark30, 18));
            // The card background is replaced in both themes, so a recycled holder does not keep
            // the other theme's drawable.
            View card = holder.itemView.findViewById(R.id.cl_card);
            if (card != null) {
                card.setBackground(createCardBackground());
            }
        } else {
            // Light mode styling
            holder.titleView.setTextColor(lightTitleColor);
            holder.urlView.setTextColor(lightUrlColor);
            holder.timeView.setTextColor(lightTimeColor);
            holder.timeView.setBackgroundResource(R.drawable.bg_history_item_time);
            holder.iconView.setBackgroundResource(R.drawable.bg_history_item_icon);
            View card = holder.itemView.findViewById(R.id.cl_card);
            if (card != null) {
                card.setBackgroundResource(R.drawable.bg_history_item_card);
            }
        }

        // Update timeline dot color
        if (holder.dotView != null) {
            // A new oval drawable is made on each bind, using the current theme's dot colour.
            holder.dotView.setBackground(createDotBackground());
        }

        // Update timeline line color
        if (holder.lineView != null) {
            holder.lineView.setBackgroundColor(nightMode ? nightLineColor : lightLineColor);
        }

        ImageLoader.getInstance()
                .loadUrl(holder.iconView.getContext(), item.getFavicon(), holder.iconView, 12);

        List<HistoryChildBean> items = group.getChildList();
        // Position is found by object identity (==), so the bound item must be the same instance
        // held in the group's child list. In a group of three, the first entry shows the dot and
        // the line, and the other two show only the line. A single entry shows the dot with no
        // line.
        boolean isFirst = !items.isEmpty() && items.get(0) == item;
        boolean isLast = !items.isEmpty() && items.get(items.size() - 1) == item;

        // Show dot only for the first item, hide the line when the item is the only one
        holder.dotView.setVisibility(isFirst ? View.VISIBLE : View.GONE);
        if (isFirst && isLast) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        // Handle select mode
        if (selectMode) {
            // The checkbox drawable follows the theme, and its checked state comes from
            // selectedIds for every bound row.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setButtonDrawable(nightMode
                    ? R.drawable.sel_history_checkbox_night
                    : R.drawable.sel_history_checkbox);
            holder.checkBox.setChecked(selectedIds.contains(item.getId()));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindGroupViewHolder(DateHeaderHolder holder, HistoryGroupBean group,
                                      boolean expanded) {
        // Shows the group name, a middle dot and the number of children, for example "X · 5" for a
        // group named X with five entries.
        holder.dateView.setText(group.getName() + " · " + group.getChildCount());
        holder.dateView.setTextColor(nightMode ? nightGroupTitleColor : lightGroupTitleColor);
    }

    @Override
    public HistoryItemHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_child_layer, parent, false);
        return new HistoryItemHolder(view);
    }

    @Override
    public DateHeaderHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history_group_layer, parent, false);
        return new DateHeaderHolder(view);
    }

    public void refresh() {
        // Reloads the night-mode flag and colours before redrawing, so rows pick up a theme
        // change.
        initColors();
        notifyDataSetChanged();
    }

    /**
     * Replace the data and reload the theme colors
     */
    public void setGroups(List<HistoryGroupBean> groups) {
        // Copies the list like the constructor does, and a null list becomes empty. No notify is
        // sent here, so rows change only after the caller redraws, for example through refresh.
        this.groups = groups != null ? new ArrayList<>(groups) : new ArrayList<>();
        initColors();
    }

    /**
     * Set select mode and refresh UI
     */
    public void setSelectMode(boolean selectMode) {
        // Unlike the bookmark adapter, leaving select mode here keeps selectedIds as they are.
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    static class DateHeaderHolder extends GroupedListAdapter.GroupHolder {
        TextView dateView;

        DateHeaderHolder(View view) {
            super(view);
            dateView = view.findViewById(R.id.tv_date);
        }

        @Override
        protected void onSelectChanged(RecyclerView.Adapter adapter, boolean selected) {
            // Day group selection not supported for history
        }
    }

    static class HistoryItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView timeView;
        TextView urlView;
        android.widget.CheckBox checkBox;
        View dotView;
        View lineView;

        HistoryItemHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.iv_icon);
            titleView = view.findViewById(R.id.tv_title);
            timeView = view.findViewById(R.id.tv_time);
            urlView = view.findViewById(R.id.tv_url);
            checkBox = view.findViewById(R.id.cb_select);
            dotView = view.findViewById(R.id.v_dot);
            lineView = view.findViewById(R.id.v_line);
        }
    }

    private void setTruncatedText(TextView tv, String text, int max) {
        String truncated = truncate(text, max);
        if (TextUtils.isEmpty(truncated)) {
            tv.setText("");
            return;
        }
        // Only text containing "<font" is parsed as HTML. If parsing throws, the raw text is shown
        // instead.
        if (truncated.contains("<font")) {
            try {
                tv.setText(Html.fromHtml(truncated));
            } catch (Exception ignored) {
                tv.setText(truncated);
            }
            return;
        }
        tv.setText(truncated);
    }

    private GradientDrawable createDotBackground() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(nightMode ? nightDotColor : lightDotColor);
        return shape;
    }

    private GradientDrawable createCardBackground() {
        // Used only in night mode. Day mode uses the bg_history_item_card drawable instead.
        return ThemeUtils.createRoundRect(ThemeUtils.colorNearBlack, 16);
    }
}
