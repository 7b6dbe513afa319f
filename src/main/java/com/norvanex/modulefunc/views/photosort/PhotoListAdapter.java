/*
 * Binds an array of image URLs to a plain vertical list. Each row has one ImageView loaded with
 * fitCenter, so the whole image is shown without cropping. Unlike the grid adapter, it tracks no
 * selection and handles no clicks.
 */
package com.norvanex.modulefunc.views.photosort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex2.modulefunc.R;

import com.bumptech.glide.request.RequestOptions;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoListHolder> {
    private String[] urls;
    private Context context;

    public PhotoListAdapter(Context context, String[] urls) {
        this.urls = urls;
        this.context = context;
    }

    @Override
    public PhotoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image2, parent, false);
        return new PhotoListHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoListHolder holder, final int position) {
        String url = urls[position];
        // A failure while starting the load is printed and leaves that row's image empty. It does
        // not abort binding.
        try {
            RequestOptions options = new RequestOptions()
                    .fitCenter();
            app.image.ImageLoader.with(context).
                    load(url).apply(options).into(holder.imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return urls.length;
    }

    public class PhotoListHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public PhotoListHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }
    }
}
