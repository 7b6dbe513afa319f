/*
 * Shows a ranked list of hot search keywords in a home-feed card and in a pop-up dialog, taking
 * the list from an HTTP endpoint, a persisted JSON copy or a built-in fallback. The list lives in
 * a static cache guarded by one shared lock, so a result fetched by one holder reaches every other
 * holder the next time it calls restoreCache. fetchRemote lets only one request run at a time
 * across all instances; callers arriving meanwhile queue a listener, and notifyPending hands the
 * single result to all of them. Each listener posts onDataReady to the UI thread, which refreshes
 * the rows, asks the adapter to rebind and then runs any caller callback. Card rendering is always
 * deferred with post, and the bottom fade is re-checked in a second post once row heights are
 * known.
 */
package app.home.cards;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.beans.HotSearchData;
import com.norvanex.rainhome.beans.HotSearchItem;
import com.norvanex.rainhome.beans.HotSearchResponse;
import com.norvanex.rainhome.widget.RainHomeView;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.background.KvStore;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import per.goweii.anylayer.Layer;

import per.goweii.anylayer.AnyLayer;

public class HotSearchViewHolder extends RecyclerView.ViewHolder {
    private final Gson gson;
    private final OkHttpClient httpClient;
    private LinearLayout listLayout;
    private View fadeView;
    /**
     * List the rows are built from. After restoreCache it refers to the same list object as the
     * static cache, not to a copy.
     */
    private List<HotSearchItem> items = new ArrayList();
    /**
     * Inflated card rows kept by index and reused on each render so re-rendering does not inflate
     * again. It grows to the largest list size seen and never shrinks.
     */
    private final List<View> rowViews = new ArrayList();
    private boolean darkMode = false;
    /**
     * Guards cachedItems, fetching and pendingCallbacks. All four are static, so every holder
     * instance shares them.
     */
    private static final Object lock = new Object();
    private static List<HotSearchItem> cachedItems = new ArrayList();
    private static boolean fetching = false;
    private static final List<RefreshListener> pendingCallbacks = new ArrayList();
    /**
     * Kept as fields so scheduleRender and renderHeader can cancel an already posted copy with
     * removeCallbacks before posting again.
     */
    private final Runnable renderTask = () -> renderHeader();
    private final Runnable headerTask = () -> updateFadeVisibility();

