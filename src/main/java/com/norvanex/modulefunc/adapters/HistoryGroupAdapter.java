/*
 * Shows history groups as cards in a RecyclerView, each card a device header and, when expanded, a
 * list of that group's tab entries built at bind time. setGroups replaces the list and marks every
 * new group expanded. bind reads that shared expanded set to choose the arrow, container
 * visibility and whether to build tab rows. Tapping a header with children toggles the group in
 * the set and rebinds only that item. Tapping a tab row passes the group and tab to the listener
 * registered through setListener.
 */
package com.norvanex.modulefunc.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.HistoryGroupBean;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.image.ImageLoader;
import com.bumptech.glide.request.RequestOptions;
import app.util.RelativeTimeFormatter;
import app.util.RoundedCornerTransform;
import app.util.UrlUtils;

public class HistoryGroupAdapter extends RecyclerView.Adapter<HistoryGroupAdapter.GroupViewHolder> {

    /**
     * Backing list in display order; each adapter position indexes straight into it.
     */
    private final List<HistoryGroupBean> groups = new ArrayList<>();
    /**
     * Groups whose tab rows are shown; membership uses the bean's equals and hashCode, so a group
     * counts as expanded only while an equal bean is in the set.
     */
    private final Set<HistoryGroupBean> expandedGroups = new HashSet<>();
    /**
     * Optional; tab clicks are dropped while it is null.
     */
    private HistoryGroupAdapter.OnTabClickListener listener;

    /**
     * Goes through setGroups so the initial groups also start expanded.
     */
    public HistoryGroupAdapter(List<HistoryGroupBean> groupBeanList) {
        this.setGroups(groupBeanList);
    }

