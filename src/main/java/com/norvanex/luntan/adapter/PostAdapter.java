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

/**
 * List adapter for forum posts; each row shows author, time, text, up to three images, the first
 * comment and counts.
 */
public class PostAdapter extends BaseAdapter {
    private List<Post.DataDTO.PostsDTO> lists;
    public LayoutInflater mInflater;
    Context mContext, context;
    /**
     * Holds the holder of the row being bound last; it is reassigned on every getView call, so it
     * is only valid within that call.
     */
    private PostAdapter.PostViewHolder vh;
    /**
     * Message 5 closes the tip dialog and shows a failure message; mContext must be an
     * AppCompatActivity or the cast throws.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5: {
                    TipDialog.dismiss();
                    // Both strings come from mContext resources, so the handler must not run after
                    // the activity is gone.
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
        // The list is used as given and not copied, so changes made through getList show up after
        // notifyDataSetChanged.
        return lists.size();
    }

    @Override
    public Object getItem(int i) {
        return lists.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position is used as the id, so ids are not stable when the list changes.
        return i;
    }

    public List<Post.DataDTO.PostsDTO> getList() {
        return lists;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row reuses the holder stored in its tag; a new row inflates the layout and
        // caches the child views once.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_post, null);
            vh = new PostAdapter.PostViewHolder();
            vh.headImage = (ImageView) view.findViewById(R.id.iv_head);
            vh.nameText = (TextView) view.findViewById(R.id.tv_name);
            vh.timeText = (TextView) view.findViewById(R.id.tv_time);
            vh.sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
            vh.msgText = (TextView) view.findViewById(R.id.tv_msg);
            vh.zanText = (TextView) view.findViewById(R.id.tv_zan);
            vh.dunText = (TextView) view.findViewById(R.id.tv_dun);
            vh.commentText = (TextView) view.findViewById(R.id.tv_comment);
            vh.image1 = (ImageView) view.findViewById(R.id.iv_01);
            vh.image2 = (ImageView) view.findViewById(R.id.iv_02);
            vh.image3 = (ImageView) view.findViewById(R.id.iv_03);
            vh.imagesLayout = (ConstraintLayout) view.findViewById(R.id.ll_imgs);
            vh.firstCommentText = (TextView) view.findViewById(R.id.tv_fircomment);
            vh.lineView = view.findViewById(R.id.v_line);
            view.setTag(vh);
        } else {
            vh = (PostViewHolder) view.getTag();
        }

        Post.DataDTO.PostsDTO post = lists.get(i);
        ImageLoader.getInstance().loadUrl(mContext, post.getUser().getAvatar(), vh.headImage, 20);
        vh.nameText.setText(post.getUser().getName());
        vh.timeText.setText(post.getTimeText());
        List<String> imgs = post.getImgs();
        // A null or empty image list hides the whole image area; otherwise the second and third
        // slots become INVISIBLE rather than GONE, so the first image keeps its place.
        if (imgs != null && imgs.size() != 0) {
            ImageLoader.getInstance().loadUrl(mContext, imgs.get(0), vh.image1, 4);

            if (imgs.size() > 1) {
                ImageLoader.getInstance().loadUrl(mContext, imgs.get(1), vh.image2, 4);
                vh.image2.setVisibility(View.VISIBLE);
            } else {
                vh.image2.setVisibility(View.INVISIBLE);
            }

            if (imgs.size() > 2) {
                ImageLoader.getInstance().loadUrl(mContext, imgs.get(2), vh.image3, 4);
                vh.image3.setVisibility(View.VISIBLE);
            } else {
                vh.image3.setVisibility(View.INVISIBLE);
            }
            vh.imagesLayout.setVisibility(View.VISIBLE);

            // The listeners are reset on every bind, so a recycled row never opens the images of
            // the post it showed before.
            vh.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgs.size() > 0) {
                        goPhoto(imgs, imgs.get(0));
                    }
                }
            });

            vh.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgs.size() > 1) {
                        goPhoto(imgs, imgs.get(1));
                    }
                }
            });

            vh.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgs.size() > 2) {
                        goPhoto(imgs, imgs.get(2));
                    }
                }
            });
        } else {
            vh.imagesLayout.setVisibility(View.GONE);
        }

        // Colours are set on every bind, so a recycled row follows the current night mode.
        if (BaseApplication.getAppContext().isNightMode()) {
            vh.nameText.setTextColor(Color.WHITE);
            vh.msgText.setTextColor(Color.WHITE);
            vh.firstCommentText.setTextColor(Color.WHITE);
        } else {
            vh.nameText.setTextColor(Color.BLACK);
            vh.msgText.setTextColor(Color.BLACK);
            vh.firstCommentText.setTextColor(Color.BLACK);
        }
        // A topic label, when present, is prefixed as a coloured "#label" before the text, and the
        // whole string goes through Html.fromHtml.
        if (post.getTopic() != null && !TextUtils.isEmpty(post.getTopic().getName())) {
            String s = "<font color=\"#1de7cf\">" + "#" + post.getTopic().getName() + "</font> " + post.getContent();
            vh.msgText.setText(Html.fromHtml(s));
        } else {
            vh.msgText.setText(post.getContent());
        }
        Post.DataDTO.PostsDTO.FiestCommentDTO fiestComment = post.getFiestComment();
        if (fiestComment != null) {
            vh.firstCommentText.setVisibility(View.VISIBLE);
            String s = "<font color=\"#1de7cf\">" + fiestComment.getName() + ":</font> " + fiestComment.getContent();
            vh.firstCommentText.setText(Html.fromHtml(s));
            vh.lineView.setVisibility(View.VISIBLE);
        } else {
            vh.firstCommentText.setVisibility(View.GONE);
            vh.lineView.setVisibility(View.GONE);
        }
        // A value of 0 selects the girl icon; any other value selects the boy icon.
        vh.sexIcon.setImageResource(post.getUser().getSex() == 0 ? R.drawable.luntan_girl : R.drawable.luntan_boy);
        // If reading the count throws, the row shows "0" instead of failing.
        try {
            int zans = post.getZanCount();
            vh.zanText.setText(zans + "");
        } catch (Exception e) {
            e.printStackTrace();
            vh.zanText.setText("0");
        }

        try {
            int comment = post.getCommentCount();
            vh.commentText.setText(comment + "");
        } catch (Exception e) {
            e.printStackTrace();
            vh.commentText.setText("0");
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
     * One image, or a null list, opens a single-photo view; otherwise all URLs open with the index
     * of the clicked one. If no URL matches, the index is 0, and if a URL appears twice, the last
     * match wins.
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
