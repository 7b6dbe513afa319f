package com.norvanex.modulefunc.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulefunc.R;

import java.util.ArrayList;

/**
 * List of sniffed videos in the sniff panel: name and length of each, the selected one marked.
 */
public class NewItemVideoAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<UpdateInputEvent> list;

    public NewItemVideoAdapter(Context context, ArrayList<UpdateInputEvent> list) {
        this.context = context;
        this.list = list;
    }

    public ArrayList<UpdateInputEvent> getList() {
        return list;
    }

    /** Replaces the shown list and redraws. */
    public void updateList(ArrayList<UpdateInputEvent> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_new_video, null);
        }
        UpdateInputEvent event = list.get(position);
        TextView name = convertView.findViewById(R.id.tv_name);
        TextView size = convertView.findViewById(R.id.tv_size);
        name.setText(TextUtils.isEmpty(event.getName()) ? event.getUrl() : event.getName());
        size.setText(event.getLength());
        convertView.setSelected(event.isSelected());
        return convertView;
    }
}