    public HotSearchViewHolder(View itemView, Gson gson, OkHttpClient httpClient) {
        super(itemView);
        this.gson = gson;
        this.httpClient = httpClient;
        this.listLayout = (LinearLayout) itemView.findViewById(R.id.ll_hot_items);
        this.fadeView = itemView.findViewById(R.id.v_hot_list_fade);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotSearchViewHolder.this.showDialog();
            }
        });
        // Returning true marks the long press as handled, so it does not also fall through to a
        // click.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Runs for every new holder, so each construction either starts a fetch or joins the one
        // already running.
        loadInitialData();
    }

    /**
     * Cancels any pending render before posting, so several calls within one frame cause only one
     * renderHeader. For example, three calls in a row leave one queued task.
     */
    public void scheduleRender() {
        if (this.listLayout != null) {
            this.itemView.removeCallbacks(this.renderTask);
            this.itemView.post(this.renderTask);
        }
    }

    /**
     * Fills the cache in priority order: the in-memory static list, then the JSON persisted under
     * "rainhome_prefs", then defaultItems. It then renders what it has at once and starts a
     * network refresh in the background.
     */
    private void loadInitialData() {
        boolean hasCache = restoreCache();
        String cachedJson = KvStore.getString("rainhome_prefs", "");
        if (!hasCache && !TextUtils.isEmpty(cachedJson)) {
            try {
                Type type = new TypeToken<List<HotSearchItem>>() {}.getType();
                // Malformed JSON throws inside the try and is only printed, so the method falls
                // through to the built-in defaults.
                List<HotSearchItem> parsed = (List) this.gson.fromJson(cachedJson, type);
                if (parsed != null && !parsed.isEmpty()) {
                    setCachedList(parsed);
                    hasCache = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!hasCache) {
            setCachedList(defaultItems());
        }
        // Needed because when the first restoreCache found the cache empty it left items as the
        // empty initial list. This call points items at whatever list was just stored.
        restoreCache();
        scheduleRender();
        // A null callback means only the card is refreshed when the result arrives.
        fetchRemote(null);
    }

    /**
     * The response must parse to a code of 1 with a non-empty data.lists. The list is then trimmed
     * to 20, stored in the static cache and persisted as JSON. Whatever the outcome, every queued
     * listener is told whether it succeeded.
     */
    private void fetchRemote(Runnable callback) {
        RefreshListener listener = new RefreshListener() {
            @Override
            public void onResult(boolean success) {
                HotSearchViewHolder.this.onDataReady(callback, success);
            }
        };
        // only one request runs at a time; later callers wait for its result
        synchronized (lock) {
            // A request is already in flight, so this listener is queued without sending anything.
            // It receives that request's result.
            if (fetching) {
                pendingCallbacks.add(listener);
                return;
            }
            fetching = true;
            pendingCallbacks.add(listener);
        }
        // The endpoint comes from KvStore under "HOTSEARCHSERVER", with a built-in default when
        // the key is unset.
        Request request = new Request.Builder().url(KvStore.getString("HOTSEARCHSERVER", "https://admin.service.example/api/news/get")).build();
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A network failure reports false to all waiters. The cache is untouched, so the
                // previous list stays on screen.
                HotSearchViewHolder.this.notifyPending(false);
            }

            @Override
            public void onResponse(Call c, Response res) throws IOException {
                // Stays false for a non-2xx reply, a missing body, an exception while parsing, a
                // code other than 1, null data or lists, or an empty list.
                boolean success = false;
                try {
                    if (res.isSuccessful() && res.body() != null) {
                        String json = res.body().string();
                        HotSearchResponse resp = HotSearchViewHolder.this.gson.fromJson(json, HotSearchResponse.class);
                        if (resp != null && resp.code == 1) {
                            HotSearchData data = resp.data;
                            if (data != null) {
                                List<HotSearchItem> list = data.lists;
                                if (list != null) {
                                    // Keeps the first 20 entries. For example, 35 entries become a
                                    // new ArrayList holding entries 0 to 19, copied out of the
                                    // subList view.
                                    if (list.size() > 20) {
                                        list = new ArrayList(list.subList(0, 20));
                                    }
                                    if (!list.isEmpty()) {
                                        HotSearchViewHolder.setCachedList(list);
                                        success = true;
                                        HotSearchViewHolder.this.gson.toJson(list);
                                        KvStore.putString("rainhome_prefs", HotSearchViewHolder.this.gson.toJson(list));
                                        success = true;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // In finally so the fetching flag is cleared and the waiters are released even
                    // when reading or parsing throws.
                    HotSearchViewHolder.this.notifyPending(success);
                }
            }
        });
    }

    /**
     * Called from the HTTP callback thread, so all view work is posted to the UI thread. It
     * re-reads the shared cache, guarantees a non-empty list and re-renders the card. Only on
     * success does it also ask the adapter to rebind. The caller's callback runs last, so a dialog
     * redraw sees the updated list whether or not the fetch succeeded.
     */
    private void onDataReady(Runnable callback, boolean success) {
        this.itemView.post(() -> {
            HotSearchViewHolder.this.restoreCache();
            HotSearchViewHolder.this.ensureData();
            HotSearchViewHolder.this.scheduleRender();
            if (success) {
                HotSearchViewHolder.this.refreshParent();
            }
            if (callback != null) {
                callback.run();
            }
        });
    }

    /**
     * Returns false when the holder is not attached to a RecyclerView or that view has no adapter.
     * Otherwise it posts a notifyItemChanged carrying the "hot_search_refresh" payload. The
     * adapter position is read when the post runs, and the call is skipped if it is -1.
     */
    private boolean refreshParent() {
        ViewParent parent = this.itemView.getParent();
        if (!(parent instanceof RecyclerView)) {
            return false;
        }
        RecyclerView recyclerView = (RecyclerView) parent;
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        recyclerView.post(() -> {
            int position = getAdapterPosition();
            if (position != -1) {
                adapter.notifyItemChanged(position, "hot_search_refresh");
            }
        });
        return true;
    }

    /**
     * When the shared cache is non-empty, points items at it and returns true. When it is null or
     * empty, it returns false and leaves items as it was.
     */
    private boolean restoreCache() {
        synchronized (lock) {
            List<HotSearchItem> list = cachedItems;
            if (list == null || list.isEmpty()) {
                return false;
            }
            this.items = cachedItems;
            return true;
        }
    }

    /**
     * Falls back to the built-in list whenever items is empty. It stores the defaults in the
     * shared cache, then re-reads the cache into items.
     */
    private void ensureData() {
        List<HotSearchItem> list = this.items;
        if (list == null || list.isEmpty()) {
            setCachedList(defaultItems());
            restoreCache();
        }
    }

    /**
     * Does nothing until listLayout is found. It tints the header's parent background, the title
     * and the fade overlay for the current mode, then rebuilds the rows from currentItems. The
     * stroke width is one dp cast to whole pixels: density 2.0 gives 2 px and density 1.5 gives 1
     * px. The fade check is posted because row bottoms are only valid after the layout pass
     * requested by relayoutParents.
     */
    private void renderHeader() {
        LinearLayout linearLayout = this.listLayout;
        if (linearLayout != null) {
            boolean dark = this.darkMode;
            View header = this.itemView.findViewById(R.id.header);
            // Only the header's direct parent is styled, and only when that parent is a View.
            final View container = (header == null || !(header.getParent() instanceof View)) ? null : (View) header.getParent();
            if (container != null && (container.getBackground() instanceof GradientDrawable)) {
                // mutate gives this view its own drawable state, so changing its color and stroke
                // does not alter other views that share the same background resource.
                GradientDrawable background = (GradientDrawable) container.getBackground().mutate();
                background.setColor(Color.parseColor(dark ? "#EE1E1E1E" : "#EEFFFFFF"));
                background.setStroke((int) (this.itemView.getContext().getResources().getDisplayMetrics().density * 1.0f), Color.parseColor(dark ? "#2D2D2D" : "#F3F4F6"));
            }
            TextView title = (TextView) this.itemView.findViewById(R.id.tv_title);
            if (title != null) {
                title.setTextColor(Color.parseColor(dark ? "#F9FAFB" : "#111827"));
            }
            updateFadeBackground();
            List<HotSearchItem> list = currentItems();
            // Clears old rows first. obtainRow also detaches a row from any LinearLayout before it
            // is reused, because adding a view that already has a parent throws.
            this.listLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                View row = obtainRow(i);
                bindItem(row, list.get(i), i, dark);
                this.listLayout.addView(row);
            }
            relayoutParents();
            this.itemView.removeCallbacks(this.headerTask);
            this.itemView.post(this.headerTask);
        }
    }

    /**
     * Inflates rows until one exists for the given index. Each new row gets an ItemTag holding its
     * rank and keyword views, so bindItem can skip findViewById.
     */
    private View obtainRow(int index) {
        while (this.rowViews.size() <= index) {
            View row = LayoutInflater.from(this.listLayout.getContext()).inflate(R.layout.item_hot_search_entry, this.listLayout, false);
            ItemTag tag = new ItemTag();
            tag.rankView = (TextView) row.findViewById(R.id.tv_rank);
            tag.keywordView = (TextView) row.findViewById(R.id.tv_keyword);
            row.setTag(tag);
            this.rowViews.add(row);
        }
        View cachedRow = this.rowViews.get(index);
        ViewParent parent = cachedRow.getParent();
        if (parent instanceof LinearLayout) {
            ((LinearLayout) parent).removeView(cachedRow);
        }
        return cachedRow;
    }

    /**
     * Ranks are shown 1-based. The first two get fixed accent colours and the rest take a dark- or
     * light-mode colour. Tapping a row sends a "SEARCH" event with the item's display text.
     */
    private void bindItem(View row, final HotSearchItem item, int index, boolean dark) {
        ItemTag tag = (ItemTag) row.getTag();
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RainHomeView.onEvent("SEARCH", HotSearchViewHolder.this.titleOf(item));
            }
        });
        tag.rankView.setText(String.valueOf(index + 1));
        if (index == 0) {
            tag.rankView.setTextColor(Color.parseColor("#EF4444"));
        } else if (index == 1) {
            tag.rankView.setTextColor(Color.parseColor("#F97316"));
        } else {
            tag.rankView.setTextColor(Color.parseColor(dark ? "#4B5563" : "#D1D5DB"));
        }
        tag.rankView.setTypeface(null, Typeface.BOLD);
        tag.keywordView.setText(titleOf(item));
        tag.keywordView.setTextColor(Color.parseColor(dark ? "#E5E7EB" : "#374151"));
    }

    /**
     * The number of rows changes the card's height, so layout is requested up through the
     * RecyclerView as well as on the list itself.
     */
    private void relayoutParents() {
        this.listLayout.requestLayout();
        this.itemView.requestLayout();
        this.itemView.invalidate();
        ViewParent parent = this.itemView.getParent();
        if (parent instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) parent;
            recyclerView.requestLayout();
            recyclerView.invalidate();
        }
    }

    /**
     * Builds a new AnyLayer dialog on each click. It can be dismissed by an outside touch, the
     * back key or the close icon. bindData styles the views according to darkMode at the moment
     * the dialog opens. The refresh icon spins once and calls fetchRemote with a callback that
     * redraws the dialog list after the result arrives, including after a failure, when the cached
     * list is shown again.
     */
    private void showDialog() {
        AnyLayer.dialog(this.itemView.getContext()).contentView(R.layout.dialog_hot_search).backgroundDimDefault().gravity(17).cancelableOnTouchOutside(true).cancelableOnClickKeyBack(true).onClickToDismiss(R.id.iv_close).bindData(layer -> {
                LinearLayout dialogList = (LinearLayout) layer.getView(R.id.ll_hot_items_dialog);
                View refresh = layer.getView(R.id.iv_refresh);
                if (refresh != null) {
                    refresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refresh.animate().rotationBy(360.0f).setDuration(1000L).start();
                            HotSearchViewHolder.this.fetchRemote(new Runnable() {
                                @Override
                                public void run() {
                                    HotSearchViewHolder.this.renderDialogList(dialogList, HotSearchViewHolder.this.darkMode, layer);
                                }
                            });
                        }
                    });
                }
                CardView root = (CardView) layer.getView(R.id.cv_hot_search_root);
                View header = (LinearLayout) layer.getView(R.id.ll_hot_search_header);
                TextView title = (TextView) layer.getView(R.id.tv_hot_search_title);
                View iconBg = layer.getView(R.id.fl_star_bg);
                View refreshBg = layer.getView(R.id.fl_refresh_bg);
                View closeBg = layer.getView(R.id.fl_close_bg);
                ImageView closeIcon = (ImageView) layer.getView(R.id.iv_close);
                ImageView refreshIcon = (ImageView) layer.getView(R.id.iv_refresh);
                if (root != null) {
                    root.setCardBackgroundColor(Color.parseColor(HotSearchViewHolder.this.darkMode ? "#1F2937" : "#FFFFFF"));
                }
                if (header != null) {
                    header.setBackgroundColor(Color.TRANSPARENT);
                }
                if (title != null) {
                    title.setTextColor(Color.parseColor(HotSearchViewHolder.this.darkMode ? "#F9FAFB" : "#111827"));
                }
                if (iconBg != null && (iconBg.getBackground() instanceof GradientDrawable)) {
                    ((GradientDrawable) iconBg.getBackground().mutate()).setColor(Color.parseColor(HotSearchViewHolder.this.darkMode ? "#451A1A" : "#FEE2E2"));
                } else if (iconBg != null) {
                    GradientDrawable gradient = new GradientDrawable();
                    gradient.setColor(Color.parseColor(HotSearchViewHolder.this.darkMode ? "#451A1A" : "#FEE2E2"));
                    gradient.setCornerRadius(HotSearchViewHolder.this.itemView.getContext().getResources().getDisplayMetrics().density * 12.0f);
                    iconBg.setBackground(gradient);
                }
                // A single drawable instance is set on both the refresh and the close backgrounds.
                GradientDrawable buttonBg = new GradientDrawable();
                buttonBg.setColor(Color.parseColor(HotSearchViewHolder.this.darkMode ? "#374151" : "#F9FAFB"));
                buttonBg.setShape(1);
                if (refreshBg != null) {
                    refreshBg.setBackground(buttonBg);
                }
                if (closeBg != null) {
                    closeBg.setBackground(buttonBg);
                }
                int iconColor = Color.parseColor("#9CA3AF");
                if (closeIcon != null) {
                    closeIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                }
                if (refreshIcon != null) {
                    refreshIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                }
                // The first fill uses whatever the shared cache holds when the dialog opens.
                HotSearchViewHolder.this.renderDialogList(dialogList, HotSearchViewHolder.this.darkMode, layer);
        }).show();
    }

    /**
     * Unlike the card, it inflates fresh rows on every call. The first three ranks get accent
     * colours here rather than two. Tapping a row sends the "SEARCH" event and then dismisses the
     * dialog.
     */
    private void renderDialogList(LinearLayout container, boolean dark, Layer layer) {
        if (container != null) {
            container.removeAllViews();
            List<HotSearchItem> list = currentItems();
            for (int i = 0; i < list.size(); i++) {
                final HotSearchItem item = list.get(i);
                View row = LayoutInflater.from(container.getContext()).inflate(R.layout.item_hot_search_entry_v2, container, false);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RainHomeView.onEvent("SEARCH", HotSearchViewHolder.this.titleOf(item));
                        layer.dismiss();
                    }
                });
                TextView rank = (TextView) row.findViewById(R.id.tv_rank);
                TextView keyword = (TextView) row.findViewById(R.id.tv_keyword);
                rank.setText(String.valueOf(i + 1));
                if (i == 0) {
                    rank.setTextColor(Color.parseColor("#EF4444"));
                } else if (i == 1) {
                    rank.setTextColor(Color.parseColor("#F97316"));
                } else if (i == 2) {
                    rank.setTextColor(Color.parseColor("#FB923C"));
                } else {
                    rank.setTextColor(Color.parseColor(dark ? "#4B5563" : "#D1D5DB"));
                }
                keyword.setText(titleOf(item));
                keyword.setTextColor(Color.parseColor(dark ? "#E5E7EB" : "#374151"));
                container.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Always returns a non-empty list: it re-reads the shared cache, and ensureData substitutes
     * the defaults if that is still empty.
     */
    private List<HotSearchItem> currentItems() {
        restoreCache();
        ensureData();
        return this.items;
    }

    /**
     * Eight built-in entries. They are used when neither the memory cache nor the persisted JSON
     * has anything, and whenever items turns out empty.
     */
    private List<HotSearchItem> defaultItems() {
        List<HotSearchItem> fallback = new ArrayList<>();

         fallback.add(new HotSearchItem("Vue 3 新特性", true));
         fallback.add(new HotSearchItem("JavaScript ES2024", true));
         fallback.add(new HotSearchItem("TypeScript 5.0", false));
         fallback.add(new HotSearchItem("React 18 更新", true));
         fallback.add(new HotSearchItem("Node.js 最新版本", false));
         fallback.add(new HotSearchItem("CSS Grid 布局", false));
         fallback.add(new HotSearchItem("Webpack 5 配置", false));
         fallback.add(new HotSearchItem("Chrome 扩展开发", true));

        return fallback;
    }

    /**
     * Prefers title and falls back to keyword. Returns "" for a null item or when both fields are
     * missing.
     */
    private String titleOf(HotSearchItem item) {
        if (item == null) {
            return "";
        }
        if (!TextUtils.isEmpty(item.title)) {
            return item.title;
        }
        return item.keyword == null ? "" : item.keyword;
    }

    /**
     * Re-renders the card only on an actual change. The dialog picks up darkMode when it opens or
     * refreshes.
     */
    public void setDarkMode(boolean enabled) {
        if (this.darkMode == enabled) {
            return;
        }
        this.darkMode = enabled;
        scheduleRender();
    }

    /**
     * Hidden when there are no rows or the list has not been laid out yet (height 0). Otherwise it
     * is shown only if the last row extends past the bottom padding. For example, with height 300
     * and padding 10, a last row whose bottom is 295 exceeds 290, so the fade shows.
     */
    private void updateFadeVisibility() {
        View view;
        LinearLayout linearLayout = this.listLayout;
        if (linearLayout != null && (view = this.fadeView) != null) {
            if (linearLayout.getChildCount() == 0 || this.listLayout.getHeight() <= 0) {
                this.fadeView.setVisibility(View.GONE);
                return;
            }
            // show the fade only when the last row is cut off at the bottom
            boolean showFade = false;
            ViewGroup viewGroup = this.listLayout;
            View lastChild = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
            if (lastChild != null && lastChild.getBottom() > this.listLayout.getHeight() - this.listLayout.getPaddingBottom()) {
                showFade = true;
            }
            this.fadeView.setVisibility(showFade ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds a top-to-bottom gradient from a fully transparent copy of the base colour to the base
     * colour itself. The base is the same value renderHeader gives the container, so rows fade
     * into the card background.
     */
    private void updateFadeBackground() {
        if (this.fadeView != null) {
            int base = Color.parseColor(this.darkMode ? "#EE1E1E1E" : "#EEFFFFFF");
            int transparent = Color.argb(0, Color.red(base), Color.green(base), Color.blue(base));
            GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{transparent, base});
            this.fadeView.setBackground(bg);
        }
    }

    /**
     * Under the lock it clears the flag, snapshots the waiters and empties the queue. Listeners
     * are then called after the lock is released. A fetch started by a listener therefore begins a
     * new round with its own queue. With no waiters queued, this instance refreshes itself without
     * a callback.
     */
    private void notifyPending(boolean success) {
        List<RefreshListener> callbacks;
        synchronized (lock) {
            fetching = false;
            callbacks = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        if (callbacks.isEmpty()) {
            onDataReady(null, success);
            return;
        }
        for (RefreshListener listener : callbacks) {
            listener.onResult(success);
        }
    }

    private interface RefreshListener {
        void onResult(boolean success);
    }

    private static class ItemTag {
        TextView rankView;
        TextView keywordView;
    }

    /**
     * Ignores null or empty input, so the cache is never replaced by nothing. It stores the given
     * list reference itself.
     */
    private static void setCachedList(List<HotSearchItem> list) {
        if (list != null && !list.isEmpty()) {
            synchronized (lock) {
                cachedItems = list;
            }
        }
    }
}
