package com.norvanex.moduleuser.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvanex.moduleuser.beans.HistoryPlayerItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The video play history grouped by day: the cursor (PlayerHistoryDao rows, newest first) is read
 * once, each row becoming a HistoryPlayerItem under the day of its DATE column. The rows have no
 * check boxes, so the checked listener and the density scale are not needed here.
 */
public class PlayerHistoryExpandableListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;
    private final List<String> days = new ArrayList<>();
    private final List<List<HistoryPlayerItem>> items = new ArrayList<>();

    public PlayerHistoryExpandableListAdapter(Context context, CompoundButton.OnCheckedChangeListener checkedListener,
                                              Cursor cursor, int dateColumnIndex, float densityScale) {
        inflater = LayoutInflater.from(context);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            while (cursor.moveToNext()) {
                long date = cursor.getLong(dateColumnIndex);
                HistoryPlayerItem item = new HistoryPlayerItem(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getString(cursor.getColumnIndex("TITLE")),
                        cursor.getString(cursor.getColumnIndex("URL")),
                        date,
                        cursor.getString(cursor.getColumnIndex("FAVICON")),
                        cursor.getString(cursor.getColumnIndex("ORIGINURL")),
                        cursor.getString(cursor.getColumnIndex("POS")),
                        cursor.getString(cursor.getColumnIndex("DURING")));
                String day = dayFormat.format(new Date(date));
                if (days.isEmpty() || !days.get(days.size() - 1).equals(day)) {
                    days.add(day);
                    items.add(new ArrayList<>());
                }
                items.get(items.size() - 1).add(item);
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public int getGroupCount() {
        return days.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return days.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return items.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(days.get(groupPosition));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        HistoryPlayerItem item = items.get(groupPosition).get(childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getRawTitle());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getOriginUrl());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
