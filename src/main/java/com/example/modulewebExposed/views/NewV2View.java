package com.example.modulewebExposed.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.NewsV2Bean;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.browser.nav.SubscribeWebView;
import app.prefs.BookmarkPrefs;
import app.search.SearchSettingsDialog;
import app.util.ScreenUtils;

/**
 * The news/short-video reader: a bar of source tabs over a pager with one web page per source,
 * plus a side web view for links opened from a page. The tab order is the user's list (the
 * cached one); the server list feeds the source editor.
 */
public class NewV2View {

    public interface ActionListener {
        /** A tab was tapped or a source picked in the editor; the host selects the page. */
        void onTabChanged(int index);

        /** Load progress of the visible page; 100 once its title has arrived. */
        void onPageSwitched(int progress);

        /** The manage button was tapped, before the source editor opens. */
        default void onClick() {
            NewV2ViewHelper.attachListener(this);
        }

        /** A link has been opened in the side web view. */
        default void onWebOpened(NewV2View view) {
            NewV2ViewHelper.detachListener(this, view);
        }

        /** A link from a page is about to be opened. */
        default void onBeforeOpen(NewV2View view) {
            NewV2ViewHelper.refreshListener(this, view);
        }

        /** The source list was edited; the host stores it and rebuilds the view. */
        void onNewsLoaded(ArrayList<NewsV2Bean> list);
    }

    final Context context;
    ActionListener listener;
    ViewPager viewPager;
    /** With a query, each source url is a format template taking the encoded query. */
    String searchQuery;
    boolean ribbonVisible = true;
    /** Web views whose page was loaded, and web views the user has touched. */
    final Map<SubscribeWebView, Boolean> loadedWebs = new HashMap<>();
    final Map<SubscribeWebView, Boolean> webFlags = new HashMap<>();

    private final ViewGroup parent;
    private final LinearLayout rootView;
    private final HorizontalScrollView tabScroll;
    private final LinearLayout tabBar;
    private final FrameLayout rightContainer;
    private final ProgressBar loadingView;
    private SubscribeWebView rightWeb;

    private ArrayList<NewsV2Bean> items = new ArrayList<>();
    private ArrayList<NewsV2Bean> sourceItems = new ArrayList<>();
    private final Map<Integer, SubscribeWebView> pageWebs = new HashMap<>();
    private final Map<Integer, FrameLayout> pageViews = new HashMap<>();
    private boolean alive = true;
    private boolean videoMode = false;
    private final Object jsInterface = new PageStorage();

