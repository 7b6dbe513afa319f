/*
 * Binds a list of YjSearchResultBean tabs into strip rows, each with a title, a 16 dp icon beside
 * it and a close button. The row whose weight is 1 gets the active background, white text and
 * icon, and a close button that is always visible; tapping that row does not select it. Taps and
 * closes go to the TopViewBase listener by row position. Drags from ItemMoveCallback reorder both
 * the list and the browser's tab manager through onItemMove. closeVisible, together with the
 * shared Handler, shows close buttons on every row until a delayed hide rebinds the rows.
 */
package com.norvanex.modulecolorful.MainCtrolView.TopView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.norvanex.modulebase.views.DoubleClickLinerlayout;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import java.util.ArrayList;
import java.util.Collections;

import app.util.ScreenUtils;
import browser.api.BrowserActivity;
import app.image.ImageLoader;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

public class TopTabAdapter extends RecyclerView.Adapter<TopTabAdapter.TabViewHolder> {
    private final ArrayList<YjSearchResultBean> items;
    private final Context context;
    /**
     * Receives selectPage and deleteTab calls with row positions.
     */
    TopViewBase listener;
    int textColor;
    /**
     * closeVisible shows close buttons on every row and closeIndex on a single row; the weight-1
     * row shows one regardless.
     */
    boolean closeVisible = false;
    boolean editing = false;
    int closeIndex = -1;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * adapter; both hide methods share it.
     */
    public Handler handler = new Handler();

