package com.norvanex.modulemovie.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvanex.modulemovie.R;

import java.util.List;

/** The rows of the video search history: the title searched, and the episode last played. */
public class SPSimpleAdapter extends BaseAdapter {

    /** One history row: a title searched, its address and key, when, and the episode last played. */
    public static class LocalSPBean {
        private String id;
        private String title;
        private String url;
        private String detail;
        private String type;
        private int position;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    private final Context context;
    private final List<LocalSPBean> rows;

    public SPSimpleAdapter(Context context, List<LocalSPBean> rows) {
        this.context = context;
        this.rows = rows;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public LocalSPBean getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sp_history, parent, false);
        }
        LocalSPBean row = rows.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(row.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_episode)).setText(context.getString(R.string.episode_n, row.getPosition() + 1));
        return convertView;
    }
}