    public NewV2View(ViewGroup parent, Activity activity, ActionListener listener) {
        this.parent = parent;
        this.context = activity;
        this.listener = listener;

        rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        tabScroll = new HorizontalScrollView(activity);
        tabScroll.setHorizontalScrollBarEnabled(false);
        tabBar = new LinearLayout(activity);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabScroll.addView(tabBar);
        bar.addView(tabScroll, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        ImageView manage = new ImageView(activity);
        manage.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        int pad = ScreenUtils.dpToPx(10);
        manage.setPadding(pad, pad, pad, pad);
        manage.setOnClickListener(v -> openSourceEditor());
        bar.addView(manage);
        rootView.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout content = new FrameLayout(activity);
        viewPager = new ViewPager(activity);
        viewPager.setId(View.generateViewId());
        content.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadingView = new ProgressBar(activity);
        loadingView.setVisibility(View.GONE);
        content.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        rightContainer = new FrameLayout(activity);
        rightContainer.setVisibility(View.GONE);
        content.addView(rightContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootView.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ensurePage(position);
                // A page paused with the screen (pauseAll) runs again once it is shown.
                SubscribeWebView web = pageWebs.get(position);
                if (web != null) web.onResume();
                highlightTab(position);
            }
        });
        applyColors();
        parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows the user's sources as tabs and pages; the server list is kept for the editor. */
    public void setData(ArrayList<NewsV2Bean> list, ArrayList<NewsV2Bean> sourceList) {
        items = list != null ? list : new ArrayList<>();
        sourceItems = sourceList != null ? sourceList : new ArrayList<>();
        destroyPages();
        pageViews.clear();
        tabBar.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            pageViews.put(i, new FrameLayout(context));
            TextView tab = new TextView(context);
            tab.setText(items.get(i).getName());
            int pad = ScreenUtils.dpToPx(12);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            tab.setOnClickListener(v -> {
                if (listener != null) listener.onTabChanged(index);
            });
            tabBar.addView(tab);
        }
        viewPager.setAdapter(new PagesAdapter());
        if (!items.isEmpty()) {
            selectPage(0);
        }
    }

    /** Shows the sources as search pages: each source url is filled with the encoded query. */
    public void setDataWithKeyword(ArrayList<NewsV2Bean> list, ArrayList<NewsV2Bean> sourceList, String query) {
        searchQuery = query;
        setData(list, sourceList);
    }

    public View getRootView() {
        return rootView;
    }

    public void selectPage(int index) {
        if (index < 0 || index >= items.size()) return;
        viewPager.setCurrentItem(index, false);
        ensurePage(index);
        highlightTab(index);
    }

    /** Creates the web page of the next source ahead of time once the visible one has loaded. */
    void preloadNext(int index) {
        if (index + 1 < items.size()) {
            ensurePage(index + 1);
        }
    }

    public void setVideoMode(boolean videoMode) {
        this.videoMode = videoMode;
        applyColors();
    }

    public void hideBar() {
        ribbonVisible = false;
        tabScroll.setVisibility(View.GONE);
        ((View) tabScroll.getParent()).setVisibility(View.GONE);
    }

    public void refreshActive() {
        SubscribeWebView web = pageWebs.get(viewPager.getCurrentItem());
        if (web != null) web.onResume();
        if (rightWeb != null && rightContainer.getVisibility() == View.VISIBLE) rightWeb.onResume();
    }

    public void pauseAll() {
        for (SubscribeWebView web : pageWebs.values()) {
            web.onPause();
        }
        if (rightWeb != null) rightWeb.onPause();
    }

    public boolean canGoBack() {
        SubscribeWebView web = pageWebs.get(viewPager.getCurrentItem());
        return web != null && web.canGoBack();
    }

    public void goBack() {
        SubscribeWebView web = pageWebs.get(viewPager.getCurrentItem());
        if (web != null) web.goBack();
    }

    /**
     * Loads the visible source's own page again, leaving any article opened inside it; a search
     * page is filled with the encoded query, as PageInitializer fills it.
     */
    public void reloadCurrentPage() {
        int index = viewPager.getCurrentItem();
        SubscribeWebView web = pageWebs.get(index);
        if (web != null && index < items.size()) {
            String url = items.get(index).getUrl();
            try {
                if (!TextUtils.isEmpty(searchQuery)) url = String.format(url, URLEncoder.encode(searchQuery));
            } catch (Exception e) {
            }
            web.loadUrl(url);
        }
    }

    /** Closes the side web view; false when it was not open. */
    public boolean closeRightWeb() {
        if (rightContainer.getVisibility() != View.VISIBLE) return false;
        rightContainer.setVisibility(View.GONE);
        if (rightWeb != null) {
            rightWeb.stopLoading();
            rightWeb.loadUrl("about:blank");
        }
        return true;
    }

    /** Opens a link tapped in a page in the side web view. */
    void openUrl(String url, String sessionKey) {
        if (!alive) return;
        if (listener != null) listener.onBeforeOpen(this);
        if (rightWeb == null) {
            rightWeb = new SubscribeWebView(context, null, web -> {
            });
            rightContainer.addView(rightWeb.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        rightWeb.loadUrl(url);
        rightContainer.setVisibility(View.VISIBLE);
        if (listener != null) listener.onWebOpened(this);
    }

    public void release() {
        alive = false;
        destroyPages();
        if (rightWeb != null) {
            rightWeb.destroy();
            rightWeb = null;
        }
        parent.removeView(rootView);
    }

    boolean isAlive() {
        return alive;
    }

    Object getJsInterface() {
        return jsInterface;
    }

    /** Script injected into the pages while loading; the news pages need none. */
    String buildScript() {
        return "";
    }

    void hideSearchLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void ensurePage(int index) {
        if (!alive || index < 0 || index >= items.size() || pageWebs.containsKey(index)) return;
        FrameLayout page = pageViews.get(index);
        if (page == null) return;
        if (index == viewPager.getCurrentItem()) loadingView.setVisibility(View.VISIBLE);
        SubscribeWebView web = new SubscribeWebView(context, null, new PageInitializer(this, items.get(index), index));
        pageWebs.put(index, web);
        page.addView(web.getView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void highlightTab(int index) {
        boolean dark = videoMode || BaseApplication.getAppContext().getNightModeParent();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            TextView tab = (TextView) tabBar.getChildAt(i);
            if (i == index) {
                tab.setTextColor(Color.parseColor("#3B82F6"));
            } else {
                tab.setTextColor(dark ? Color.LTGRAY : Color.DKGRAY);
            }
        }
        if (index < tabBar.getChildCount()) {
            View tab = tabBar.getChildAt(index);
            tabScroll.smoothScrollTo(Math.max(0, tab.getLeft() - tabScroll.getWidth() / 2 + tab.getWidth() / 2), 0);
        }
    }

    private void applyColors() {
        boolean dark = videoMode || BaseApplication.getAppContext().getNightModeParent();
        rootView.setBackgroundColor(dark ? Color.parseColor("#1C1C1E") : Color.WHITE);
        highlightTab(viewPager.getCurrentItem());
    }

    private void openSourceEditor() {
        if (listener != null) listener.onClick();
        new SearchSettingsDialog(context, items, sourceItems, listener).show();
    }

    private void destroyPages() {
        for (SubscribeWebView web : pageWebs.values()) {
            try {
                web.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pageWebs.clear();
        loadedWebs.clear();
        webFlags.clear();
        for (FrameLayout page : pageViews.values()) {
            page.removeAllViews();
        }
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            FrameLayout page = pageViews.get(position);
            if (page.getParent() == null) container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages keep their web view so a source is not reloaded when swiped back to.
            container.removeView((View) object);
        }
    }

    /** "YjStorage" for the pages: a small key-value store kept in the app's preferences. */
    static class PageStorage {
        @JavascriptInterface
        public String getItem(String key) {
            return BookmarkPrefs.getString("YJSTORAGE_" + key, "");
        }

        @JavascriptInterface
        public void setItem(String key, String value) {
            BookmarkPrefs.setString("YJSTORAGE_" + key, value);
        }
    }
}
