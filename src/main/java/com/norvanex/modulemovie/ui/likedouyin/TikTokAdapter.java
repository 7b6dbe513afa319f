package com.norvanex.modulemovie.ui.likedouyin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norvanex.modulemovie.R;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import java.util.List;

/**
 * One full-screen page per video: its cover, and the container the activity's shared player is
 * put into while the page plays.
 */
public class TikTokAdapter extends RecyclerView.Adapter<TikTokAdapter.PageHolder> {

    private final List<YjSearchResultBean> videos;
    private final Context context;

    public TikTokAdapter(List<YjSearchResultBean> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(context).inflate(R.layout.item_tiktok, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        Glide.with(context).load(videos.get(position).getImgurl()).into(holder.cover);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView cover;

        PageHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
        }
    }
}
