/*
 * Backs a RecyclerView of open browser tabs, with one row for each entry of a list of
 * preview-image paths, while titles, URLs and tab objects are read live from the hosting
 * activity's tab manager by position. Rows are drawn either as compact list rows or as cards with
 * a preview image, chosen by setListType, and the row at selectPos is highlighted. Tapping a row
 * posts a sticky EventBus event that selects that tab, or adds a tab when the position lies past
 * the tab list. Closing a row through its close icon or through onItemRemove removes the path,
 * shifts the selection with getNewIndex, posts a delete event and calls the callback's fresh
 * method.
 */
package com.norvanex.modulefunc.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.impls.ItemTouchMoveListener;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.MutiUtil;
import com.norvanex.modulenetrequest.utils.GlideLoadUtils;
import com.norvanex.modulewebbase.impls.HomeActivityImpl;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;
import com.norvanex.modulewebbase.utils.UIController;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class WebviewLeftAdapter extends RecyclerView.Adapter<WebviewLeftAdapter.ViewHoler> implements ItemTouchMoveListener {
    /**
     * Preview-image paths, one per row, matched to tabs by index alone. getItemCount follows its
     * size. The caller's list is held by reference, so removals made here change that same list.
     */
    private final ArrayList<String> mYjSearchResultBeans;
    private final Context mContext;
    UIController mUiController;

    private final MutiUtil.CallBack2 mCallback;
    /**
     * Overwritten with true at the start of each onCreateViewHolder. Binding reads it to choose
     * between the flat and the non-flat colour styling.
     */
    boolean isFlat = false;
    int styleType = 0;

    /**
     * False selects the card layouts with preview images, true the compact list rows. The layout
     * is fixed when a holder is created, while binding reads this flag on every bind.
     */
    boolean mListType = false;

    /**
     * Index of the highlighted, current tab. getNewIndex shifts it after a removal.
     */
    int selectPos = 0;

    /**
     * Resolved once in the constructor and reused for the titles of non-flat list rows.
     */
    int left_fonts_color = 0;

    public int getSelectPos() {
        return selectPos;
    }

    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
    }

    /**
     * The context is cast to UIController here and to HomeActivityImpl during binding and clicks,
     * so it must implement both. index becomes the initially highlighted row.
     */
    public WebviewLeftAdapter(ArrayList<String> data_list, Context mct, MutiUtil.CallBack2 cb, int index) {
        this.mYjSearchResultBeans = data_list;
        this.mContext = mct;
        this.mUiController = (UIController) mct;
        mCallback = cb;
        left_fonts_color = mct.getResources().getColor(R.color.left_fonts_color);
        selectPos = index;
    }


    /**
     * Each field is looked up by id, and a layout that lacks a given view leaves that field null.
     * This is why binding checks iv_full, iv_icon and ml_root for null before using them.
     */
    public class ViewHoler extends RecyclerView.ViewHolder {

        View ml_root;
        ImageView iv_full;
        TextView tv_title;
        ImageView iv_colse;
        View ml_close;
        ImageView iv_icon;

        public ViewHoler(View itemView) {
            super(itemView);
            ml_root = itemView.findViewById(R.id.ml_root);
            iv_full = itemView.findViewById(R.id.iv_full);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_colse = itemView.findViewById(R.id.iv_colse);
            ml_close = itemView.findViewById(R.id.ml_close);
            iv_icon = itemView.findViewById(R.id.iv_icon);
        }
    }

    @Override
    public WebviewLeftAdapter.ViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {

        View inflate = null;
        // Because isFlat is forced to true, the ternaries below pick popwindow_addnewpage
        // (styleType 3) in list mode, or yj_search_web_list_normal (styleType 1) otherwise.
        isFlat = true;
        if (mListType) {
            inflate = LayoutInflater.from(parent.getContext()).inflate(isFlat
                            ? R.layout.popwindow_addnewpage : R.layout.popwindow_addnewpage_card
                    , null);
            styleType = isFlat ? 3 : 2;
        } else {
            inflate = LayoutInflater.from(parent.getContext()).inflate(isFlat
                            ? R.layout.yj_search_web_list_normal : R.layout.yj_search_web_list
                    , parent, false);
            styleType = isFlat ? 1 : 0;
        }


        ViewHoler holder = new ViewHoler(inflate);
        return holder;
    }

    @Override
    public void onBindViewHolder(WebviewLeftAdapter.ViewHoler holder, int position) {
        boolean isNight;
        try {
            // Incognito counts as night for colours, so any nonzero isOpenIncognitog value gives
            // the dark styling. If reading these values throws, the whole bind is abandoned, which
            // also keeps isNight definitely assigned for the code below.
            isNight = BaseApplication.getAppContext().isNightMode() || BaseApplication.getAppContext().isOpenIncognitog() != 0;
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after rows above it have been removed. With 3 tabs, positions
                    // 0 to 2 select a page, while position 3 stands for a new page and posts
                    // ADDTAB.
                    int position2 = holder.getAdapterPosition();
                    if (((HomeActivityImpl) mContext).getTabsManager().getTabList().size() > position2) {
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "" + position2));
                    } else {
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDTAB));
                    }
                }
            };
            // The card preview takes the click when present, otherwise the whole row
            if (holder.iv_full != null) {
                holder.iv_full.setOnClickListener(onClickListener);
            } else if (holder.ml_root != null) {
                holder.ml_root.setOnClickListener(onClickListener);
            }
        } catch (Exception e) {
            return;
        }
        try {
            // The tab is fetched only when the position lies inside the tab list. Otherwise tab is
            // null, tab.getTitle() below throws, and the catch shows the add label for that row.
            YjWebViewImpls tab = ((HomeActivityImpl) mContext).getTabsManager().getTabList().size() > position ? (YjWebViewImpls) ((HomeActivityImpl) mContext).getTabsManager().getTabList().get(position) : null;
            String imagePath = tab == null ? null : tab.getExtraTitleImagePath();
            String url = tab == null ? null : tab.getUrl();
            try {
                String title = tab.getTitle();
                // Blank pages show their URL in place of a title.
                if (TextUtils.equals(title, "about:blank")) {
                    holder.tv_title.setText(url);
                } else {
                    // A title that carries the @yjunclose marker is shown without the marker. The
                    // row's url is then taken from getDalyLoad, and that url drives the icon and
                    // preview choices below.
                    if (title.contains("@yjunclose")) {
                        //赋值为closeURL
                        url = tab.getDalyLoad();
                        holder.tv_title.setText(title.replace("@yjunclose", ""));
                    } else {
                        holder.tv_title.setText(((YjWebViewImpls) ((HomeActivityImpl) mContext).getTabsManager().getTabList().get(position)).getTitle());
                    }
                }
            } catch (Exception e) {
                holder.tv_title.setText(R.string.add);
            }


            // List rows: the home page asset gets a built-in icon. Any other URL first gets a
            // placeholder icon, then Glide loads the network icon URL from UrlUtils into the same
            // view.
            if (mListType) {
                if (holder.iv_icon != null) {
                    if (TextUtils.equals(url, "file:///android_asset/pages/homepage.html")) {
                        holder.iv_icon.setImageResource(isNight ? R.drawable.iv_home : R.drawable.float_home);
                    } else {
                        String big_pic_url = UrlUtils.getIconByUrlNet(url);
                        holder.iv_icon.setImageResource(isNight ? R.mipmap.bar_ua_white : R.mipmap.bar_ua);
                        // Unlike isNight, the placeholder and error images follow night mode only,
                        // not incognito.
                        int rr = BaseApplication.getAppContext().isNightMode() ? R.drawable.net_white : R.drawable.net;
                        RequestOptions options = new RequestOptions().placeholder(rr).error(rr).skipMemoryCache(false);
                        Glide.with(holder.iv_icon.getContext()).load(big_pic_url).apply(options).into(holder.iv_icon);
                    }
                }
                // The selected flat row gets a blue background, a white title and a white close
                // icon. The home page shows the light home icon here even in day mode.
                if (position == selectPos) {
                    //当前选中页
                    if (isFlat) {
                        holder.tv_title.setTextColor(Color.WHITE);
                        holder.ml_root.setBackgroundResource(R.drawable.ignore_allblue_readow2);
                        if (TextUtils.equals(url, "file:///android_asset/pages/homepage.html")) {
                            holder.iv_icon.setImageResource(R.drawable.iv_home);
                        }
                        holder.iv_colse.setImageResource(R.drawable.met_ic_clear_white);
                    } else {
                        holder.tv_title.setTextColor(left_fonts_color);
                    }
                } else {
                    //非选中项
                    if (isFlat) {
                        holder.tv_title.setTextColor(isNight ? Color.WHITE : Color.BLACK);
                        holder.ml_root.setBackgroundResource(R.drawable.ignore_gray_small_dark);
                        holder.iv_colse.setImageResource(R.drawable.met_ic_clear);
                    } else {
                        holder.tv_title.setTextColor(left_fonts_color);
                    }
                }
            } else {
                // Cards: when the layout has a preview view, the home page shows a cached home
                // snapshot. Other pages show this row's path from the list, then the tab's extra
                // title image, and otherwise an empty view.
                if (holder.iv_full != null) {
                    if (TextUtils.equals(url, "file:///android_asset/pages/homepage.html")) {
                        //首页回放此文件
                        String path = "/data/user/0/" + mContext.getPackageName() + "/cache/tabcache/81602fac78bdc5a8060ba9c43853c1a2"
                                + UserPreferenceDefault.getHomeTheme()
                                + (BaseApplication.getAppContext().isNightMode() ? "night" : "default");
                        // The cached file name joins a fixed prefix, the current home theme and a
                        // night or default suffix, so each theme and mode has its own snapshot.
                        // When that file is absent, the bundled flat_home drawable is used.
                        File file = new File(path);
                        if (file.exists()) {
                            GlideLoadUtils.getInstance().glideLoadNoan(holder.iv_full.getContext(),
                                    path, holder.iv_full, 0);
                        } else {
                            holder.iv_full.setImageResource(isNight ? R.drawable.flat_home_night : R.drawable.flat_home);
                        }

                    } else {
                        // This background shows behind previews that are missing or still loading.
                        holder.iv_full.setBackgroundColor(mContext.getResources().getColor(BaseApplication.getAppContext().isNightMode() ? R.color.black : R.color.daygray));
                        // The bounds check covers rows that have a tab but no path in the list.
                        // Resource 0 clears any image left on a recycled holder.
                        if (mYjSearchResultBeans.size() > position) {
                            String bitmapPath = mYjSearchResultBeans.get(position);
                            if (!TextUtils.isEmpty(bitmapPath)) {
                                GlideLoadUtils.getInstance().glideLoadNoan(holder.iv_full.getContext(), bitmapPath, holder.iv_full, 0);
                            } else if (!TextUtils.isEmpty(imagePath)) {
                                GlideLoadUtils.getInstance().glideLoadNoan(holder.iv_full.getContext(), imagePath, holder.iv_full, 0);
                            } else {
                                holder.iv_full.setImageResource(0);
                            }
                        } else {
                            holder.iv_full.setImageResource(0);
                        }
                    }
                }
                // Flat cards: the selected card gets a blue background with white text and icons.
                // Other cards get a translucent background in grey or white, with text and icons
                // that follow isNight.
                if (isFlat) {
                    if (position == selectPos) {
                        holder.ml_root.setBackgroundResource(R.drawable.ignore_allblue_readow2);
                        holder.tv_title.setTextColor(Color.WHITE);
                        holder.iv_colse.setImageResource(R.drawable.met_ic_clear_white);
                        if (holder.iv_icon != null) {
                            if (TextUtils.equals(url, "file:///android_asset/pages/homepage.html")) {
                                holder.iv_icon.setImageResource(R.drawable.iv_home);
                            } else {
                                holder.iv_icon.setImageResource(R.drawable.iv_link);
                            }
                        }

                    } else {
                        holder.ml_root.setBackgroundResource(isNight ? R.drawable.ignore_gray_trans : R.drawable.ignore_white_trans);
                        holder.tv_title.setTextColor(isNight ? Color.WHITE : Color.BLACK);
                        holder.iv_colse.setImageResource(isNight ? R.drawable.met_ic_clear_white : R.drawable.met_ic_clear);
                        if (holder.iv_icon != null) {
                            if (TextUtils.equals(url, "file:///android_asset/pages/homepage.html")) {
                                holder.iv_icon.setImageResource(isNight ? R.drawable.iv_home : R.drawable.float_home);
                            } else {
                                holder.iv_icon.setImageResource(isNight ? R.drawable.iv_link : R.drawable.iv_link_black);
                            }
                        }
                    }
                } else {

                    // Non-flat cards cast ml_root to MimicryLayout, so that layout's root must be
                    // one. A cast failure throws, and the surrounding catch then skips the rest of
                    // this styling.
                    if (position == selectPos) {
                        holder.tv_title.setTextColor(mContext.getResources().getColor(R.color.dialogButtonIOSNormal));
                        if (holder.ml_root != null) {
                            ((MimicryLayout) holder.ml_root).setInnerColor(mContext.getResources().getColor(R.color.dialogButtonIOSNormal2));
                        }
                    } else {
                        holder.tv_title.setTextColor(isNight ? Color.WHITE : Color.BLACK);
                    }
                }
            }


        } catch (Exception e) {
        }


        try {
            // The close icon repeats onItemRemove's steps, except that fresh runs at once instead
            // of 200 ms later.
            holder.iv_colse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        int position = holder.getAdapterPosition();
                        try {
                            mYjSearchResultBeans.remove(position);
                            // getNewIndex runs after the removal, so any size it reads is already
                            // the shortened one.
                            int newIndex = getNewIndex(position);
                            notifyItemRemoved(position);
                            // The new selection is applied and redrawn 100 ms later on the
                            // application's handler, after the removal notification has been
                            // posted.
                            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        setSelectPos(newIndex);
                                        notifyItemChanged(newIndex);
                                    } catch (Exception e) {

                                    }
                                }
                            }, 100);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The delete event and fresh still run when the removal above threw,
                        // because that failure is caught inside.
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, position + ""));
                        mCallback.fresh(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // Clears any horizontal offset left on a recycled item view, so the row is drawn in
            // place.
            holder.itemView.setTranslationX(0);
        } catch (Exception e) {

        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        if (mYjSearchResultBeans != null)
            return mYjSearchResultBeans.size();
        else return 0;
    }

    /**
     * Positions at or past the list size are ignored. For example, pos 4 with 4 paths does
     * nothing, so callers can refresh a tab index that has no row here.
     */
    public void myNotifyItemChanged(int pos) {
        if (pos < mYjSearchResultBeans.size())
            notifyItemChanged(pos);
    }


    /**
     * Maps the old selection to a valid index after the row at position has been removed. With
     * selectPos 3: removing 1 gives 2, removing 3 gives 2, and removing 5 keeps 3. Removing the
     * selected row 0 keeps 0, whatever the list size.
     */
    public int getNewIndex(int position) {
        int newIndex = selectPos;
        if (selectPos == position) {
            if (position == 0) {
                if (mYjSearchResultBeans.size() > 0) {
                    newIndex = 0;
                } else {
                    newIndex = 0;
                }
            } else {
                newIndex = newIndex - 1;
            }
        } else if (position < selectPos) {
            newIndex = newIndex - 1;
        }
        return newIndex;
    }

    /**
     * Reached through ItemTouchMoveListener. It runs the same removal and delayed reselection as
     * the close icon, then posts DELETETAB. fresh runs 200 ms later, after the 100 ms selection
     * update.
     */
    @Override
    public void onItemRemove(int position) {

        try {
            mYjSearchResultBeans.remove(position);
            int newIndex = getNewIndex(position);
            notifyItemRemoved(position);
            BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setSelectPos(newIndex);
                        notifyItemChanged(newIndex);
                    } catch (Exception e) {

                    }
                }
            }, 100);

        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, position + ""));
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mCallback.fresh(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    /**
     * Binding reads the new value at once, but holders that already exist keep the layout they
     * were inflated with.
     */
    public void setListType(boolean b) {
        mListType = b;
    }
}
