package com.norvanex.modulefunc.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulefunc.R;

import java.util.List;

import app.prefs.BookmarkPrefs;

/**
 * Flat list of one level of the PC bookmark tree: rows without a URL are folders. Taps, long
 * presses and drags by the move handle go to the BookmarkListener by position; the URL line is
 * shown only while the "bookurls" pref is on.
 */
public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.BookmarkViewHolder> {

    public interface BookmarkListener {
        void onDirectLogin();

        void onItemClick(int position);

        void onItemLongClick(int position);

        void onDragStart(BookmarkViewHolder viewHolder);

        void onDragEnd(BookmarkViewHolder viewHolder);
    }

    private final Context context;
    private final BookmarkListener listener;
    private final List<NewBookmarkBean> bookmarks;

    public BookmarkAdapter(Context context, BookmarkListener listener, List<NewBookmarkBean> bookmarks) {
        this.context = context;
        this.listener = listener;
        this.bookmarks = bookmarks;
    }

    public List<NewBookmarkBean> getBookmarks() {
        return bookmarks;
    }

    public NewBookmarkBean getBookmark(int position) {
        return bookmarks.get(position);
    }

    /** Rebinds every row, e.g. after the show-URL pref changed. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BookmarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookmarkViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bookmark_list, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final BookmarkViewHolder holder, int position) {
        NewBookmarkBean bookmark = bookmarks.get(position);
        holder.titleView.setText(bookmark.getDisplayTitle());
        boolean showUrl = !TextUtils.isEmpty(bookmark.getUrl()) && BookmarkPrefs.getBoolean("bookurls", false);
        holder.urlView.setVisibility(showUrl ? View.VISIBLE : View.GONE);
        holder.urlView.setText(bookmark.getDisplayUrl());
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(holder.getAdapterPosition());
            return true;
        });
        if (holder.moveIcon != null) {
            holder.moveIcon.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    listener.onDragStart(holder);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    listener.onDragEnd(holder);
                }
                return false;
            });
        }
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    public static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView urlView;
        ImageView moveIcon;

        public BookmarkViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            urlView = itemView.findViewById(R.id.tv_url);
            moveIcon = itemView.findViewById(R.id.iv_move);
        }
    }
}
