package com.norvanex.modulefunc.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvanex.modulefunc.R;

import java.util.ArrayList;

import app.download.task.DownloadInfo;

/**
 * Rows of the sniffed-resource list: the resource address (kept in DownloadInfo's title), its type
 * and size; the row's more button hands the row to the listener.
 */
public class NewItemAdapter extends BaseAdapter {

    public interface OnMoreClickListener {
        void onMoreClick(View view, int position);
    }

    private final Context context;
    private ArrayList<DownloadInfo> list;
    private final OnMoreClickListener listener;

    public NewItemAdapter(Context context, ArrayList<DownloadInfo> list, OnMoreClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public ArrayList<DownloadInfo> getList() {
        return list;
    }

    /** Shows another list; the caller redraws. */
    public void setData(ArrayList<DownloadInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public DownloadInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_sniff_resource, null);
        }
        DownloadInfo info = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.getTitle());
        String type = info.getMediaType() == null ? "" : info.getMediaType().name();
        ((TextView) convertView.findViewById(R.id.tv_size)).setText(
                info.getFileSize() > 0 ? type + " " + info.getFileSize() : type);
        final View row = convertView;
        convertView.findViewById(R.id.iv_more).setOnClickListener(v -> {
            if (listener != null) listener.onMoreClick(row, position);
        });
        return convertView;
    }
}
