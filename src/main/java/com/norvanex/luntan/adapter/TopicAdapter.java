/*
 * Shows topic names in a RecyclerView, one item_topiv row each, with a bottom line on selected
 * topics and text colored for night or day mode. Each bind attaches a TopicClickListener built
 * with this adapter and the row's position. TopicUpdateTask swaps the list's contents in place and
 * then calls notifyDataSetChanged.
 */
package com.norvanex.luntan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.luntan.R;
import com.norvanex.luntan.beans.Login;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
    /**
     * Final, so updates such as TopicUpdateTask clear and refill this same list rather than
     * replacing it.
     */
    final List<Login.DataDTO.TopicDTO> topics;
    final Context context;
    OnTopicClickListener listener;

    public interface OnTopicClickListener {
        void onItemClick(int position);
    }

    public TopicAdapter(List<Login.DataDTO.TopicDTO> topics, Context context, OnTopicClickListener listener) {
        this.topics = topics;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topiv, parent, false);
        return new TopicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TopicViewHolder holder, int position) {
        holder.titleText.setText(topics.get(position).getName());
        // isSelected() decides whether this row shows its bottom divider.
        if (topics.get(position).isSelected()) {
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.GONE);
        }
        // Both branches set a color so a recycled row never keeps the other mode's color.
        if (BaseApplication.getAppContext().isNightMode()) {
            holder.titleText.setTextColor(Color.WHITE);
        } else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.nightgraytext_black));
        }
        // A fresh listener on each bind carries the bound position, so a recycled row reports its
        // current item.
        holder.titleText.setOnClickListener(new TopicClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        View bottomLine;

        public TopicViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            bottomLine = itemView.findViewById(R.id.v_bottom);
        }
    }
}
