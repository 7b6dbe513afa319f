/*
 * Shows the browser's open tabs in a RecyclerView, either as thumbnail cards or, in add-card mode,
 * as compact rows with a site icon and URL. Two parallel lists indexed by adapter position hold
 * the data: a snapshot of the tab manager's WebTab objects and the thumbnail paths passed in by
 * the caller. The item count is the shorter of the two lists. Closing a tab (by button or swipe)
 * and dragging one both edit the two local lists first, then forward the change to the activity's
 * tab manager at that tab's index in the manager's own list, and then patch the selected index by
 * hand. Tapping a card posts a sticky EventBus event instead of switching tabs directly, and the
 * selected card can play a one-shot zoom-in animation that setTransitionPending arms.
 */
package com.norvanex.modulefunc.adapters;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import browser.api.BrowserActivity;
import browser.api.WebTab;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.PanelUtils;
import com.norvanex.modulewebbase.utils.BrowserCallback;
import app.browser.AiHostActivity;
import app.image.ImageLoader;
import com.bumptech.glide.request.RequestOptions;
import app.prefs.BrowserSettings;
import app.browser.tabs.TabSwipeCallback;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Also receives swipe and drag callbacks from TabSwipeCallback, which reuse the same removal and
 * local move logic as the close button.
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> implements TabSwipeCallback.TabSwipeListener {


    /**
     * Snapshot of the manager's tabs, indexed by adapter position. reloadTabs replaces it as a
     * whole, and removals and moves edit it in step with imagePaths.
     */
    private final ArrayList<WebTab> tabItems = new ArrayList<>();


    /**
     * Thumbnail paths in the same order as tabItems. The list is stored as passed, so removals and
     * moves here also change the caller's list.
     */
    private final ArrayList<String> imagePaths;

    private final Context context;

    /**
     * Receives the closed adapter position after a removal, with a short delay.
     */
    private final PanelUtils.TabSelectListener tabActionListener;

    /**
     * Bitmap shown on the selected card in place of loading its path. It is cleared when the
     * selected tab is closed and is handed to the open animation.
     */
    private Bitmap cachedBitmap;
    /**
     * A single set that collectCachedUrls clears and refills. Every call returns this same
     * instance.
     */
    private HashSet<String> cachedUrls = new HashSet<>();

    /**
     * Position at which cachedBitmap was last drawn; it stays -1 until that happens.
     */
    private int boundPosition = -1;

    /**
     * One-shot flag: setTransitionPending sets it, and the first playOpenAnimation call that sees
     * it clears it.
     */
    boolean transitionPending = false;

    /**
     * onCreateViewHolder reads this to pick the row layout, so a change only affects holders
     * created afterwards. onBindViewHolder reads it on every bind to choose between icon-style and
     * thumbnail-style binding.
     */
    boolean addCardMode = false;

    // 手动维护的选中索引
    private int selectedIndex;

    // 文本颜色
    int textColor;

    // 缓存夜间模式状态
    private boolean nightMode;

    /**
     * The context must be both a BrowserCallback and a BrowserActivity, because it is cast to
     * each; otherwise a ClassCastException is thrown. The selectedIndex passed in is not clamped
     * here.
     */
    public TabAdapter(ArrayList<String> imagePaths,
                      Context context, PanelUtils.TabSelectListener tabActionListener, int selectedIndex) {
        this.imagePaths = imagePaths;
        this.context = context;
        this.webHost = (BrowserCallback) context;
        this.tabActionListener = tabActionListener;
        this.textColor = context.getResources().getColor(R.color.left_fonts_color);

        // Ids come from getItemId and depend on the WebTab object, so a tab keeps its id when it
        // moves within the list.
        setHasStableIds(true); // 启用稳定ID

        this.selectedIndex = selectedIndex;

        // 缓存夜间模式状态
        this.nightMode = BaseApplication.getAppContext().isNightMode() ||
                BaseApplication.getAppContext().isOpenIncognitog() != 0;

        // The reload is forced so that the first snapshot is taken even when the number of tabs
        // differs from the number of paths.
        reloadTabs(true);
    }

    // 边界检查和恢复逻辑
    private void clampSelection() {
        // Keeps selectedIndex within 0..count-1. For example, a count of 3 and an index of 5 gives
        // 2. With no items the index becomes 0, which points at nothing.
        int count = getItemCount();
        if (count <= 0) {
            // 没有数据，重置为0
            selectedIndex = 0;
            return;
        }
        if (selectedIndex < 0) {
            // 负数，重置为0
            selectedIndex = 0;
        } else if (selectedIndex >= count) {
            // 越界，设为最后一个
            selectedIndex = count - 1;
        }
    }


    /**
     * Finds the tab at this adapter position in the manager's list using indexOf. If the position
     * is out of range, or the tab is no longer in the manager's list, the adapter position itself
     * is returned; for NO_POSITION that is -1.
     */
    private int toTabIndex(int adapterPosition) {
        WebTab item = getTabItem(adapterPosition);
        if (item != null) {
            int virtualIndex = getTabList().indexOf(item);
            if (virtualIndex >= 0) return virtualIndex;
        }
        return adapterPosition;
    }

    /**
     * Returns null instead of throwing for any position outside tabItems, such as NO_POSITION.
     */
    @Nullable
    private WebTab getTabItem(int adapterPosition) {
        if (adapterPosition >= 0 && adapterPosition < tabItems.size()) {
            return tabItems.get(adapterPosition);
        }
        return null;
    }

    /**
     * Reads the live list from the activity's tab manager on every call. Unlike tabItems, it
     * reflects closes and moves at once.
     */
    private List<WebTab> getTabList() {
        return ((BrowserActivity) context).getTabManager().getTabs();
    }

    private void removeTab(int adapterPosition) {
        // Ignores NO_POSITION (from a holder that is no longer bound) and any position past the
        // end.
        if (adapterPosition == RecyclerView.NO_POSITION || adapterPosition >= getItemCount()) {
            return;
        }

        // The count before removal is compared with newCount later to choose the listener delay.
        int oldCount = getItemCount();
        int oldSelectedIndex = selectedIndex;
        // 在删除前计算删除后的新索引
        int newSelectedIndex = adjustSelectionIndex(adapterPosition);
        // 使用转换后的真实槽位索引，保证与 Tab 管理器一致
        int tabIndex = toTabIndex(adapterPosition);
        // If the manager has no tab at the mapped index, nothing is closed. The snapshot is
        // reloaded without forcing, the selection is clamped, and the whole list is redrawn.
        if (tabIndex < 0 || tabIndex >= getTabList().size()) {
            // 索引不一致时，强制刷新
            refreshTabs();
            notifyDataSetChanged();
            return;
        }

        // 删除选中项前清空缓存的 bitmap
        if (adapterPosition == selectedIndex) {
            setCachedBitmap(null);
        }
        ((BrowserActivity) context).getTabManager().closeTab(tabIndex);

        // 局部刷新：只移除对应位置的数据
        if (adapterPosition < tabItems.size()) {
            // Each list is trimmed under its own guard, because the two lists can differ in
            // length.
            tabItems.remove(adapterPosition);
        }
        if (adapterPosition < imagePaths.size()) {
            imagePaths.remove(adapterPosition);
        }

        // 更新选中索引
        int newCount = getItemCount();
        // The value was computed before the lists shrank. For example, with three items and
        // selection 2, closing item 2 yields 1; clampSelection then keeps the value within the new
        // range.
        setSelectedIndex(newSelectedIndex);
        clampSelection();  // 边界检查

        // 局部通知UI更新
        notifyItemRemoved(adapterPosition);
        // Items after the removed slot shift down one place and are rebound so their selected
        // styling matches the new positions. For example, removing position 1 of 4 rebinds
        // positions 1 and 2.
        if (adapterPosition < newCount) {
            notifyItemRangeChanged(adapterPosition, newCount - adapterPosition);
        }
        // 通知新选中项刷新
        if (newCount > 0 && selectedIndex != oldSelectedIndex && selectedIndex < adapterPosition) {
            notifyItemChanged(selectedIndex);
        }

        // 延迟通知外部监听器
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                                                                     @Override
                                                                     public void run() {
                                                                         tabActionListener.onTabSelected(adapterPosition);
                                                                     }
                                                                 }
                , oldCount == newCount ? 0 : 50);


    }


    // 重置ViewHolder的状态
    private void resetViewHolder(TabViewHolder holder) {
        // 只重置必要的状态
        holder.itemView.setTranslationX(0);

        // 重置可点击状态
        if (holder.thumbnailView != null) {
            // Listeners are detached first, so a recycled holder does not act on its previous tab
            // if binding stops early.
            holder.thumbnailView.setOnClickListener(null);
        }
        if (holder.rootView != null) {
            holder.rootView.setOnClickListener(null);
        }
        if (holder.closeButton != null) {
            holder.closeButton.setOnClickListener(null);
        }

        // 清空文本
        if (holder.titleView != null) {
            // Clearing the text up front means a bind that exits early leaves blanks rather than
            // the previous tab's title and URL.
            holder.titleView.setText("");
        }
        if (holder.urlView != null) {
            holder.urlView.setText("");
        }
        // 清理图片
        if (holder.thumbnailView != null) {
            // Glide's clear cancels any request still tied to this view before the drawable is
            // removed.
            com.bumptech.glide.Glide.with(holder.thumbnailView.getContext()).clear(holder.thumbnailView);
            holder.thumbnailView.setImageDrawable(null);
        }
        if (holder.iconView != null) {
            com.bumptech.glide.Glide.with(holder.iconView.getContext()).clear(holder.iconView);
            holder.iconView.setImageDrawable(null);
        }

    }

    /**
     * Copies the manager's tabs into tabItems, and empties the snapshot if the list is null. An
     * unforced reload is skipped when the snapshot is non-empty and the manager's count differs
     * from the path count. For example, with 5 tabs and 4 paths the old snapshot stays in place.
     */
    private void reloadTabs(boolean force) {
        List<WebTab> tabDatas = getTabList();
        if (tabDatas == null) {
            tabItems.clear();
            return;
        }
        if (!force && !tabItems.isEmpty() && tabDatas.size() != imagePaths.size()) {
            return;
        }
        tabItems.clear();
        tabItems.addAll(tabDatas);
    }


    /**
     * Does nothing unless the flag is set, and clears the flag before any work so later rebinds do
     * not replay the animation. The work is posted to the view so it runs after layout, when the
     * measured size and screen position are available. PanelUtils creates an overlay card that
     * starts centred on the screen and scaled up, then shrinks onto the real card over 200 ms; any
     * exception is printed.
     */
    public void playOpenAnimation(View view, WebTab webTab, String imagePath, String title, Bitmap bitmap) {
        if (!transitionPending) {
            return;
        }
        transitionPending = false;
        view.post(new Runnable() {
            @Override
            public void run() {
                try {
                    View openFrom = view;
                    View cardView = PanelUtils.getInstance((Activity) context).createCard(openFrom, webTab, imagePath, title, bitmap);

                // S1. 获取屏幕中心坐标
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) view.getContext()
                        .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                        .getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int screenHeight = dm.heightPixels;
                // S2. 获取卡片中心到屏幕中心的偏移
                float xDest = screenWidth / (float) 2 - (view.getX() + view.getMeasuredWidth() / (float) 2);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                float yDest = screenHeight / (float) 2 - (location[1] + view.getMeasuredHeight() / (float) 2);

                // S3. 放大动画，起始比例为屏幕宽度与卡片宽度之比
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(cardView, "TranslationX", xDest, 0);
                ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(cardView, "TranslationY", yDest, 0);

                // The starting scale is the screen width over the card width. For example, 1080 /
                // 500 gives 2.16, which animates down to 1 together with both translations.
                float scale = screenWidth / (float) view.getMeasuredWidth();
                ObjectAnimator alphaAnimator3 = ObjectAnimator.ofFloat(cardView, "ScaleX", scale, 1);
                ObjectAnimator alphaAnimator4 = ObjectAnimator.ofFloat(cardView, "ScaleY", scale, 1);
                //组合
                AnimatorSet alphaAnimatorSet = new AnimatorSet();
                alphaAnimatorSet.playTogether(alphaAnimator3, alphaAnimator4, alphaAnimator, alphaAnimator2);
                alphaAnimatorSet.setInterpolator(new DecelerateInterpolator());
                alphaAnimatorSet.setDuration(200);
                alphaAnimatorSet.start();



            // The overlay is hidden after the same 200 ms the animation lasts, leaving the list
            // card in view.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cardView != null) {
                        cardView.setVisibility(View.GONE);
                    }
                }
            }, 200);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the set of thumbnail files still referenced. For each manager tab it adds the image
     * cache directory plus "/" plus HashUtils.md5 of the tab's URL, along with the tab's extra
     * title image path. It then adds every entry of imagePaths. Empty values and the "revovery"
     * marker are skipped, and duplicates collapse in the set. The returned set is the shared
     * field, so the next call clears what an earlier caller still holds.
     */
    public HashSet<String> collectCachedUrls() {
        cachedUrls.clear();
        List<WebTab> tabDatas = ((BrowserActivity) context).getTabManager().getTabs();
        for (int i = 0; i < tabDatas.size(); i++) {
            WebTab webTab = tabDatas.get(i);
            String url = webTab.getUrl();
            // For a tab where checkIsDestory is true, a non-empty getDalyLoad value takes the
            // place of getUrl.
            if (webTab.checkIsDestory()) {
                String dalyLoad = webTab.getDalyLoad();
                if (!TextUtils.isEmpty(dalyLoad)) {
                    url = dalyLoad;
                }
            }

            if (!TextUtils.isEmpty(url)) {
                String path = FileUtils.getImageCacheDir() + "/" + HashUtils.md5(url);
                cachedUrls.add(path);
            }
            String extra = webTab.getExtraTitleImagePath();
            if (!TextUtils.isEmpty(extra) && !TextUtils.equals("revovery", extra)) {
                cachedUrls.add(extra);
            }
        }

        if (imagePaths != null) {
            for (String path : imagePaths) {
                if (!TextUtils.isEmpty(path) && !TextUtils.equals("revovery", path)) {
                    cachedUrls.add(path);
                }
            }
        }


        return cachedUrls;
    }

    public Bitmap getCachedBitmap() {
        return this.cachedBitmap;
    }

    public int getBoundPosition() {
        return boundPosition;
    }

    public View getCurrentView() {
        return currentView;
    }


    private View currentView;


    /**
     * 计算删除指定项后的选中索引
     */
    public int adjustSelectionIndex(int removedAdapterIndex) {
        // Must run before the lists shrink, because it reads imagePaths.size() as the count before
        // removal. Example with 5 items and selection 3: removing 1 gives 2, removing 4 gives 3,
        // and removing 3 gives 2. Closing the selected first item keeps 0, and closing the
        // selected last item gives the one before it.
        int currentSelected = selectedIndex;

        // 关闭的是选中项
        if (currentSelected == removedAdapterIndex) {
            // 删除的是第一项，选中下一个（保持原索引，会自动指向下一个）
            if (removedAdapterIndex == 0) {
                // 检查删除后是否还有项目
                if (imagePaths.size() - 1 <= 0) {
                    // 删除后没有项目了，仍返回0
                    return 0;
                }
                // 如果还有项目，保持索引0（自动指向下一个）
                return 0;
            } else {
                // 删除的是中间或最后项
                // 检查删除后是否还有项目
                if (imagePaths.size() - 1 <= removedAdapterIndex) {
                    // 删除的是最后一项，选中前一个
                    return removedAdapterIndex - 1;
                } else {
                    // 删除的是中间项，选中前一个
                    return currentSelected - 1;
                }
            }
        }
        // 关闭的是选中项之前的项
        else if (removedAdapterIndex < currentSelected) {
            // 选中项前移一位
            return currentSelected - 1;
        }
        // 关闭的是选中项之后的项
        else {
            // 不影响选中项
            return currentSelected;
        }
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }


    /**
     * 刷新指定项
     */
    public void selectTab(int adapterPosition) {
        // 边界检查
        if (adapterPosition < 0 || adapterPosition >= getItemCount()) {
            return;
        }
        // Only rebinds the item. Binding compares position with selectedIndex, so the index has to
        // be updated through setSelectedIndex beforehand.
        notifyItemChanged(adapterPosition);
    }

    @Override
    public TabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // Add-card mode uses the compact row layout; otherwise the thumbnail card layout is used.
        if (addCardMode) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.popwindow_addnewpage_card, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.yj_search_web_list_normal, parent, false);
        }


        // The holder looks its views up by id, so any view a layout lacks stays null. Binding
        // checks some of them for null.
        return new TabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TabViewHolder holder, int position) {

        try {
            // 重置ViewHolder状态
            resetViewHolder(holder);


            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so the listener stays correct after
                    // items shift. toTabIndex(-1) returns -1, which passes the size check, so the
                    // NO_POSITION test is what routes a stale click to ADDTAB.
                    int curPosition = holder.getAdapterPosition();
                    int arrIndex = toTabIndex(curPosition);
                    if (curPosition != RecyclerView.NO_POSITION && getTabList().size() > arrIndex) {
                        // The tab index travels as a string inside a sticky event. EventBus keeps
                        // the last sticky event of this type for subscribers that register later.
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "" + arrIndex));
                    } else {
                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDTAB));
                    }
                }
            };
            // Only one view gets the listener: the thumbnail if the layout has one, otherwise the
            // root.
            if (holder.thumbnailView != null) {
                holder.thumbnailView.setOnClickListener(clickListener);
            } else if (holder.rootView != null) {
                holder.rootView.setOnClickListener(clickListener);
            }
        } catch (Exception e) {
            // The return ends the whole bind, so a holder that fails here is left blank, with no
            // click or close listener.
            resetViewHolder(holder);
            return;
        }

        try {


            // These returns also end the whole method, so an item without a path or tab is shown
            // blank and its close button gets no listener.
            if (position >= imagePaths.size()) return;
            WebTab webTab = getTabItem(position);
            if (webTab == null) return; // 数据正在同步，跳过
            String extraTitleImagePath = webTab.getExtraTitleImagePath();
            String url = webTab.getUrl();
            // 设置文本
            try {
                // Title rules: a title of "about:blank" shows the homepage string. A title
                // containing "@yjunclose" has the marker removed and its URL taken from
                // getDalyLoad, and if the stripped title is "about:blank" the URL's host is shown
                // when available. Any other title shows the homepage string for blank URLs and the
                // raw title otherwise. A null title throws on contains, which the catch turns into
                // the "add" string.
                String title = webTab.getTitle();
                // 设置标题
                if (TextUtils.equals(title, "about:blank")) { // 空白页标题显示为主页
                    holder.titleView.setText(context.getString(R.string.homepage));
                }
                else if(title.contains("@yjunclose")){
                    // The URL replaced here is also the one used below for the URL text, the icon
                    // and the thumbnail choice.
                    url = webTab.getDalyLoad();
                    //解析出真正的title
                     title = title.replace("@yjunclose","");
                    if(TextUtils.equals(title, "about:blank")){
                        // 尝试从URL获取域名作为标题
                        String host = UrlUtils.getHost2(url);
                        if (!TextUtils.isEmpty(host)) {
                            holder.titleView.setText(host);
                        } else {
                            holder.titleView.setText(title);
                        }
                    }else{
                        holder.titleView.setText(title);
                    }



                }
                else {
                    if (UrlUtils.isBlankPage(url)) {
                        title = context.getString(R.string.homepage);
                        holder.titleView.setText(title);
                    } else {
                        holder.titleView.setText(webTab.getTitle());
                    }

                }
            } catch (Exception e) {
                holder.titleView.setText(R.string.add);
            }

            // 设置URL显示 - urlView
            if (holder.urlView != null) {
                // Blank pages show the literal text "about:home" in place of their URL.
                if (UrlUtils.isBlankPage(url)) {
                    holder.urlView.setText("about:home");
                } else {
                    holder.urlView.setText(url);
                }
            }

            // 设置图标 - iconView
            if (addCardMode) {
                // Add-card rows show only a site icon; this branch never loads a thumbnail.
                if (holder.iconView != null) {
                    if (UrlUtils.isBlankPage(url)) {
                        int iconRes = nightMode ? R.drawable.iv_home : R.drawable.float_home;
                        holder.iconView.setImageResource(iconRes);
                    } else {
                        // The fallback resource is shown first; Glide then loads the icon URL and
                        // uses the net drawable as both placeholder and error image, with the
                        // memory cache left on.
                        String iconUrl = UrlUtils.getIconUrl(url);
                        holder.iconView.setImageResource(nightMode ? R.mipmap.bar_ua_white : R.mipmap.bar_ua);
                        // Unlike the cached nightMode, this check ignores the incognito value.
                        int id = BaseApplication.getAppContext().isNightMode() ? R.drawable.net_white : R.drawable.net;
                        RequestOptions options = new RequestOptions()
                                .placeholder(id)
                                .error(id)
                                .skipMemoryCache(false);
                        com.bumptech.glide.Glide.with(holder.iconView.getContext()).load(iconUrl).apply(options).into(holder.iconView);
                    }
                }

                // The selected row gets the active background, a tinted icon background and a
                // recorded currentView. The other rows get the shadow background.
                if (position == selectedIndex) {
                    // 选中项样式
                    holder.titleView.setTextColor(nightMode ? Color.parseColor("#F3F4F6") : Color.parseColor("#111827"));
                    if (holder.urlView != null) {
                        holder.urlView.setTextColor(nightMode ? Color.parseColor("#9CA3AF") : Color.parseColor("#2D2D35"));
                    }
                    holder.rootView.setBackgroundResource(nightMode ? R.drawable.bg_white_rounded_24_active_night : R.drawable.bg_white_rounded_24_active);
                    // The icon background view is optional in the layout, so each use is
                    // null-checked.
                    if (holder.itemView.findViewById(R.id.fl_icon_bg) != null) {
                        holder.itemView.findViewById(R.id.fl_icon_bg).setBackgroundResource(nightMode ? R.drawable.bg_primary_rounded_14_night : R.drawable.bg_primary_rounded_14);
                    }
                    // On a selected blank page, the home icon set earlier is replaced by iv_home
                    // with a white tint. Other rows have their tint cleared.
                    if (UrlUtils.isBlankPage(url)) {
                        holder.iconView.setImageResource(R.drawable.iv_home);
                        holder.iconView.setColorFilter(Color.WHITE); // 白色图标
                    } else {
                        holder.iconView.clearColorFilter();
                    }
                    if (holder.itemView.findViewById(R.id.ll_inner_container) != null) {
                        holder.itemView.findViewById(R.id.ll_inner_container).setBackgroundResource(nightMode ? R.drawable.bg_white_rounded_24_night : R.drawable.bg_white_rounded_24);
                    }
                    if (holder.closeButton != null) {
                        holder.closeButton.setImageResource(R.drawable.ic_tabs_close);
                        holder.closeButton.setColorFilter(nightMode ? Color.parseColor("#6B7280") : Color.parseColor("#D1D5DB"));
                    }

                    currentView = holder.itemView;

                } else {
                    // 默认项样式
                    holder.titleView.setTextColor(nightMode ? Color.parseColor("#F3F4F6") : Color.parseColor("#111827"));
                    if (holder.urlView != null) {
                        holder.urlView.setTextColor(nightMode ? Color.parseColor("#6B7280") : Color.parseColor("#9CA3AF"));
                    }
                    holder.rootView.setBackgroundResource(nightMode ? R.drawable.bg_white_rounded_24_shadow_night : R.drawable.bg_white_rounded_24_shadow);
                    if (holder.itemView.findViewById(R.id.fl_icon_bg) != null) {
                        holder.itemView.findViewById(R.id.fl_icon_bg).setBackgroundResource(nightMode ? R.drawable.bg_gray_50_rounded_14_night : R.drawable.bg_gray_50_rounded_14);
                    }
                    if (UrlUtils.isBlankPage(url)) {
                        int iconRes = nightMode ? R.drawable.iv_home : R.drawable.float_home;
                        holder.iconView.setImageResource(iconRes);
                        holder.iconView.clearColorFilter();
                    } else {
                        holder.iconView.clearColorFilter();
                    }
                    if (holder.itemView.findViewById(R.id.ll_inner_container) != null) {
                        holder.itemView.findViewById(R.id.ll_inner_container).setBackgroundResource(nightMode ? R.drawable.bg_white_rounded_24_night : R.drawable.bg_white_rounded_24);
                    }
                    if (holder.closeButton != null) {
                        holder.closeButton.setImageResource(R.drawable.ic_tabs_close);
                        holder.closeButton.setColorFilter(nightMode ? Color.parseColor("#6B7280") : Color.parseColor("#D1D5DB"));
                    }
                }
            } else {

                // 设置缩略图
                if (holder.thumbnailView != null) {
                    if (UrlUtils.isBlankPage(url)) {
                        // The home thumbnail path is built from the package name and
                        // getHomeBitmapPath. If that file does not exist, a home drawable matching
                        // the night mode is used.
                        String path = "/data/user/0/" + context.getPackageName() + "/cache/tabcache/" + BaseApplication.getAppContext().getHomeBitmapPath(context);
                        if (new File(path).exists()) {
                            ImageLoader.getInstance().loadInto(holder.thumbnailView.getContext(), path, holder.thumbnailView, 0);
                        } else {
                            holder.thumbnailView.setImageResource(nightMode ?R.drawable.flat_home_night :R.drawable.flat_home );
                        }
                    } else {
                        // This background color shows behind the thumbnail while it loads, or when
                        // no image is set.
                        holder.thumbnailView.setBackgroundColor(context.getResources().getColor(BaseApplication.getAppContext().isNightMode() ? R.color.black : R.color.daygray));
                        if (imagePaths.size() > position) {
                            String imagePath = imagePaths.get(position);
                            if (!TextUtils.isEmpty(imagePath)) {
                                // The "revovery" marker shows the recovery drawable instead of
                                // loading a file.
                                if (TextUtils.equals("revovery", imagePath)) {
                                    ImageLoader.getInstance().loadResource(holder.thumbnailView.getContext(), com.norvanex.modulebase.R.drawable.muti_recovery, holder.thumbnailView, 0);
                                } else if (position == selectedIndex) {
                                    // 加载当前选中项的图片
                                    if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                                        // boundPosition is only recorded when the cached bitmap is
                                        // actually drawn. A recycled bitmap is skipped in favour
                                        // of the path.
                                        boundPosition = position;
                                        ImageLoader.getInstance().loadBitmapSafe(holder.thumbnailView.getContext(), cachedBitmap, holder.thumbnailView, 0);
                                    } else {
                                        ImageLoader.getInstance().loadInto(holder.thumbnailView.getContext(), imagePath, holder.thumbnailView, 0);
                                    }
                                } else {
                                    ImageLoader.getInstance().loadInto(holder.thumbnailView.getContext(), imagePath, holder.thumbnailView, 0);
                                }
                            } else {
                                // An empty path falls back to the tab's extra title image path,
                                // with the same marker handling. If that is empty too, the image
                                // is cleared with resource 0.
                                if (!TextUtils.isEmpty(extraTitleImagePath)) {
                                    if (TextUtils.equals("revovery", extraTitleImagePath)) {
                                        ImageLoader.getInstance().loadResource(holder.thumbnailView.getContext(), com.norvanex.modulebase.R.drawable.muti_recovery, holder.thumbnailView, 0);
                                    } else {
                                        ImageLoader.getInstance().loadInto(holder.thumbnailView.getContext(), extraTitleImagePath, holder.thumbnailView, 0);
                                    }
                                } else {
                                    holder.thumbnailView.setImageResource(0);
                                }
                            }
                        } else {
                            holder.thumbnailView.setImageResource(0);
                        }
                    }
                }

                // The selected card gets the active background and becomes currentView. It also
                // calls playOpenAnimation, which only runs when transitionPending is armed, and is
                // skipped in pad mode. Indexing imagePaths here is within range because of the
                // check at the top of this block.
                if (position == selectedIndex) {
                    holder.rootView.setBackgroundResource(nightMode ? R.drawable.bg_white_rounded_24_active_night : R.drawable.bg_white_rounded_24_active);
                    holder.titleView.setTextColor(nightMode ? Color.parseColor("#F3F4F6") : Color.parseColor("#111827"));
                    if (holder.itemView.findViewById(R.id.ll_inner_container) != null) {
                        holder.itemView.findViewById(R.id.ll_inner_container).setBackgroundResource(nightMode ? R.drawable.bg_white_rounded_22_night : R.drawable.bg_white_rounded_22);
                    }
                    if (holder.closeButton != null) {
                        holder.closeButton.setImageResource(R.drawable.ic_tabs_close);
                        holder.closeButton.setColorFilter(nightMode ? Color.parseColor("#6B7280") : Color.parseColor("#D1D5DB"));
                    }
                    currentView = holder.itemView;
                    if (!BrowserSettings.isPadMode()) {
                        playOpenAnimation(holder.itemView, webTab, imagePaths.get(position), holder.titleView.getText().toString(), cachedBitmap);
                    }
                } else {
                    holder.rootView.setBackgroundResource(nightMode ? R.drawable.bg_white_rounded_24_shadow_night : R.drawable.bg_white_rounded_24_shadow);
                    holder.titleView.setTextColor(nightMode ? Color.parseColor("#F3F4F6") : Color.parseColor("#111827"));
                    if (holder.itemView.findViewById(R.id.ll_inner_container) != null) {
                        holder.itemView.findViewById(R.id.ll_inner_container).setBackgroundResource(nightMode ? R.drawable.bg_white_rounded_24_night : R.drawable.bg_white_rounded_24);
                    }
                    if (holder.closeButton != null) {
                        holder.closeButton.setImageResource(R.drawable.ic_tabs_close);
                        holder.closeButton.setColorFilter(nightMode ? Color.parseColor("#6B7280") : Color.parseColor("#D1D5DB"));
                    }
                }

                // Thumbnail cards also show a site icon: a home icon for blank pages, otherwise
                // the same Glide load as in add-card mode.
                if (holder.iconView != null) {
                    if (UrlUtils.isBlankPage(url)) {
                        boolean isDarkMode = BaseApplication.getAppContext().isNightMode();
                        int iconRes = isDarkMode ? R.drawable.v8_ic_home_white : R.drawable.v8_ic_home;
                        holder.iconView.setImageResource(iconRes);
                    } else {
                        String iconUrl = UrlUtils.getIconUrl(url);
                        holder.iconView.setImageResource(nightMode ? R.mipmap.bar_ua_white : R.mipmap.bar_ua);
                        int id = BaseApplication.getAppContext().isNightMode() ? R.drawable.net_white : R.drawable.net;
                        RequestOptions options = new RequestOptions()
                                .placeholder(id)
                                .error(id)
                                .skipMemoryCache(false);
                        com.bumptech.glide.Glide.with(holder.iconView.getContext()).load(iconUrl).apply(options).into(holder.iconView);
                    }
                }
            }
        } catch (Exception e) {
            // 绑定出错时仍继续设置关闭按钮
        }

        try {

            // Attached after the content block, so it is still set when that block throws. The
            // removed position is read at click time.
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int curPosition = holder.getAdapterPosition();
                        removeTab(curPosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


        } catch (Exception e) {
            resetViewHolder(holder);
        }

    }

    @Override
    public void onItemSwiped(int position) {
        // A swipe closes the tab exactly as the close button does.
        removeTab(position);
    }

    @Override
    public void onItemMoved(int fromAdapterPos, int toAdapterPos) {
        // 移动前范围/存在性校验
        if (fromAdapterPos < 0 || toAdapterPos < 0 || fromAdapterPos >= getItemCount() || toAdapterPos >= getItemCount()) {
            return;
        }

        // Both tabs are resolved before the lists shift; after the removal below, these positions
        // would point at other tabs.
        WebTab movedWebTab = getTabItem(fromAdapterPos);
        WebTab targetWebTab = getTabItem(toAdapterPos);

        // 移动本地数据
        String movedPath = imagePaths.remove(fromAdapterPos);
        imagePaths.add(toAdapterPos, movedPath);
        WebTab movedItem = tabItems.remove(fromAdapterPos);
        tabItems.add(toAdapterPos, movedItem);

        // 局部通知移动
        notifyItemMoved(fromAdapterPos, toAdapterPos);

        // The manager indexes are looked up in the manager's list, which has not moved yet. For
        // example, a local move from 1 to 3 yields the manager indexes of the tabs that sat at
        // positions 1 and 3 before the move.
        int fromVirtualIndex = movedWebTab == null ? fromAdapterPos : getTabList().indexOf(movedWebTab);
        int toVirtualIndex = targetWebTab == null ? toAdapterPos : getTabList().indexOf(targetWebTab);

        // 通知 TabManager 移动（受越界保护）
        if (fromVirtualIndex >= 0 && toVirtualIndex >= 0 && fromVirtualIndex < getTabList().size() && toVirtualIndex < getTabList().size()) {
            ((BrowserActivity) context).getTabManager().moveTab(fromVirtualIndex, toVirtualIndex);
        }

        // 修复选中索引：同步到 TabManager 当前激活项（优先）
        int manager = tabItems.indexOf(((BrowserActivity) context).getTabManager().getCurrentTab());
        // The selection follows the manager's current tab as found in tabItems. If that tab is not
        // in the snapshot, the manager's current index is used instead.
        if (manager < 0) {
            manager = ((BrowserActivity) context).getTabManager().getCurrentIndex();
        }
        setSelectedIndex(manager);

        // 通知活动层顺序变化
        try {
            // The activity is told about the move with the same indexes and guard. The context is
            // cast to AiHostActivity, and any exception, including a failed cast, is printed.
            if (fromVirtualIndex >= 0 && toVirtualIndex >= 0 && fromVirtualIndex < getTabList().size() && toVirtualIndex < getTabList().size()) {
                ((AiHostActivity) context).onTabMoved(fromVirtualIndex, toVirtualIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only affects the next bind of the selected item, since binding reads this value each time.
     */
    public void setCachedBitmap(Bitmap cachedBitmap) {
        this.cachedBitmap = cachedBitmap;
    }

    public void setAddCardMode(boolean addCardMode) {
        this.addCardMode = addCardMode;
    }

    BrowserCallback webHost;

    /**
     * Besides arming the animation, this is the only place after construction that refreshes the
     * cached night mode.
     */
    public void setTransitionPending(boolean transitionPending) {
        this.transitionPending = transitionPending;

        // 同时刷新夜间模式状态缓存
        nightMode = BaseApplication.getAppContext().isNightMode() ||
                BaseApplication.getAppContext().isOpenIncognitog() != 0;
    }


    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    // ViewHolder 类
    public class TabViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        ImageView thumbnailView;      // 缩略图
        TextView titleView;           // 标题
        TextView urlView;             // 地址
        ImageView closeButton;        // 关闭按钮
        View closeContainer;          // 关闭按钮容器
        ImageView iconView;           // 网站图标

        public TabViewHolder(View itemView) {
            super(itemView);
            // Ids the inflated layout lacks are left null.
            rootView = itemView.findViewById(R.id.ml_root);
            thumbnailView = itemView.findViewById(R.id.iv_full);
            titleView = itemView.findViewById(R.id.tv_title);
            closeButton = itemView.findViewById(R.id.iv_colse);
            closeContainer = itemView.findViewById(R.id.ml_close);
            iconView = itemView.findViewById(R.id.iv_icon);
            urlView = itemView.findViewById(R.id.pageurl);

        }
    }

    @Override
    public int getItemCount() {
        // Using the shorter list keeps every position valid in both lists. For example, 5 tabs and
        // 4 paths give 4 items.
        if (imagePaths == null) return 0;
        return Math.min(imagePaths.size(), tabItems.size());
    }


    public void refreshTabs() {
        // The reload is not forced, so it is skipped while the manager count differs from the path
        // count; the selection is clamped either way.
        reloadTabs(false);
        clampSelection();
    }

    @Override
    public long getItemId(int position) {
        // Uses the tab object's identity hash, so the id follows the object rather than its
        // position. Out-of-range positions return NO_ID.
        WebTab item = getTabItem(position);
        return item == null ? RecyclerView.NO_ID : System.identityHashCode(item);
    }


}
