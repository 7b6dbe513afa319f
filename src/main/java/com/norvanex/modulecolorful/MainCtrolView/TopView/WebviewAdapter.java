/*
 * RecyclerView adapter that shows open web tabs as a strip of title chips, each with a favicon and
 * a close button. Each YjSearchResultBean is one tab, and weight 1 marks the current tab, which
 * gets a highlighted background and an always-visible close button. Taps on a chip or its close
 * button go to the TopView's doSwitchWeb and doCloseWeb, which post sticky events. After a close,
 * the close buttons show on every chip: showClose is set, all rows are rebound 500 ms later, and
 * close_Handler clears the flag 1500 ms after that. onItemMove keeps the list and the activity's
 * tab manager in the same order.
 */
package com.norvanex.modulecolorful.MainCtrolView.TopView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.ScreenUtils;
import com.norvanex.modulebase.views.DoubleClickLinerlayout;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;

import java.util.ArrayList;
import java.util.Collections;

public class WebviewAdapter extends RecyclerView.Adapter<WebviewAdapter.ViewHoler> {

    /**
     * Held by reference from the constructor, so the caller's changes show up here once a notify
     * call rebinds.
     */
    private final ArrayList<YjSearchResultBean> mYjSearchResultBeans;
    private final Context mContext;
    private ShapeDrawable mRadiuView;
    private RoundedCorners mRoundedCorners;
    TopView mCb;
    int left_fonts_color;

    /**
     * While true, every chip shows its close button, not only the current tab's. It is set by a
     * close tap and cleared by the delayed hide.
     */
    boolean showClose = false;
    boolean handleBySelf = false;

    public boolean isHandleBySelf() {
        return handleBySelf;
    }

