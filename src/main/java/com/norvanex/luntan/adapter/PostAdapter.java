/*
 * Binds forum posts to item_post rows in a BaseAdapter. getView inflates a row once, caches its
 * child views in a PostViewHolder kept as the view's tag, and on every call rebinds all fields
 * from the post at that position: avatar, name, time, sex icon, topic-tagged text, up to three
 * thumbnails, an optional first comment, and like and comment counts. Tapping a thumbnail passes
 * the post's image URLs to a photo viewer through goPhoto.
 */
package com.norvanex.luntan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.image.ImageLoader;
import app.util.ActivityLauncher;

import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.luntan.R;
import com.norvanex.luntan.beans.Post;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.List;

public class PostAdapter extends BaseAdapter {
    /**
     * Held by reference and returned as-is by getList; it must be non-null because getCount calls
     * size() without a check.
     */
    private List<Post.DataDTO.PostsDTO> lists;
    public LayoutInflater mInflater;
    Context mContext, context;
    /**
     * Shared across getView calls: each call points it at the holder of the row being bound, so it
     * only means anything during that call.
     */
    private PostAdapter.PostViewHolder holder;
    /**
     * Bound to the Looper of the thread that builds the adapter; on what == 5 it closes any
     * TipDialog and shows a failure message, and the cast needs mContext to be an
     * AppCompatActivity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5: {
                    TipDialog.dismiss();
                    MessageDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.tip), mContext.getResources().getString(R.string.fail));
                }
                break;
            }
        }
    };

    public PostAdapter(Context context, List<Post.DataDTO.PostsDTO> lists) {
        this.lists = lists;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.context = context;
    }


    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they change when the list is reordered.
        return i;
    }

    public List<Post.DataDTO.PostsDTO> getList() {
        return lists;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A null view means there is no row to recycle, so one is inflated and its child lookups
        // are cached in a holder stored as the tag; otherwise that holder is reused.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_post, null);
            holder = new PostAdapter.PostViewHolder();
            holder.headImage = (ImageView) view.findViewById(R.id.iv_head);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.timeText = (TextView) view.findViewById(R.id.tv_time);
            holder.sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
            holder.msgText = (TextView) view.findViewById(R.id.tv_msg);
            holder.zanText = (TextView) view.findViewById(R.id.tv_zan);
            holder.dunText = (TextView) view.findViewById(R.id.tv_dun);
            holder.commentText = (TextView) view.findViewById(R.id.tv_comment);
            holder.image1 = (ImageView) view.findViewById(R.id.iv_01);
            holder.image2 = (ImageView) view.findViewById(R.id.iv_02);
            holder.image3 = (ImageView) view.findViewById(R.id.iv_03);
            holder.imagesLayout = (ConstraintLayout) view.findViewById(R.id.ll_imgs);
            holder.firstCommentText = (TextView) view.findViewById(R.id.tv_fircomment);
            holder.lineView = view.findViewById(R.id.v_line);
            view.setTag(holder);
        } else {
            holder = (PostViewHolder) view.getTag();
        }

        Post.DataDTO.PostsDTO post = lists.get(i);
        // post.getUser() must be non-null; it is read here, below, and for the sex icon.
        ImageLoader.getInstance().loadUrl(mContext, post.getUser().getAvatar(), holder.headImage, 20);
        holder.nameText.setText(post.getUser().getName());
        holder.timeText.setText(post.getTimeText());
        List<String> imgs = post.getImgs();
        // Shows up to three thumbnails; further images are not drawn but still reach the viewer.
        // Example: two images show image1 and image2 and make image3 INVISIBLE, which keeps its
        // slot in the layout.
        if (imgs != null && imgs.size() != 0) {
            ImageLoader.getInstance().loadUrl(mContext, imgs.get(0), holder.image1, 4);

            if (imgs.size() > 1) {
                ImageLoader.getInstance().loadUrl(mContext, imgs.get(1), holder.image2, 4);
                holder.image2.setVisibility(View.VISIBLE);
            } else {
                holder.image2.setVisibility(View.INVISIBLE);
            }

            if (imgs.size() > 2) {
                ImageLoader.getInstance().loadUrl(mContext, imgs.get(2), holder.image3, 4);
                holder.image3.setVisibility(View.VISIBLE);
            } else {
                holder.image3.setVisibility(View.INVISIBLE);
            }
            holder.imagesLayout.setVisibility(View.VISIBLE);

            // Listeners are set again on each bind because rows are recycled; each one captures
            // this post's imgs list.
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgs.size() > 0) {
                        goPhoto(imgs, imgs.get(0));
                    }
                }
            });

            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgs.size() > 1) {
                        goPhoto(imgs, imgs.get(1));
                    }
                }
            });

            holder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgs.size() > 2) {
                        goPhoto(imgs, imgs.get(2));
                    }
                }
            });
        } else {
            // With no images the whole strip is GONE; thumbnail listeners from an earlier bind
            // stay on the hidden views.
            holder.imagesLayout.setVisibility(View.GONE);
        }

        // Both branches set every color, so a recycled row never keeps the other mode's colors.
        if (BaseApplication.getAppContext().isNightMode()) {
            holder.nameText.setTextColor(Color.WHITE);
            holder.msgText.setTextColor(Color.WHITE);
            holder.firstCommentText.setTextColor(Color.WHITE);
        } else {
            holder.nameText.setTextColor(Color.BLACK);
            holder.msgText.setTextColor(Color.BLACK);
            holder.firstCommentText.setTextColor(Color.BLACK);
        }
        // With a named topic the whole string, content included, is parsed as HTML; otherwise the
        // content is shown as plain text. Example: topic "news", content "hi" shows "#news hi"
        // with "#news" colored.
        if (post.getTopic() != null && !TextUtils.isEmpty(post.getTopic().getName())) {
            String s = "<font color=\"#1de7cf\">" + "#" + post.getTopic().getName() + "</font> " + post.getContent();
            holder.msgText.setText(Html.fromHtml(s));
        } else {
            holder.msgText.setText(post.getContent());
        }
        Post.DataDTO.PostsDTO.FiestCommentDTO fiestComment = post.getFiestComment();
        if (fiestComment != null) {
            holder.firstCommentText.setVisibility(View.VISIBLE);
            // Renders as "name: content" with the name and colon colored; the divider line is
            // shown or hidden together with this text.
            String s = "<font color=\"#1de7cf\">" + fiestComment.getName() + ":</font> " + fiestComment.getContent();
            holder.firstCommentText.setText(Html.fromHtml(s));
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.firstCommentText.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
        }
        // Sex 0 picks the girl icon; any other value picks the boy icon.
        holder.sexIcon.setImageResource(post.getUser().getSex() == 0 ? R.drawable.luntan_girl : R.drawable.luntan_boy);
        // Any exception while reading the like count shows "0" instead of failing the row; the
        // comment count below does the same.
        try {
            int zans = post.getZanCount();
            holder.zanText.setText(zans + "");
        } catch (Exception e) {
            e.printStackTrace();
            holder.zanText.setText("0");
        }

        try {
            int comment = post.getCommentCount();
            holder.commentText.setText(comment + "");
        } catch (Exception e) {
            e.printStackTrace();
            holder.commentText.setText("0");
        }

        return view;
    }

    static class PostViewHolder {
        ImageView headImage;
        TextView nameText, timeText;
        ImageView sexIcon;
        TextView msgText, firstCommentText, zanText, dunText, commentText;
        ImageView image1, image2, image3;
        View lineView;
        ConstraintLayout imagesLayout;
    }

    /**
     * A null or one-element list opens the single-URL viewer. Otherwise the URLs are copied to an
     * array and the start position is the last index equal to url. Example: [a, b, c] with url b
     * gives position 1; an unmatched url stays at 0.
     */
    private void goPhoto(List<String> images, String url) {
        if (images != null) {
            if (images.size() == 1) {
                ActivityLauncher.startPhotoSortWithUrl(mContext, url);
            } else {
                String[] strings = new String[images.size()];
                int position = 0;
                for (int j = 0; j < images.size(); j++) {
                    if (TextUtils.equals(url, images.get(j))) {
                        position = j;
                    }
                    strings[j] = images.get(j);
                }

                ActivityLauncher.startPhotoSortWithUrls(mContext, strings, position);
            }
        } else {
            ActivityLauncher.startPhotoSortWithUrl(mContext, url);
        }
    }
}
