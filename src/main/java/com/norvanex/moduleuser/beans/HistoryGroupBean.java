/*
 * Groups history entries under a name for the expandable recycler adapter, which asks it for the
 * child count, whether it can expand, and each child. The group time is read once in the
 * constructor, so later changes to the list leave it unchanged.
 */
package com.norvanex.moduleuser.beans;

import com.norvanex.modulebase.views.expandablerecycleradapter.BaseExpandableRecyclerViewAdapter;

import java.util.List;

public class HistoryGroupBean  implements BaseExpandableRecyclerViewAdapter.BaseGroupBean<HistoryChildBean>{


    private List<HistoryChildBean> mList;
    private String mName;
    private long mTime;

    public List<HistoryChildBean> getList() {
        return mList;
    }

    public long getTime() {
        return mTime;
    }

    public HistoryGroupBean(List<HistoryChildBean> list, String name) {
        this.mList = list;
        this.mName = name;
        // A null or empty list gives time 0; otherwise the first child's data is used, e.g. 500 if
        // that entry holds 500.
        this.mTime = (list == null || list.size() <= 0) ? 0 :list.get(0).getData();
    }

    @Override
    public int getChildCount() {
        // A null list counts as empty, so it gives a non-expandable group.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isExpandable() {
        return getChildCount() > 0;
    }

    public String getName() {
        return mName;
    }

    @Override
    public HistoryChildBean getChildAt(int index) {
        // An index at or past the list size gives null, e.g. index 3 of a three-entry list.
        return mList.size()<=index?null:mList.get(index);
    }
}
