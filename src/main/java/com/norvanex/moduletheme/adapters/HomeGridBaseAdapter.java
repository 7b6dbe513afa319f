package com.norvanex.moduletheme.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.example.moduledatabase.sql.model.LauncherIconBean;

import java.util.ArrayList;

/**
 * Common base of the home icon grid adapters. The tag tells where the grid is shown: 0 is the home
 * page, 1 the secondary ("more") grid.
 */
public abstract class HomeGridBaseAdapter extends BaseAdapter {
    protected final Context mContext;
    protected final ArrayList<LauncherIconBean> list;
    protected final int mTag;

    public HomeGridBaseAdapter(Context mContext, ArrayList<LauncherIconBean> list, int tag) {
        this.mContext = mContext;
        this.list = list;
        this.mTag = tag;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
