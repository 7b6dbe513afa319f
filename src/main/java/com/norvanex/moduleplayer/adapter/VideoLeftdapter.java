/*
 * Backs a list of UpdateInputEvent entries and shows each one as a numbered name with its URL. The
 * entry whose URL equals the playing URL given at construction is marked with a visible icon.
 * getView inflates a fresh row on every call and reads the entry at the same index the list holds,
 * so the list and the playing URL must be set before the list is shown.
 */
package com.norvanex.moduleplayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.moduleplayer.R;

import java.util.List;

public class VideoLeftdapter extends BaseAdapter {

    Context mContext;
    String mPlayUrl;
    public LayoutInflater mInflater;
    private List<UpdateInputEvent> dataList;

    public VideoLeftdapter( Context mContext, List<UpdateInputEvent> list,String playUrl) {
        this.dataList = list;
        this.mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.mPlayUrl = playUrl;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public UpdateInputEvent getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = mInflater.inflate(R.layout.list_item_video_left, null);
        ImageView im = (ImageView) convertView.findViewById(R.id.iv_icon);
        TextView t = (TextView) convertView.findViewById(R.id.tv_name);
        TextView url = (TextView) convertView.findViewById(R.id.tv_url);
        UpdateInputEvent data = dataList.get(position);
        // Numbering starts at one, so position 0 shows as "1." followed by the name.
        t.setText((position + 1) + "." + data.getName());
        url.setText(data.getUrl());
        // TextUtils.equals treats two nulls as equal, so an entry with no URL is marked when the
        // playing URL is null too. INVISIBLE keeps the icon's space, so marked and unmarked rows
        // line up.
        if (TextUtils.equals(mPlayUrl, data.getUrl())){
            im.setVisibility(View.VISIBLE);
        }else {
            im.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

}
