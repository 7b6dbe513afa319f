package com.norvanex.modulechat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvanex.modulechat.R;
import com.norvanex.modulechat.ui.ChatActivity;

import java.util.List;

/**
 * Lists the saved quick commands in the quick-command dialog, one text row each.
 */
public class QuickCommandAdapter extends BaseAdapter {
    private final ChatActivity activity;
    private final List<String> commands;

    public QuickCommandAdapter(ChatActivity activity, List<String> commands) {
        this.activity = activity;
        this.commands = commands;
    }

    @Override
    public int getCount() {
        return commands.size();
    }

    @Override
    public Object getItem(int position) {
        return commands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_quick, parent, false);
        }
        TextView textView = convertView.findViewById(R.id.textView);
        textView.setText(commands.get(position));
        return convertView;
    }
}
