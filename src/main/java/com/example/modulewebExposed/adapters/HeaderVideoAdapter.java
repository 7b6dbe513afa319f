package com.example.modulewebExposed.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.modulewebExposed.R;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulewebbase.interfaces.VideoListOpener;

import java.util.ArrayList;

/**
 * The row of videos above the news list: cover and title of each; a tap opens the short-video
 * player on the row's videos, starting with the tapped one (the context is a VideoListOpener).
 */
public class HeaderVideoAdapter extends RecyclerView.Adapter<HeaderVideoAdapter.VideoHolder> {

    private final ArrayList<YjSearchResultBean> videos;
    private final Context context;

    public HeaderVideoAdapter(ArrayList<YjSearchResultBean> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_header_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        YjSearchResultBean video = videos.get(position);
        holder.title.setText(video.getTitle());
        Glide.with(context).load(video.getImgurl()).into(holder.cover);
        holder.itemView.setOnClickListener(v -> ((VideoListOpener) context)
                .openVideoList(videos, holder.getAdapterPosition(), 0, null, null));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        VideoHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
