/*
 * Groups history entries under a name for a grouped list adapter. The group's time comes from the
 * first entry's data value, or is 0 when the list is null or empty.
 */
package com.norvanex.modulebase.beans;

import java.util.List;

import app.adapter.GroupedListAdapter;

public class HistoryGroupBean implements GroupedListAdapter.Group<HistoryChildBean> {

    private List<HistoryChildBean> mList;
    private String mName;
    private long mTime;

    public HistoryGroupBean(List<HistoryChildBean> list, String name) {
        mList = list;
        mName = name;
        mTime = mList != null && mList.size() > 0 ? mList.get(0).getData() : 0;
    }

    @Override
    public boolean hasChildren() {
        return getChildCount() > 0;
    }

    @Override
    public HistoryChildBean getChild(int index) {
        // An index at or past the list size returns null rather than throwing.
        if (mList.size() <= index) return null;
        return mList.get(index);
    }

    /**
     * Returns the same list object passed to the constructor.
     */
    public List<HistoryChildBean> getChildList() {
        return mList;
    }

    public String getName() {
        return mName;
    }

    public long getTime() {
        return mTime;
    }


    @Override
    public int getChildCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }
}
