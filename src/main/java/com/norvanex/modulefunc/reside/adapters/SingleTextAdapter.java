package com.norvanex.modulefunc.reside.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.moduledatabase.sql.model.AboutHistoryItem;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.List;

import app.util.ThemeUtils;

/**
 * One line per recent page in the side menu's history card: the page title, or its url when the
 * title is empty. The text colour follows the night mode each time rows are drawn, so a theme
 * change only needs notifyDataSetChanged.
 */
public class SingleTextAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<AboutHistoryItem> mItems;

    public SingleTextAdapter(Context context, List<AboutHistoryItem> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public AboutHistoryItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        AboutHistoryItem item = getItem(position);
        textView.setText(TextUtils.isEmpty(item.getTitle()) ? item.getUrl() : item.getTitle());
        textView.setTextColor(BaseApplication.getAppContext().getNightModeParent() ? ThemeUtils.colorLight : ThemeUtils.colorBlack);
        return textView;
    }
}
