/*
 * Shows an array of image strings as a RecyclerView list with one item_image cell per entry, and
 * reports taps back to the caller by index. View holders inflate the cell once and cache its
 * ImageView. Each bind loads the string at that position into the ImageView through ImageLoader
 * and installs a click handler that passes the index to the optional listener.
 */
package com.norvanex.modulefunc.views.photosort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex2.modulefunc.R;

import app.image.ImageLoader;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    /**
     * Backing data and must not be null. The item count is its length and positions index straight
     * into it.
     */
    private final String[] images;
    private Context context;

    /**
     * May be null, in which case taps on images do nothing.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public PhotoAdapter(String[] images, Context context, OnItemClickListener listener) {
        this.images = images;
        this.context = context;
        this.listener = listener;
    }

    /**
     * A position outside the array throws ArrayIndexOutOfBoundsException. RecyclerView only asks
     * for positions below getItemCount.
     */
    private String getItem(int position) {
        return images[position];
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载 item_image.xml
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        ImageLoader.with(context)
                .load(getItem(position))
                .into(holder.image);
        // Replaces any handler left from an earlier bind of this recycled holder. The handler
        // reports the position captured at bind time, not a position looked up when the tap
        // happens.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        PhotoViewHolder(View view) {
            super(view);
            // Looked up once per holder so that each bind reuses the reference instead of
            // searching the view tree again.
            image = (ImageView) view.findViewById(R.id.imageView);
        }
    }
}
