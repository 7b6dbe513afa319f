/*
 * Base list adapter whose items list is read by subclasses; the add and remove methods change that
 * list and then call notifyDataSetChanged so the ListView redraws.
 */
package com.norvanex.modulebase.views.pullListView;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PulmBaseAdapter<T> extends BaseAdapter{
    protected List<T> items;
    public PulmBaseAdapter()
    {
        items = new ArrayList<T>();
    }


    /**
     *
     * @param list 需要展示的数据
     * @param isclear true = clear all before add
     *                false = add to tail
     */
    public void addMoreItems(List<T> list,boolean isclear)
    {
        if(isclear) {
            items.clear();
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void removeAllItems()
    {
        items.clear();
        notifyDataSetChanged();
    }

    public PulmBaseAdapter(List<T> data)
    {
        // Keeps the caller's list by reference, so later adds and clears through this adapter
        // change that same list.
        items = data;
    }
    public void addMoreItems(int index,List<T> list)
    {
        // index must lie between 0 and the current size inclusive, or addAll throws
        // IndexOutOfBoundsException.
        items.addAll(index,list);
        notifyDataSetChanged();
    }
}
