/*
 * Binds history groups and their child entries into a grouped RecyclerView list built on
 * GroupedListAdapter. Each child's favicon is loaded through Glide with a rounded-corner transform
 * and a day or night fallback icon. Selection state is kept in two sets, one of group names and
 * one of child ids, which the bind methods read to tick checkboxes. setSelectionMode toggles
 * checkbox visibility and forces a full rebind. removeChildById deletes one child from the backing
 * list and returns a flat position for the caller to use.
 */
package adapters;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import app.util.RoundedCornerTransform;

import com.norvanex.modulebase.beans.HistoryChildBean;
import com.norvanex.modulebase.beans.HistoryGroupBean;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.HashSet;
import java.util.List;

import app.adapter.GroupedListAdapter;

public class HistoryAdapter extends GroupedListAdapter<HistoryGroupBean, HistoryChildBean,
        HistoryAdapter.GroupViewHolder, HistoryAdapter.ChildViewHolder> {


    /**
     * The same list object is shared with the caller and returned by getGroups, so edits on either
     * side affect what gets bound.
     */
    protected List<HistoryGroupBean> groups;

    /**
     * Keyed by group name, so groups that share a name also share one checked state.
     */
    protected final HashSet<String> selectedTitles;
    /**
     * Keyed by child id; onBindChildViewHolder ticks a child's checkbox when its id is in this
     * set.
     */
    protected final HashSet<Long> selectedIds;
    boolean selectionMode = false;

    public HistoryAdapter(List<HistoryGroupBean> groups2) {
        this.groups = groups2;
        selectedTitles = new HashSet<>();
        selectedIds = new HashSet<>();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Counts one slot per group header plus one per child of an expanded group, returning the
     * removed child's flat position or -1. Example: with expanded A(a1, a2) and B(b1), removing b1
     * gives 1 for A, 2 and 3 for a1 and a2, 4 for B, and returns 4.
     */
    public int removeChildById(Long id) {
        if (null == groups) return -1;
        int index = 0;
        for (HistoryGroupBean group : groups) {
            List<HistoryChildBean> childBeans = group.getChildList();
            index++;
            // Children of collapsed groups are neither counted nor searched, so an id that exists
            // only in a collapsed group returns -1 and nothing is removed.
            if (getExpandedGroups().contains(group) && childBeans != null)
                for (HistoryChildBean childBean : childBeans) {
                    if (childBean.getId() == id) {
                        childBeans.remove(childBean);
                        // The method returns right after the removal, so the for-each loop never
                        // continues over the list it has just modified.
                        return index;
                    } else {
                        index++;
                    }
                }
        }

        return -1;
    }

    @Override
    public HistoryGroupBean getGroup(int groupIndex) {
        return groups.get(groupIndex);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childViewHolder, HistoryGroupBean group, HistoryChildBean child) {
        int icon;
        // One theme-dependent drawable serves as the placeholder, the error image and the fallback
        // image when there is no favicon.
        if (BaseApplication.getAppContext().isNightMode()) {
            icon = R.drawable.net_white;
        } else {
            icon = R.drawable.net;
        }
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .placeholder(icon)
                .error(icon)
                .transform(new RoundedCornerTransform(childViewHolder.icon.getContext(), 20));

        String favicon = child.getFavicon();
        // A null or empty favicon still goes through Glide with the same options, so the local
        // icon also gets rounded corners.
        if (!TextUtils.isEmpty(favicon)) {
            com.bumptech.glide.Glide.with(childViewHolder.icon.getContext())
                    .load(favicon)
                    .apply(options)
                    .into(childViewHolder.icon);

        } else {
            com.bumptech.glide.Glide.with(childViewHolder.icon.getContext())
                    .load(icon)
                    .apply(options)
                    .into(childViewHolder.icon);
        }
        childViewHolder.title.setText(child.getRawTitle());
        // If one getter throws, the exception is printed and the fields after it in this block are
        // not set, but the rest of the binding continues.
        try {
            childViewHolder.time.setText(child.getDescData());
            childViewHolder.url.setText(child.getDescUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Checkbox visibility follows selectionMode on every bind, so recycled rows never keep a
        // stale visibility.
        if (selectionMode) {
            childViewHolder.checkBox.setVisibility(View.VISIBLE);
            childViewHolder.checkBox.setChecked(selectedIds.contains(child.getId()));

        } else {
            childViewHolder.checkBox.setVisibility(View.GONE);
        }

        if (BaseApplication.getAppContext().isNightMode()) {
            childViewHolder.title.setTextColor(Color.WHITE);
            childViewHolder.time.setTextColor(Color.GRAY);
            childViewHolder.url.setTextColor(Color.GRAY);
        } else {
            childViewHolder.title.setTextColor(Color.BLACK);
            childViewHolder.time.setTextColor(Color.GRAY);
            childViewHolder.url.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder groupViewHolder, HistoryGroupBean group, boolean isExpand) {
        groupViewHolder.title.setText(group.getName());
        BaseApplication.getAppContext().isNightMode();
        groupViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HistoryAdapter.this.listener != null) {
                    HistoryAdapter.this.listener.onGroupClick(group, true);
                }
            }
        });
        groupViewHolder.checkBox.setChecked(selectedTitles.contains(group.getName()));
        groupViewHolder.checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.norvanex.moduleuser.R.layout.item_history_group, parent, false));
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(com.norvanex.moduleuser.R.layout.item_history_title, parent, false));
    }

    public List<HistoryGroupBean> getGroups() {
        return groups;
    }

    /**
     * Returns the live set, so changes the caller makes are reflected on the next bind.
     */
    public HashSet<Long> getSelectedIds() {
        return selectedIds;
    }

    public HashSet<String> getSelectedTitles() {
        return selectedTitles;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * notifyDataSetChanged makes every visible row rebind, so checkbox visibility switches at
     * once.
     */
    public void setSelectionMode(boolean b) {
        selectionMode = b;
        notifyDataSetChanged();
    }

    /**
     * Header row holder with the group title and selection checkbox; an expand change does nothing
     * to the row.
     */
    static class GroupViewHolder extends GroupedListAdapter.GroupHolder {

        TextView title;
        AppCompatCheckBox checkBox;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(com.norvanex.moduleuser.R.id.tv_head_title);
            checkBox = itemView.findViewById(com.norvanex.moduleuser.R.id.acb_select);
        }

        @Override
        protected void onExpandChanged(RecyclerView.Adapter adapter, boolean isExpand) {

        }

    }

    /**
     * Child row holder with the favicon, title, time, URL and selection checkbox.
     */
    static class ChildViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title, time, url;
        AppCompatCheckBox checkBox;


        ChildViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.norvanex.moduleuser.R.id.iv_icon);
            title = itemView.findViewById(com.norvanex.moduleuser.R.id.tv_title);
            time = itemView.findViewById(com.norvanex.moduleuser.R.id.tv_time);
            url = itemView.findViewById(com.norvanex.moduleuser.R.id.tv_url);
            checkBox = itemView.findViewById(com.norvanex.moduleuser.R.id.acb_select);
        }
    }
}