    public void hideCloseAfterDelay() {
        // Acts only while all close buttons are shown. Removing every pending callback first
        // restarts the 1500 ms countdown, so repeated taps keep the buttons up until 1.5 s after
        // the last tap. The rebind then hides them except on the weight-1 row and the closeIndex
        // row.
        if (closeVisible) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeVisible = false;
                    notifyItemRangeChanged(0, items.size());
                }
            }, 1500);
        }
    }

    public void cancelHideCallbacks() {
        // Drops any pending hide, so closeVisible stays as it is.
        handler.removeCallbacksAndMessages(null);

    }


    public TopTabAdapter(ArrayList<YjSearchResultBean> items, Context context, TopViewBase listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        textColor = context.getResources().getColor(R.color.left_fonts_color);
    }

    public ArrayList<YjSearchResultBean> getItems() {
        return items;
    }

    public boolean isEditing() {
        return editing;
    }


    private RoundedCorners imageTransformation;

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {

        YjSearchResultBean model = items.get(position);
        holder.titleView.setText(model.getTitle());

        if (imageTransformation == null) {
            imageTransformation =
                    new RoundedCorners(5);
        }
        // Real pages get their favicon; an empty URL, the configured home URL or the bundled
        // homepage asset gets the home icon instead.
        String url = model.getUrl();
        if (!TextUtils.isEmpty(url) &&
                        !TextUtils.equals(url, SettingsCache.getInstance().getHomeUrl())
                && !TextUtils.equals(url, "file:///android_asset/pages/homepage.html")
                ) {
            //设置图标
            int iconSize = ScreenUtils.dpToPx(16);
            // The nested ternary reads: with no icon URL, use net_white in night mode or on the
            // weight-1 row and net otherwise; with an icon URL, load that URL. The image is scaled
            // to 16 dp and cached as original data.
            ImageLoader.with(holder.titleView.getContext())
                    .load(TextUtils.isEmpty(model.getIcon()) ? BaseApplication.getAppContext().getNightModeParent() || model.getWeight() == 1 ? R.drawable.net_white : R.drawable.net : model.getIcon())
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .centerCrop()
                            .override(iconSize, iconSize))
                    .into(new ViewTarget<TextView, Drawable>(holder.titleView) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            // Shows the generic net icon while loading. Bounds must be set because
                            // setCompoundDrawables draws a drawable at its own bounds, and one
                            // without bounds would not show.
                            Drawable drawable =
                                    ContextCompat.getDrawable(
                                            context, BaseApplication.getAppContext().getNightModeParent() || model.getWeight() == 1 ? R.drawable.net_white : R.drawable.net);
                            if (drawable != null) {
                                drawable.setBounds(0, 0, iconSize, iconSize);
                                holder.titleView.setCompoundDrawables(drawable, null, null, null);
                            }
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            resource.setBounds(0, 0, iconSize, iconSize);
                            holder.titleView.setCompoundDrawables(resource, null, null, null);
                        }
                    });
        } else {
            int w = ScreenUtils.dpToPx(16);

            // Home icon branch; the white variant is used in night mode or on the weight-1 row.
            ImageLoader.with(holder.titleView.getContext())
                    .load(BaseApplication.getAppContext().getNightModeParent() || model.getWeight() == 1 ? R.drawable.float_home_white : R.drawable.float_home)
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .centerCrop()
                            .override(w, w))
                    .into(new ViewTarget<TextView, Drawable>(holder.titleView) {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            Drawable drawable =
                                    ContextCompat.getDrawable(
                                            context, BaseApplication.getAppContext().getNightModeParent() || model.getWeight() == 1 ? R.drawable.net_white : R.drawable.net);
                            if (drawable != null) {
                                drawable.setBounds(0, 0, w, w);
                                // The weight-1 row is also tinted white so the icon matches its
                                // white text.
                                if (model.getWeight() == 1)
                                    drawable.setTint(Color.WHITE);
                                holder.titleView.setCompoundDrawables(drawable, null, null, null);
                            }
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            resource.setBounds(0, 0, w, w);
                            if (model.getWeight() == 1)
                                resource.setTint(Color.WHITE);
                            holder.titleView.setCompoundDrawables(resource, null, null, null);
                        }
                    });
        }
        // The weight-1 row always gets white text; other rows use one fixed colour when both the
        // incognito count and parent night mode are off, and a different fixed colour otherwise.
        if (BaseApplication.getAppContext().isOpenIncognitog() == 0 && !BaseApplication.getAppContext().getNightModeParent())
            if (model.getWeight() == 1) {
                holder.titleView.setTextColor(Color.WHITE);
            } else
                holder.titleView.setTextColor(Color.parseColor("#991C1F4A"));
        else if (model.getWeight() == 1)
            holder.titleView.setTextColor(Color.WHITE);
        else
            holder.titleView.setTextColor(Color.parseColor("#9CA3AF"));
        // The weight-1 row gets the active background drawable, other rows the inactive one, each
        // in its night or day variant.
        if (model.getWeight() == 1) {
            holder.root.setBackgroundResource(
                    BaseApplication.getAppContext().getNightModeParent()
                            ? R.drawable.v8_tab_active_bg_night
                            : R.drawable.v8_tab_active_bg);
        } else {
            holder.root.setBackgroundResource(
                    BaseApplication.getAppContext().getNightModeParent()
                            ? R.drawable.v8_tab_inactive_bg_night
                            : R.drawable.v8_tab_inactive_bg);
        }
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The position is read at click time rather than captured at bind, so it stays
                    // correct after drags move the row. An exception such as an index of -1 for a
                    // detached row is only logged.
                    int position = holder.getLayoutPosition();
                    if (items.get(position).getWeight() != 1)
                        listener.selectPage(position);
                    hideCloseAfterDelay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // For example, with closeVisible false and closeIndex 2, row 2 and the weight-1 row show a
        // close button and every other row is GONE.
        if (model.getWeight() == 1 || closeVisible || closeIndex == holder.getLayoutPosition()) {
            holder.closeButton.setVisibility(View.VISIBLE);
            // The close icon is drawn at 70% opacity on the weight-1 row and at 40% on other rows.
            if (model.getWeight() == 1) {
                holder.closeButton.setImageResource(R.drawable.v8_ic_close_white);
                holder.closeButton.setAlpha(0.7f);
            } else {
                holder.closeButton.setImageResource(
                        BaseApplication.getAppContext().getNightModeParent()
                                ? R.drawable.v8_ic_close_white
                                : R.drawable.v8_ic_close);
                holder.closeButton.setAlpha(0.4f);
            }
        } else {
            holder.closeButton.setVisibility(View.GONE);
        }

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    int position = holder.getLayoutPosition();

                    // Deletion is left to the listener; TopViewBase.deleteTab posts a sticky
                    // DELETETAB event carrying the position as text.
                    listener.deleteTab(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top_muti, parent, false);
        return new TabViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps the data, animates the move, then reorders the real tabs so both orders stay in
        // step; for neighbouring positions such as 2 and 3, a swap and a move give the same order.
        // The cast requires the context to be a BrowserActivity.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        ((BrowserActivity) context).getTabManager().moveTab(fromPosition, toPosition);
    }

    public class TabViewHolder extends RecyclerView.ViewHolder {
        DoubleClickLinerlayout root;
        TextView titleView;
        ImageView closeButton;


        public TabViewHolder(View itemView) {
            super(itemView);
            // The item layout's ml_root view must be a DoubleClickLinerlayout, or this cast
            // throws.
            root = (DoubleClickLinerlayout) itemView.findViewById(R.id.ml_root);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            closeButton = (ImageView) itemView.findViewById(R.id.iv_close);
        }
    }
}