    @NonNull
    @Override
    public ViewHoler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_top_muti, parent, false);
        ViewHoler viewHolder = new ViewHoler(rootView);
        return viewHolder;
    }

    /**
     * mct is later cast to HomeActivityImpl in onItemMove, so it must be that activity.
     */
    public WebviewAdapter(ArrayList<YjSearchResultBean> data_list, Context mct, TopView button) {
        this.mYjSearchResultBeans = data_list;
        mContext = mct;
        this.mCb = button;
        left_fonts_color = mContext.getResources().getColor(R.color.left_fonts_color);
    }

    /**
     * Fallback favicon created on the first load failure and then shared by every row, with its
     * bounds reset before each use.
     */
    private Drawable mResource;

    @Override
    public void onBindViewHolder(@NonNull ViewHoler holder, int position) {
        YjSearchResultBean item = mYjSearchResultBeans.get(position);
        holder.tv_title.setText(item.getTitle());

        if (mRoundedCorners == null) {
            mRoundedCorners = new RoundedCorners(5);
        }
        String url = item.getUrl();
        // The icon is 16 dp in pixels, used both as Glide's target size and as the explicit
        // bounds, because setCompoundDrawables draws with the drawable's own bounds.
        int dp = ScreenUtils.dp2px(16);
        // An empty URL, the start-page URL or the bundled homepage asset counts as a home tab and
        // gets the home icon instead of a favicon.
        if (TextUtils.isEmpty(url) || TextUtils.equals(url, AppAllUseUtil.getInstance().getDaohangUrl()) || TextUtils.equals(url, "file:///android_asset/pages/homepage.html")) {
            Object temp = BaseApplication.getAppContext().isNightMode() ? R.drawable.float_home_white : R.drawable.float_home;
            Glide.with(holder.tv_title.getContext()).load(temp)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .centerCrop()
                            .override(dp, dp)).into(new ViewTarget<TextView, Drawable>(holder.tv_title) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    resource.setBounds(0, 0, dp, dp);
                    holder.tv_title.setCompoundDrawables(resource, null, null, null);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (mResource == null) {
                        mResource = ContextCompat.getDrawable(mContext, BaseApplication.getAppContext().isNightMode() ? R.drawable.net_white : R.drawable.net);
                    }
                    mResource.setBounds(0, 0, dp, dp);
                    holder.tv_title.setCompoundDrawables(mResource, null, null, null);
                }

            });
        } else {
            // With no icon URL, it loads the local network placeholder by resource id; otherwise
            // it loads the icon string.
            Glide.with(holder.tv_title.getContext()).load(TextUtils.isEmpty(item.getIcon()) ?
                            (BaseApplication.getAppContext().isNightMode() ? R.drawable.net_white : R.drawable.net)
                            : item.getIcon())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .centerCrop()
                            .override(dp, dp)).into(new ViewTarget<TextView, Drawable>(holder.tv_title) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    resource.setBounds(0, 0, dp, dp);
                    holder.tv_title.setCompoundDrawables(resource, null, null, null);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (mResource == null) {
                        mResource = ContextCompat.getDrawable(mContext, BaseApplication.getAppContext().isNightMode() ? R.drawable.net_white : R.drawable.net);
                    }
                    mResource.setBounds(0, 0, dp, dp);
                    holder.tv_title.setCompoundDrawables(mResource, null, null, null);
                }

            });
        }
        // Any non-zero incognito state or night mode gives white titles.
        if (BaseApplication.getAppContext().isOpenIncognitog() != 0 || BaseApplication.getAppContext().isNightMode()) {
            holder.tv_title.setTextColor(Color.WHITE);
        } else {
            holder.tv_title.setTextColor(Color.BLACK);
        }
        if (mRadiuView == null) {
            int radius = ScreenUtils.dp2px(5);
            mRadiuView = ScreenUtils.createRoundedDrawable(radius, Color.WHITE);
        }
        // The background is always set or cleared with 0, because recycled holders would otherwise
        // keep the current-tab highlight.
        if (item.getWeight() == 1) {
            if (BaseApplication.getAppContext().isOpenIncognitog() != 0 || BaseApplication.getAppContext().isNightMode()) {
                holder.ml_root.setBackgroundResource(R.drawable.ignore_gray_small_pad_top_night);
            } else {
                holder.ml_root.setBackgroundResource(R.drawable.ignore_gray_small_pad_top);
            }
        } else {
            holder.ml_root.setBackgroundResource(0);
        }
        holder.ml_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, since moves and removals can shift a row
                // without rebinding it.
                int curpos = holder.getLayoutPosition();
                // Tapping the current tab does not switch, but it still restarts the hide timer.
                if (mYjSearchResultBeans.get(curpos).getWeight() != 1) {
                    mCb.doSwitchWeb(curpos);
                }
                dealyCloseButtonHide();
            }
        });
        if (item.getWeight() == 1 || showClose) {
            holder.iv_close.setVisibility(View.VISIBLE);
            holder.iv_close.setImageResource(BaseApplication.getAppContext().isNightMode()
                    ? R.drawable.top_close_white : R.drawable.top_close);
        } else {
            holder.iv_close.setVisibility(View.GONE);
        }
        holder.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // After the close event, showClose makes all close buttons appear. The rebind
                    // runs 500 ms later on the app handler, and any exception is printed and
                    // swallowed.
                    int curpos = holder.getLayoutPosition();
                    mCb.doCloseWeb(curpos);
                    showClose = true;
                    com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemRangeChangedDelayClose();
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Rebinds every row, then arms the hide. For example, a close at t=0 shows all close buttons
     * at 500 ms and hides them at about 2000 ms, unless another tap restarts the timer.
     */
    public void notifyItemRangeChangedDelayClose() {
        WebviewAdapter.super.notifyItemRangeChanged(0, mYjSearchResultBeans.size());
        dealyCloseButtonHide();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter.
     */
    public Handler close_Handler = new Handler();

    private void dealyCloseButtonHide() {
        if (showClose) {
            // Cancelling the pending hide first means repeated taps extend the visible window
            // instead of stacking several hides.
            close_Handler.removeCallbacksAndMessages(null);
            close_Handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showClose = false;
                    WebviewAdapter.super.notifyItemRangeChanged(0, mYjSearchResultBeans.size());
                }
            }, 1500);
        }
    }

    public void destory() {
        close_Handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getItemCount() {
        return mYjSearchResultBeans.size();
    }

    /**
     * Collections.swap exchanges only the two slots, so list order matches notifyItemMoved only
     * for one-step moves. From 0 to 2 in [a,b,c], swap gives [c,b,a] while the view shows [b,c,a].
     * The tab manager gets the same swap so that tabs stay aligned with rows.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mYjSearchResultBeans, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        ((HomeActivityImpl) mContext).getTabsManager().swap(fromPosition, toPosition);
    }

    public class ViewHoler extends RecyclerView.ViewHolder {
        TextView tv_title;
        ImageView iv_close;
        DoubleClickLinerlayout ml_root;

        /**
         * The views are looked up from item_top_muti, and the root's cast to
         * DoubleClickLinerlayout requires that view type in the layout.
         */
        public ViewHoler(@NonNull View v) {
            super(v);
            ml_root = (DoubleClickLinerlayout) v.findViewById(R.id.ml_root);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            iv_close = (ImageView) v.findViewById(R.id.iv_close);
        }
    }
}