    @Override
    public HistoryGroupAdapter.GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remote_device_card, parent, false);
        return new HistoryGroupAdapter.GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryGroupAdapter.GroupViewHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * Replaces the content and resets expansion, so every group in the new list starts expanded
     * and removed groups leave no state behind. A null list leaves the adapter empty. No notify
     * method is called here, so a caller changing data after the adapter is attached has to notify
     * it separately.
     */
    public void setGroups(List<HistoryGroupBean> newGroups) {
        groups.clear();
        expandedGroups.clear();

        if (newGroups != null) {
            groups.addAll(newGroups);
            // 默认展开所有分组
            expandedGroups.addAll(newGroups);
        }
    }

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inner, not static, so it can read expandedGroups and listener and call back into the
     * adapter.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final View headerContainer;
        private final FrameLayout deviceIconContainer;
        private final ImageView deviceIcon;
        private final TextView deviceName;
        private final View syncDot;
        private final TextView syncStatus;
        private final ImageView arrowIcon;
        private final LinearLayout tabsContainer;

        public GroupViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headerContainer = itemView.findViewById(R.id.header_container);
            deviceIconContainer = itemView.findViewById(R.id.device_icon_container);
            deviceIcon = itemView.findViewById(R.id.iv_device_icon);
            deviceName = itemView.findViewById(R.id.tv_device_name);
            syncDot = itemView.findViewById(R.id.dot_sync);
            syncStatus = itemView.findViewById(R.id.tv_sync_status);
            arrowIcon = itemView.findViewById(R.id.iv_arrow);
            tabsContainer = itemView.findViewById(R.id.tabs_container);
        }

        /**
         * Rebuilds the whole card on every bind: theme, icons and texts are set again, and tab
         * rows are removed and re-inflated, so a recycled holder keeps nothing from a previous
         * group.
         */
        public void bind(HistoryGroupBean groupBean) {
            // Set to 1 when night mode is on or the incognito value is nonzero; every later
            // drawable and color choice takes the dark variant while it is nonzero.
            int colorful = 0;
            if (BaseApplication.getAppContext().isNightMode() ||
                    BaseApplication.getAppContext().isOpenIncognitog() != 0) {
                colorful = 1;
            }

            Context context = itemView.getContext();
            // Read once per bind; the header click handler checks the set again at click time
            // instead of using this value.
            final boolean isExpanded = expandedGroups.contains(groupBean);

            // 设置卡片背景
            rootView.setBackgroundResource(colorful != 0 ?
                    R.drawable.bg_remote_device_card_dark : R.drawable.bg_remote_device_card);

            // 设置设备图标背景
            deviceIconContainer.setBackgroundResource(colorful != 0 ?
                    R.drawable.bg_remote_device_icon_dark : R.drawable.bg_remote_device_icon);

            // 设置设备图标
            if (groupBean.getName().toLowerCase().contains("${mobile}")) {
                // The lowercased name is searched for the literal ${mobile} marker; any other
                // name, including one carrying ${pc}, gets the pc icon. Both markers are then
                // stripped from the shown name, so "Laptop${pc}" displays as "Laptop".
                deviceIcon.setImageResource(colorful != 0 ? R.drawable.mobile_2_white : R.drawable.mobile_2);
                deviceIcon.clearColorFilter();
            } else {
                deviceIcon.setImageResource(colorful != 0 ? R.drawable.pc_white : R.drawable.pc);
                deviceIcon.clearColorFilter();
            }

            // 设置设备名称
            deviceName.setText(groupBean.getName()
                    .replace("${pc}", "")
                    .replace("${mobile}", ""));
            deviceName.setTextColor(colorful != 0 ? Color.parseColor("#F3F4F6") : Color.parseColor("#111827"));

            // 设置同步状态文本
            try {
                // Any exception while formatting the group's time falls back to a fixed text, so
                // the status never keeps a previous group's value.
                String status = RelativeTimeFormatter.format(new Date(groupBean.getTime()));
                syncStatus.setText(status);
            } catch (Exception e) {
                syncStatus.setText("刚才同步");
            }

            // 设置箭头方向
            arrowIcon.setRotation(isExpanded ? 270 : 90);

            // 设置箭头与标签容器可见性
            arrowIcon.setVisibility(groupBean.getChildCount() > 0 ? View.VISIBLE : View.GONE);
            // The arrow, rotated 270 when expanded and 90 when collapsed, is hidden for groups
            // with no children; the container follows only the expansion flag.
            tabsContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);

            // 清空旧标签
            tabsContainer.removeAllViews();

            // Rows are built only for an expanded group with a non-null list, so expanding or
            // collapsing needs a full rebind of the item.
            List<HistoryChildBean> tabs = groupBean.getChildList();
            if (tabs != null && isExpanded) {
                for (int i = 0; i < tabs.size(); i++) {
                    // Final so the click listener created in this iteration captures this tab.
                    final HistoryChildBean tab = tabs.get(i);

                    // 创建标签项
                    View tabView = LayoutInflater.from(context)
                            .inflate(R.layout.item_remote_device_tab, tabsContainer, false);

                    // 查找视图组件 - 这些ID必须在XML中存在
                    ImageView tabIcon = tabView.findViewById(R.id.iv_tab_icon);
                    TextView tabIconLetter = tabView.findViewById(R.id.tv_icon_letter);
                    TextView tabTitle = tabView.findViewById(R.id.tv_tab_title);
                    TextView tabDomain = tabView.findViewById(R.id.tv_tab_domain);

                    // 设置图标背景
                    tabIconLetter.setBackgroundResource(colorful != 0 ?
                            R.drawable.bg_remote_device_icon_dark : R.drawable.bg_remote_device_icon);
                    tabIconLetter.setTextColor(colorful != 0 ? Color.parseColor("#F3F4F6") : Color.parseColor("#111827"));

                    // 设置文字颜色
                    tabTitle.setTextColor(colorful != 0 ? Color.parseColor("#F3F4F6") : Color.parseColor("#111827"));
                    tabDomain.setTextColor(Color.parseColor(colorful != 0 ? "#9CA3AF" : "#6B7280"));

                    // 设置标签信息
                    String title = tab.getRawTitle();
                    tabTitle.setText(title);

                    // 设置域名，解析失败时显示原始地址
                    String domain = null;
                    try {
                        // If domain parsing throws, the raw URL is shown under the title instead.
                        domain = UrlUtils.getDomain(tab.getRawUrl());
                    } catch (Exception e) {
                        domain = tab.getRawUrl();
                    }
                    tabDomain.setText(domain);

                    // 处理favicon
                    int netDrawable = 0;
                    if (colorful != 0) {
                        netDrawable = R.drawable.net_white;
                    } else {
                        netDrawable = R.drawable.net;
                    }
                    // Icon choice falls through three cases: a stored favicon, or one derived from
                    // the URL, is loaded into the image view; otherwise the title's first
                    // character is shown in the letter view; otherwise the globe drawable is
                    // shown.
                    String favicon = tab.getFavicon();
                    if (TextUtils.isEmpty(favicon)) {
                        try {
                            favicon = UrlUtils.getFaviconUrl(tab.getRawUrl());
                        } catch (Exception e) {
                            // A malformed URL leaves no favicon; the letter or globe is shown.
                        }
                    }

                    if (!TextUtils.isEmpty(favicon)) {
                        tabIconLetter.setVisibility(View.GONE);
                        tabIcon.setVisibility(View.VISIBLE);
                        RequestOptions ro = new RequestOptions()
                                .placeholder(netDrawable)
                                .transform(new RoundedCornerTransform(context, 20))
                                .error(netDrawable);
                        // Loads asynchronously with rounded corners from RoundedCornerTransform,
                        // showing the globe while loading and if loading fails.
                        ImageLoader.with(context).load(favicon).apply(ro).into(tabIcon);
                    } else if (!TextUtils.isEmpty(title)) {
                        // First character of the title, uppercased below; for a title "news" the
                        // letter view shows "N".
                        String c = title.substring(0, 1);
                        tabIconLetter.setText(c.toUpperCase());
                        tabIconLetter.setVisibility(View.VISIBLE);
                        tabIcon.setVisibility(View.GONE);
                    } else {
                        tabIconLetter.setVisibility(View.GONE);
                        tabIcon.setVisibility(View.VISIBLE);
                        tabIcon.setImageResource(netDrawable);
                    }

                    // 设置标签点击事件
                    tabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener field is read at click time, so one set after binding
                            // still receives clicks.
                            if (listener != null) {
                                listener.onTabClick(groupBean, tab);
                            }
                        }
                    });

                    tabsContainer.addView(tabView);
                }
            }

            // 设置头部点击事件
            headerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Groups reporting no children ignore header taps, so they stay in their
                    // default expanded state.
                    if (groupBean.getChildCount() > 0) {
                        if (expandedGroups.contains(groupBean)) {
                            expandedGroups.remove(groupBean);
                        } else {
                            expandedGroups.add(groupBean);
                        }
                        // Only this item is rebound, using the holder's current adapter position.
                        outerAdapter().notifyItemChanged(getAdapterPosition());
                    }
                }
            });
        }

        /**
         * Gives the anonymous click listener a reference to the enclosing adapter.
         */
        private HistoryGroupAdapter outerAdapter() {
            return HistoryGroupAdapter.this;
        }
    }

    /**
     * Callback for tab row taps, receiving the card's group and the tapped tab.
     */
    public interface OnTabClickListener {
        void onTabClick(HistoryGroupBean groupBean, HistoryChildBean tab);
    }
}
