/*
 * Builds and runs a tablet-style browser top bar. It inflates a layout and wires back, forward,
 * home, refresh, bookmark, QR, plugin and site-info buttons, and keeps a horizontal RecyclerView
 * strip of tabs that mirrors the host's tab manager. The constructor runs initView, which themes
 * the bar, attaches it to the host root layout and binds clicks; initTabView must come later,
 * because it builds the strip through refreshTabs and caches the book and video buttons. Page
 * changes arrive through setText, updateTabItem or updateCurrentTab, which all pass through
 * updateSecurityState to pick the visible buttons and URL-bar text, then update the matching list
 * item and the bookmark star. The items list and adapter are shared state: refreshTabs creates or
 * patches them, and selectTab, removeTab and swapTabs change them. Theme choice reads night mode
 * and the incognito count from the application object.
 */
package com.norvanex.modulecolorful.MainCtrolView.TopView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunImageView;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import browser.api.BrowserActivity;
import browser.api.WebTab;

import app.floatball.BadgeRenderer;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.ActionType;
import app.util.ActivityLauncher;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.ScreenUtils;
import app.util.StatusBarUtils;
import app.util.ThemeUtils;
import app.util.UrlUtils;
import app.util.WebUtils;

import dao.BookmarkDao;
import app.database.dao.BookmarkRepository;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.impls.BottomCallback;
import topview.TopViewInterface;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Several interface callbacks have empty bodies here (bookmark view, icon colour, active index,
 * bottom callback, click listener, landscape flag), so calling them leaves this bar unchanged.
 */
public class TopBarView extends TopViewBase implements TopViewInterface {
    /**
     * Remembers the last state applied by setFirstButtonVisibility so a repeat of the same state
     * is skipped. It starts at NONE, so a first call with NONE changes nothing.
     */
    protected BaseBottom.FirstButtonType firstButtonState = BaseBottom.FirstButtonType.NONE;
    /**
     * Two tab-count buttons, one standalone and one beside the tab strip; initView shows only one
     * of them, chosen by the PADUSERPCPAGE preference. setNewTabButtonNumber draws the same badge
     * on both and looks either up by id if it is still null.
     */
    public MutiFunImageView tabsButton, tabsButton2;
    LinearLayout plugsLayout;
    View forwardButton, freshButton;
    private TextView urlText;
    private ImageView backButton, safeIcon;
    ImageView collectIcon;
    private View qrButton;
    private View homeButton;
    /**
     * Last title accepted by setText or updateCurrentTab; getText prefers it over the list entry.
     * Titles with the plugin-settle prefix are rejected before they reach this field.
     */
    private String lastTitle;
    TopTabAdapter adapter;
    /**
     * One entry per tab, in tab-manager order, so list index i is tab index i. Weight 1 marks the
     * selected tab and 0 marks all others.
     */
    ArrayList<YjSearchResultBean> items;
    RecyclerView recyclerView;
    private View bookButton, videoButton;
    /**
     * tabNumber keeps the last count drawn on the badge; passing -1 to setNewTabButtonNumber
     * redraws with this stored value.
     */
    int tabNumber, maxTabs = 15;
    private final HashMap<String, plugTopView> plugViews = new HashMap<>();

    public TopBarView(Context context) {
        // The context is cast to Activity, so any other Context throws here. initView then runs at
        // once, so the bar is inflated, themed and added to the host root layout during
        // construction.
        super((Activity) context);
        initView();
    }

    /**
     * Replaces the view's background with a fresh solid-colour GradientDrawable whose corner
     * radius is converted from dp to pixels. Each call allocates a new drawable, so views never
     * share one background instance.
     */
    private void setRoundBackground(View view, int color, int radiusDp) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(ScreenUtils.dpToPx(radiusDp));
        view.setBackground(bg);
    }

    @Override
    public void addBookMarkView() {
    }

    /**
     * Switches every icon to a white drawable or a white tint and gives the buttons rounded dark
     * fills: 12 dp corners for the main buttons, 8 dp for the add button and the second tab
     * button. Views are looked up by id each time, so this works in initView before the fields are
     * assigned.
     */
    public void applyDarkTheme() {
        container.setBackgroundColor(ThemeUtils.colorBlack);

        ImageView ivBack = container.findViewById(R.id.iv_goback);
        ivBack.setImageResource(R.drawable.v8_ic_back_white);

        ImageView ivHome = container.findViewById(R.id.iv_home);
        ivHome.setImageResource(R.drawable.v8_ic_home_white);

        ImageView ivRefresh = container.findViewById(R.id.iv_fresh);
        ivRefresh.setImageResource(R.drawable.v8_ic_refresh);
        // The refresh and plugin icons use the same drawables in both themes; only the tint
        // differs.
        ivRefresh.setColorFilter(Color.WHITE);

        ImageView ivPlug = container.findViewById(R.id.iv_plug);
        ivPlug.setImageResource(R.drawable.v8_ic_extension);
        ivPlug.setColorFilter(Color.WHITE);

        ImageView ivMenu = container.findViewById(R.id.iv_fun);
        ivMenu.setImageResource(R.drawable.v8_ic_menu_white);
        // The menu icon has its own white drawable, so any earlier tint is cleared instead of
        // applied.
        ivMenu.clearColorFilter();

        ImageView ivAdd = container.findViewById(R.id.iv_doadd);
        ivAdd.setImageResource(R.drawable.v8_ic_add);
        ivAdd.setColorFilter(Color.WHITE);

        safeIcon = container.findViewById(R.id.iv_safe);
        safeIcon.setImageResource(R.drawable.v8_ic_safe);
        safeIcon.setColorFilter(Color.WHITE);

        // This local shadows the field and is found by id, so it exists even on the first call
        // from initView.
        ImageView tabsButton = container.findViewById(R.id.miv_tabs);

        int darkButtonBg = Color.parseColor("#1F2937");

        setRoundBackground(ivHome, darkButtonBg, 12);
        setRoundBackground(ivPlug, darkButtonBg, 12);
        setRoundBackground(ivMenu, darkButtonBg, 12);
        setRoundBackground(tabsButton, darkButtonBg, 12);
        setRoundBackground(ivAdd, darkButtonBg, 8);
        // tabsButton2 is still null on the first themed pass from initView, because it is only
        // assigned later by setNewTabButtonNumber or initView, hence the guard.
        if (tabsButton2 != null) setRoundBackground(tabsButton2, darkButtonBg, 8);

        // The rounded fill goes on the back icon's parent rather than the icon. The cast assumes
        // the parent is a View.
        View backButtonContainer = (View) ivBack.getParent();
        if (backButtonContainer != null) {
            setRoundBackground(backButtonContainer, darkButtonBg, 12);
        }

        View searchBar = container.findViewById(R.id.ll_search_bar);
        if (searchBar != null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#1F2937"));
            bg.setCornerRadius(ScreenUtils.dpToPx(12));
            searchBar.setBackground(bg);
        }

        // urlText is null during the first call from initView, so the URL view is found by id
        // instead.
        TextView urlTextView = urlText != null ? urlText : container.findViewById(R.id.tv_url);
        urlTextView.setTextColor(Color.WHITE);

        // Passing -1 keeps tabNumber and redraws the badge in the new theme colour. On the first
        // call this also looks up both tab buttons and assigns them to the fields.
        setNewTabButtonNumber(-1, 0);

        if (adapter != null) {
            // Rebinds every tab item so the strip picks up the theme change.
            adapter.notifyDataSetChanged();
        }
    }

    public void applyLightTheme() {
        // While any incognito tab is open the light theme is refused, so the dark look stays even
        // if a caller asks for light.
        if (com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isOpenIncognitog() > 0) {
            return;
        }
        container.setBackgroundColor(Color.WHITE);

        ImageView ivBack = container.findViewById(R.id.iv_goback);
        ivBack.setImageResource(R.drawable.v8_ic_back);

        ImageView ivHome = container.findViewById(R.id.iv_home);
        ivHome.setImageResource(R.drawable.v8_ic_home);

        ImageView ivRefresh = container.findViewById(R.id.iv_fresh);
        ivRefresh.setImageResource(R.drawable.v8_ic_refresh);
        ivRefresh.clearColorFilter();

        ImageView ivPlug = container.findViewById(R.id.iv_plug);
        ivPlug.setImageResource(R.drawable.v8_ic_extension);
        ivPlug.clearColorFilter();

        ImageView ivMenu = container.findViewById(R.id.iv_fun);
        ivMenu.setImageResource(R.drawable.v8_ic_menu);
        ivMenu.clearColorFilter();

        ImageView tabsButton = container.findViewById(R.id.miv_tabs);

        ImageView ivAdd = container.findViewById(R.id.iv_doadd);
        ivAdd.setImageResource(R.drawable.v8_ic_add);
        ivAdd.clearColorFilter();

        safeIcon = container.findViewById(R.id.iv_safe);
        safeIcon.setImageResource(R.drawable.v8_ic_safe);
        safeIcon.clearColorFilter();

        // Two greys: the lighter one fills the main buttons, the slightly darker one fills the add
        // button and the second tab button.
        int lightButtonBg = Color.parseColor("#f9fafb");
        int darkLighterBg = Color.parseColor("#F3F4F6");

        setRoundBackground(ivHome, lightButtonBg, 12);
        setRoundBackground(ivPlug, lightButtonBg, 12);
        setRoundBackground(ivMenu, lightButtonBg, 12);
        setRoundBackground(tabsButton, lightButtonBg, 12);
        setRoundBackground(ivAdd, darkLighterBg, 8);
        if (tabsButton2 != null) setRoundBackground(tabsButton2, darkLighterBg, 8);

        View backButtonContainer = (View) ivBack.getParent();
        if (backButtonContainer != null) {
            setRoundBackground(backButtonContainer, lightButtonBg, 12);
        }

        View searchBar = container.findViewById(R.id.ll_search_bar);
        if (searchBar != null) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#f9fafb"));
            bg.setCornerRadius(ScreenUtils.dpToPx(12));
            searchBar.setBackground(bg);
        }

        TextView urlTextView = container.findViewById(R.id.tv_url);
        // Unlike the dark theme, the URL view is always looked up by id here.
        urlTextView.setTextColor(Color.parseColor("#111827"));

        setNewTabButtonNumber(-1, 0);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Detaches the bar from its parent, resets the host home view's top margin to 0 and cancels
     * the adapter's pending hide callbacks. The bar must still be attached: getParent is used
     * outside the try, so a detached container throws. Failures in the margin step are printed and
     * ignored.
     */
    @Override
    public void destory() {
        ((ViewGroup) container.getParent()).removeView(container);
        RelativeLayout.LayoutParams statusLayoutParams;
        try {
            // The home view's layout params are cast to RelativeLayout.LayoutParams; any other
            // type lands in the catch, and the hide callbacks are then not cancelled.
            statusLayoutParams = (RelativeLayout.LayoutParams) host.getHomeView()
                    .getLayoutParams();
            statusLayoutParams.topMargin = 0;
            host.getHomeView().setLayoutParams(statusLayoutParams);
            if (adapter != null) {
                adapter.cancelHideCallbacks();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getLastNormalTitle() {
        // May return null before the first setText call.
        return lastTitle;
    }

    /**
     * Returns lastTitle when it is non-empty, otherwise the title of the list entry at the tab
     * manager's current index. If items is null or the index is out of range, the exception is
     * caught and an empty string is returned.
     */
    @Override
    public String getText() {
        try {
            if (TextUtils.isEmpty(lastTitle)) {
                return items.get(host.getTabManager().getCurrentIndex()).getTitle();
            } else {
                return lastTitle;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void iconChangetoBlack() {
    }

    @Override
    public void iconChangetoLight() {
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void initHome() {
        if (host.getHomeView() != null) {
            host.getHomeView().setPadding(0,
                    getTopHeight() - (BrowserSettings.isFullScreen() ? 0 : StatusBarUtils.getStatusBarHeight(activity)),
                    0, 0);
        }
    }

    @Override
    public void setIcon(HomeActivityEvent homeActivityEvent) {
    }

    private void initButtons() {
        // refreshTabs(-1) targets the current tab. It runs when DeviceUtils is enabled and either
        // the reload or the must-init flag is set, and again whenever DeviceUtils is disabled or
        // the launch mode is not 1. When both conditions hold it runs twice in a row.
        if (DeviceUtils.isEnabled() && (BaseApplication.getAppContext().isReloadByChrome()
                || BaseApplication.getAppContext().isMustInit())
        ) {
            refreshTabs(-1);
        }

        if (!DeviceUtils.isEnabled() || BrowserSettings.getLaunchMode() != 1) {
            refreshTabs(-1);
        }
        container.findViewById(R.id.iv_doadd).setOnClickListener(view -> {
            addTab();
        });
        // bookButton and videoButton are cached only here, and setFirstButtonVisibility and
        // updateSecurityState depend on them. Those methods need initTabView to have run first;
        // before that, their work fails inside try blocks.
        bookButton = container.findViewById(R.id.iv_book);
        bookButton.setOnClickListener(v -> {
            openSettings();
        });
        videoButton = container.findViewById(R.id.iv_video);
        videoButton.setOnClickListener(v -> {
            refreshPage();
        });
        // Re-themes now that the URL field exists, taking incognito into account, which initView's
        // own theme choice does not.
        setBgColorWithIncoginito();
    }

    /**
     * True when the parent night mode is on or any incognito tab is open; this decides the white
     * tints used across the bar.
     */
    private boolean isNightOrIncognito() {
        return com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getNightModeParent() ||
                com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isOpenIncognitog() > 0;
    }

    // Updates the toolbar buttons for the page and returns the text to show in the URL bar
    private String updateSecurityState(String url, String title) {
        // The safe icon keeps the same drawable for blank and non-blank pages; only the white tint
        // follows night or incognito mode.
        try {
            if (UrlUtils.isBlankPage(url)) {
                if (isNightOrIncognito()) {
                    safeIcon.setImageResource(R.drawable.v8_ic_safe);
                    safeIcon.setColorFilter(Color.WHITE);
                } else {
                    safeIcon.setImageResource(R.drawable.v8_ic_safe);
                    safeIcon.clearColorFilter();
                }
            } else {
                if (isNightOrIncognito()) {
                    safeIcon.setImageResource(R.drawable.v8_ic_safe);
                    safeIcon.setColorFilter(Color.WHITE);
                } else {
                    safeIcon.setImageResource(R.drawable.v8_ic_safe);
                    safeIcon.clearColorFilter();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // On large screens the refresh button stays available. A home-like page shows the QR
            // button, hides refresh, home and the star, and returns the homepage label as the
            // display text. A home-like page is the homepage asset title, a URL on the browser's
            // mobile home host, or about:blank when blankPageAsHome is set.
            if (WebUtils.isLargeScreen(activity)) {
                if (TextUtils.equals(title,
                        "file:///android_asset/pages/homepage.html") || url.startsWith("https://m.browser.example") ||
                        (DeviceUtils.blankPageAsHome &&
                                TextUtils.equals(title, "about:blank"))) {
                    qrButton.setVisibility(View.VISIBLE);
                    freshButton.setVisibility(View.GONE);
                    homeButton.setVisibility(View.GONE);
                    collectIcon.setVisibility(View.GONE);
                    title = activity.getResources().getString(R.string.homepage);
                } else {
                    // A base64 data-URL title marks an error page, so the tab's stored error URL
                    // is shown instead. A null title throws here, the outer catch skips the tint
                    // step, and the title is returned unchanged.
                    if (title.startsWith("data:text/html;charset=utf-8;base64")) {
                        title = host.getCurrentTab().getErrorUrl();
                        freshButton.setVisibility(View.VISIBLE);
                        qrButton.setVisibility(View.GONE);
                        homeButton.setVisibility(View.VISIBLE);
                        collectIcon.setVisibility(View.VISIBLE);
                    } else {
                        freshButton.setVisibility(View.VISIBLE);
                        homeButton.setVisibility(View.VISIBLE);
                        qrButton.setVisibility(View.GONE);
                        collectIcon.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // On small screens refresh is always hidden, and a blank-page URL also counts as
                // home, which the large-screen branch does not check.
                freshButton.setVisibility(View.GONE);
                if (UrlUtils.isBlankPage(url) || TextUtils.equals(title,
                        "file:///android_asset/pages/homepage.html") || url.startsWith("https://m.browser.example") ||
                        (DeviceUtils.blankPageAsHome &&
                                TextUtils.equals(title,
                                        "about:blank"))) {
                    qrButton.setVisibility(View.VISIBLE);
                    homeButton.setVisibility(View.GONE);
                    collectIcon.setVisibility(View.GONE);
                    title = activity.getResources().getString(R.string.homepage);
                } else {
                    if (title.startsWith("data:text/html;charset=utf-8;base64")) {
                        title = host.getCurrentTab().getErrorUrl();
                        qrButton.setVisibility(View.GONE);
                        homeButton.setVisibility(View.VISIBLE);
                        collectIcon.setVisibility(View.VISIBLE);
                    } else {
                        homeButton.setVisibility(View.VISIBLE);
                        qrButton.setVisibility(View.GONE);
                        collectIcon.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The QR, book and video icons follow the same white-tint rule as the other buttons.
            if (isNightOrIncognito()) {
                if (qrButton instanceof ImageView) {
                    ((ImageView) qrButton).setColorFilter(Color.WHITE);
                }
                if (bookButton instanceof ImageView) {
                    ((ImageView) bookButton).setColorFilter(Color.WHITE);
                }
                if (videoButton instanceof ImageView) {
                    ((ImageView) videoButton).setColorFilter(Color.WHITE);
                }
            } else {
                if (qrButton instanceof ImageView) {
                    ((ImageView) qrButton).clearColorFilter();
                }
                if (bookButton instanceof ImageView) {
                    ((ImageView) bookButton).clearColorFilter();
                }
                if (videoButton instanceof ImageView) {
                    ((ImageView) videoButton).clearColorFilter();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the homepage label, the error URL, or the title as given, depending on the
        // branch taken.
        return title;
    }

    private void setUrlText(String url) {
        // Only when DeviceUtils is neither enabled nor in debug mode: text containing the loopback
        // IP is swapped for its value in BrowserConfig's headers map, and only if the exact text
        // is a key. All other text is shown as given.
        if (DeviceUtils.isEnabled() || DeviceUtils.isDebugMode()) {
        } else {
            try {
                if (url.contains("127.0.0.1")) {
                    HashMap<String, String> hashMap =
                            BrowserConfig.getInstance().getHeaders();
                    if (hashMap.containsKey(url)) {
                        url = hashMap.get(url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        urlText.setText(url);
    }

    @Override
    public void setActive(int index, boolean active) {
    }

    /**
     * With forwards, both arrows narrow to 22 dp with no padding. Without them, forward collapses
     * to width 0 and back widens to 44 dp with 10 dp padding on every side. The widths are edited
     * in place, so both views need requestLayout to apply them.
     */
    public void setForwardMode(boolean linePad) {
        if (linePad) {
            forwardButton.setVisibility(View.VISIBLE);
            forwardButton.getLayoutParams().width = ScreenUtils.dpToPx(22);
            backButton.getLayoutParams().width = ScreenUtils.dpToPx(22);
            forwardButton.setPadding(0, 0, 0, 0);
            backButton.setPadding(0, 0, 0, 0);
        } else {
            forwardButton.setVisibility(View.GONE);
            forwardButton.getLayoutParams().width = 0;
            backButton.getLayoutParams().width = ScreenUtils.dpToPx(44);
            int p = ScreenUtils.dpToPx(10);
            backButton.setPadding(p, p, p, p);
        }
        backButton.requestLayout();
        forwardButton.requestLayout();
    }

    @Override
    public void setHengPing(boolean heng) {
    }

    /**
     * When PADUSERPCPAGE is false there is no strip to update, so only a change to the current tab
     * is passed on to updateCurrentTab. Otherwise the entry at index is rewritten; a null items
     * list or an out-of-range index throws uncaught from items.get.
     */
    public void updateTabItem(int index, String title, String url) {
        if (!MmkvPrefs.getBoolean("PADUSERPCPAGE", true)) {
            try {
                if (index == host.getTabManager().getCurrentIndex()) {
                    updateCurrentTab(title, url);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        YjSearchResultBean bean = items.get(index);
        // Example: index 2 is current, the title is empty and the url is u. The entry gets title
        // u, icon from u and weight 1, and updateCurrentTab then receives u as both title and url.
        if (TextUtils.isEmpty(title)) {
            title = url;
        }
        bean.setTitle(title);
        String icon = UrlUtils.getIconUrl(url);
        bean.setUrl(url);
        bean.setIcon(icon);
        bean.setWeight(index != host.getTabManager().getCurrentIndex() ? 0 : 1);

        adapter.notifyItemChanged(index);

        try {
            if (index == host.getTabManager().getCurrentIndex()) {
                updateCurrentTab(title, url);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While the strip is shown and not in edit mode, gives weight 1 to the selected index and 0 to
     * all others, then rebinds every item. The scroll is posted 300 ms later and targets the tab
     * manager's current index at run time, not the argument; it runs even during editing.
     */
    @Override
    public void selectTab(int index) {
        if (MmkvPrefs.getBoolean("PADUSERPCPAGE", true)) {
            try {
                if (adapter != null && items != null) {
                    if (!adapter.isEditing()) {
                        for (int i = 0; i < items.size(); i++) {
                            int w = 0;
                            if (index == i) {
                                w = 1;
                            }
                            // Only weights that differ are written; both branches store the same
                            // value.
                            if (w != items.get(i).getWeight()) {
                                if (w == 1) {
                                    items.get(i).setWeight(w);
                                } else {
                                    try {
                                        items.get(i).setWeight(w);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        try {
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }

                    container.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                recyclerView.smoothScrollToPosition(host.getTabManager().getCurrentIndex());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 300);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setCallback(BottomCallback bottomCallback) {
    }

    @Override
    public void setFirstButtonVisibility(BaseBottom.FirstButtonType state) {
        // A repeated state returns at once. The state is recorded before the views change, so a
        // call that fails in the try still counts as applied.
        if (state == firstButtonState) {
        } else {
            firstButtonState = state;
            try {
                if (state == BaseBottom.FirstButtonType.BOOKS) {
                    bookButton.setVisibility(View.VISIBLE);
                    videoButton.setVisibility(View.GONE);
                } else if (state == BaseBottom.FirstButtonType.VIDEOS) {
                    bookButton.setVisibility(View.GONE);
                    videoButton.setVisibility(View.VISIBLE);
                } else if (state == BaseBottom.FirstButtonType.FORWARDS) {
                    setForwardMode(true);
                } else if (state == BaseBottom.FirstButtonType.NONE) {
                    setForwardMode(false);
                    bookButton.setVisibility(View.GONE);
                    videoButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setNewTabButtonNumber(int number, int animateCount) {
        // -1 means keep the stored count, which the theme methods use to recolour without changing
        // the number.
        if (number != -1) {
            tabNumber = number;
        }
        // The badge colour is white in night or incognito mode and dark grey otherwise.
        boolean isnightMode = com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getNightModeParent() ||
                com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isOpenIncognitog() > 0;
        int color = isnightMode ? Color.WHITE : Color.parseColor("#282828");
        if (tabsButton == null) {
            tabsButton = (MutiFunImageView) container.findViewById(R.id.miv_tabs);
        }
        if (tabsButton2 == null) {
            tabsButton2 = (MutiFunImageView) container.findViewById(R.id.miv_tabs2);
        }
        ScreenUtils.dpToPx(19f);
        // Tints are cleared so the badge bitmap's own colour is shown unaltered.
        tabsButton.clearColorFilter();
        tabsButton2.clearColorFilter();

        // Both buttons get a 24 dp square badge bitmap even though only one is visible, so
        // switching PADUSERPCPAGE shows a current count.
        tabsButton.setImageBitmap(BadgeRenderer
                .drawBadge(tabNumber, ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(24), color,
                        ScreenUtils.dpToPx(2)));
        tabsButton2.setImageBitmap(BadgeRenderer
                .drawBadge(tabNumber, ScreenUtils.dpToPx(24), ScreenUtils.dpToPx(24), color,
                        ScreenUtils.dpToPx(2)));
    }

    /**
     * When the strip is shown, drops the entry at index and animates its removal; an out-of-range
     * index is caught and printed. The scroll is posted 300 ms later, so it uses whatever current
     * index the tab manager reports then.
     */
    @Override
    public void removeTab(int index) {
        if (MmkvPrefs.getBoolean("PADUSERPCPAGE", true)) {
            try {
                if (adapter != null && items != null) {
                    items.remove(index);
                    adapter.notifyItemRemoved(index);
                    container.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(host.getTabManager().getCurrentIndex());
                        }
                    }, 300);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void refreshTabs(int index) {
        if (MmkvPrefs.getBoolean("PADUSERPCPAGE", true)) {
            List<WebTab> webTabList = host.getTabManager().getTabs();


            if (index == -1) {
                index = host.getTabManager().getCurrentIndex();
            }


            // When DeviceUtils is enabled, a stored timestamp within 3000 ms of now, or a stored
            // -1, drops the list and adapter to force a full rebuild. For example, a value 1200 ms
            // old rebuilds, while one 5000 ms old patches.
            if (DeviceUtils.isEnabled()) {
                long last = SettingsCache.getInstance().getScrollSpeedValue();
                if (System.currentTimeMillis() - last < 3000 || last == -1) {
                    items = null;
                    adapter = null;
                }
            }

            // Full build: one entry per tab with the "@yjunclose" marker stripped from the title.
            // The delayed-load URL is used when set, otherwise the tab URL. Only the entry at
            // index gets weight 1.
            if (items == null) {
                items = new ArrayList<>();
                for (int i = 0; i < webTabList.size(); i++) {
                    YjSearchResultBean searchResultBean = new YjSearchResultBean();
                    searchResultBean.setTitle(webTabList.get(i).getTitle().replace("@yjunclose", ""));
                    String url = webTabList.get(i).getDalyLoad();
                    if (TextUtils.isEmpty(url)) {
                        url = webTabList.get(i).getUrl();
                    }
                    searchResultBean.setWeight(index == i ? 1 : 0);
                    String icon = UrlUtils.getIconUrl(url);
                    searchResultBean.setUrl(url);
                    searchResultBean.setIcon(icon);
                    items.add(searchResultBean);
                }
            } else {
                // Patch path: assumes the tab manager just gained one tab at index and inserts a
                // matching selected entry there without clearing other weights. Mobile home-host
                // URLs show the homepage label.
                try {
                    WebTab webTab = webTabList.get(index);
                    YjSearchResultBean searchResultBean = new YjSearchResultBean();
                    searchResultBean.setTitle(webTab.getTitle().replace("@yjunclose", ""));
                    searchResultBean.setWeight(1);
                    String url = webTab.getDalyLoad();
                    if (TextUtils.isEmpty(url)) {
                        url = webTab.getUrl();
                    }
                    String icon = UrlUtils.getIconUrl(url);
                    searchResultBean.setUrl(url);
                    if (url.startsWith("https://m.browser.example")) {
                        searchResultBean.setTitle(activity.getResources().getString(R.string.homepage));
                    }
                    searchResultBean.setIcon(icon);
                    items.add(index, searchResultBean);
                    if (adapter != null) {
                        adapter.notifyItemInserted(index);
                    }
                } catch (Exception e) {
                    // Any failure, such as index equal to the tab count, rebuilds the whole list
                    // with index reduced by one. Example: index 5 with 5 tabs makes get(5) throw,
                    // so tab 4 becomes the selected entry.
                    index--;
                    items.clear();
                    for (int i = 0; i < webTabList.size(); i++) {
                        YjSearchResultBean searchResultBean = new YjSearchResultBean();
                        searchResultBean.setTitle(webTabList.get(i).getTitle().replace("@yjunclose", ""));
                        searchResultBean.setWeight(index == i ? 1 : 0);
                        String url = webTabList.get(i).getDalyLoad();
                        if (TextUtils.isEmpty(url)) {
                            url = webTabList.get(i).getUrl();
                        }
                        String icon = UrlUtils.getIconUrl(url);
                        searchResultBean.setUrl(url);
                        if (url.startsWith("https://m.browser.example")) {
                            searchResultBean.setTitle(activity.getResources().getString(R.string.homepage));
                        }
                        searchResultBean.setIcon(icon);
                        items.add(searchResultBean);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            if (adapter == null) {
                // Hover events from a mouse drive the close buttons: entering the bar shows them
                // on every item, leaving it asks the adapter to hide them after its delay.
                recyclerView = (RecyclerView) container.findViewById(R.id.rv_muti);
                container.setOnGenericMotionListener(new View.OnGenericMotionListener() {
                    @Override
                    public boolean onGenericMotion(View view, MotionEvent motionEvent) {
                        try {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_HOVER_EXIT -> {
                                    // MotionEvent.ACTION_HOVER_EXIT:鼠标离开view
                                    if (adapter != null) {
                                        adapter.hideCloseAfterDelay();
                                    }
                                }
                                case MotionEvent.ACTION_HOVER_ENTER -> {
                                    // MotionEvent.ACTION_HOVER_ENTER:鼠标进入view
                                    if (adapter != null) {
                                        adapter.closeVisible = true;
                                        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns false so the hover event is not consumed and the views below
                        // still receive it.
                        return false;
                    }
                });

                LinearLayoutManager layoutManager =
                        new WrapContentLinearLayoutManager(activity);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(layoutManager);
//在实例化adapter时传入这个callback
                adapter = new TopTabAdapter(
                        items, activity, this);
                recyclerView.setAdapter(adapter);
                RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
                animator.setAddDuration(0L);
                recyclerView.setItemAnimator(animator);

                ItemMoveCallback callback = new ItemMoveCallback(adapter);
                ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                touchHelper.attachToRecyclerView(recyclerView);
            }
            try {
                // Every refresh brings the current tab into view; a failure here is printed and
                // ignored.
                recyclerView.scrollToPosition(host.getTabManager().getCurrentIndex());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setJustBackgroundColor(int color) {

    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
    }


    @Override
    public synchronized void setText(String title) {

        try {
            // Titles with the plugin-settle prefix are ignored entirely. A null title throws here,
            // is printed, and processing continues with a null lastTitle.
            if (title.startsWith("yjplughomesettle://")) return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastTitle = title;
        int index = host.getTabManager().getCurrentIndex();

        String url = host.getCurrentUrl();
        try {
            url = host.getCurrentTab().getUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tittle = updateSecurityState(url, title);

        try {
            if (items != null) {
                String icon = UrlUtils.getIconUrl(host.getCurrentUrl());
                items.get(index).setTitle(title);
                items.get(index).setUrl(host.getCurrentUrl());
                items.get(index).setIcon(icon);
                if (adapter != null) {
                    adapter.notifyItemChanged(index);

                }
            }
            if (urlText != null) {
                try {
                    // The display text is URL-decoded before showing. Example: a%20b becomes a b,
                    // and a plus sign also becomes a space; malformed escapes are printed and the
                    // raw text is kept.
                    tittle = URLDecoder.decode(tittle);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                setUrlText(tittle);
            }

            // The star reflects whether the decoded display text is bookmarked, checked in
            // BookmarkDao when DeviceUtils is disabled and in BookmarkRepository when it is
            // enabled. Failures in this block are swallowed silently.
            boolean bookmarkExists;
            if (!DeviceUtils.isEnabled()) {
                bookmarkExists = BookmarkDao.existsUrl(tittle);
            } else {
                bookmarkExists = BookmarkRepository.hasBookmark(tittle);
            }

            if (bookmarkExists) {
                collectIcon.setImageResource(R.drawable.v8_ic_star_fill);
                collectIcon.clearColorFilter();
            } else {
                // The outline star is tinted white with SRC_IN in night or incognito mode; the
                // filled star always keeps its own colours.
                collectIcon.setImageResource(R.drawable.v8_ic_star);
                if (isNightOrIncognito()) {
                    collectIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                } else {
                    collectIcon.clearColorFilter();
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void setVisibility(int i) {
        container.setVisibility(i);
    }

    @Override
    public void setmBackgroundColor(int color) {
        // A colour of 0 returns at once.
        if (color == 0) return;
        com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isOpenIncognitog();
    }


    @Override
    public int getHeight() {
        return 0;
    }


    @Override
    public boolean initTabView() {
        initButtons();
        return true;
    }


    protected void addHeadView() {
        // The bar spans the full width at its natural height, pinned to the top of the host root
        // layout. Its top padding is 5 dp in fullscreen, otherwise the status bar height, so its
        // content clears the status bar.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        if (SettingsCache.getInstance()
                .isFullscreenMode()) {
            container.setPadding(0, ScreenUtils.dpToPx(5),
                    0, 0);
        } else {
            container.setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0);
        }
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        host.getRootLayout().addView(container, layoutParams);
    }

    @Override
    public void setBgColorWithIncoginito() {
        // Incognito always gets the dark theme; otherwise night mode picks dark and everything
        // else gets light.
        if (com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isOpenIncognitog() == 0) {
            if (!com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getNightModeParent()) {
                applyLightTheme();
            } else {
                applyDarkTheme();
            }
        } else {
            applyDarkTheme();
        }
    }

    @Override
    public int getShowHeight() {
        return 0;
    }

    /**
     * Subclasses may supply another layout, but initView casts the inflated root to LinearLayout,
     * so it must be one.
     */
    protected int getLayoutId() {
        return R.layout.cop_pad_head;
    }

    public void initView() {
        // Inflated with no parent; addHeadView attaches it later. The first theme pass runs before
        // any field lookup, which is why the theme methods find views by id.
        container =
                (LinearLayout) LayoutInflater.from(activity).inflate(getLayoutId(), null);

        // Only night mode is checked here; incognito is handled later by setBgColorWithIncoginito.
        if (com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().getNightModeParent()) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }

        plugsLayout = container.findViewById(R.id.ll_plugs);
        // The plugin row is visible only while it holds children; the listener re-checks on each
        // add or remove, and the direct call covers the children already inflated.
        plugsLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                updatePlugsVisibility();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                updatePlugsVisibility();
            }
        });
        updatePlugsVisibility();

        addHeadView();

        tabsButton = container.findViewById(R.id.miv_tabs);
        // A single tap on either tab button posts the same DIFINEDFUC event with argument "4" on
        // the default EventBus.
        tabsButton.onSingleTapUp(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                        "4"));
            }
        });
        tabsButton.seAction(ActionType.tabsAction);


        tabsButton2 = container.findViewById(R.id.miv_tabs2);
        tabsButton2.onSingleTapUp(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                        "4"));
            }
        });
        tabsButton2.seAction(ActionType.tabsAction);


        View ll_muti = container.findViewById(R.id.ll_muti);

        // The preference defaults to true: the strip and its inline tab button show, and the
        // standalone tab button hides. False reverses this.
        if (MmkvPrefs.getBoolean("PADUSERPCPAGE", true)) {
            tabsButton.setVisibility(View.GONE);
            tabsButton2.setVisibility(View.VISIBLE);
            ll_muti.setVisibility(View.VISIBLE);
        } else {
            ll_muti.setVisibility(View.GONE);
            tabsButton.setVisibility(View.VISIBLE);
            tabsButton2.setVisibility(View.GONE);
        }

        container.findViewById(R.id.iv_fun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResidePanel();
            }
        });

        backButton = (ImageView) container.findViewById(R.id.iv_goback);
        container.findViewById(R.id.iv_goback).setOnClickListener(v -> {
            goBack();
        });
        forwardButton = container.findViewById(R.id.iv_goforward);
        container.findViewById(R.id.iv_goforward).setOnClickListener(v -> {
            goForward();
        });

        freshButton = container.findViewById(R.id.iv_fresh);
        homeButton = container.findViewById(R.id.iv_home);
        homeButton.setOnClickListener(v -> {
            host.goHome();
        });

        container.findViewById(R.id.iv_fresh).setOnClickListener(v -> {
            refreshPage();
        });
        urlText = container.findViewById(R.id.tv_url);
        urlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search style 0 posts DIFINEDFUC with argument "25". Any other style opens the
                // search screen prefilled with the tab's search title, skipping empty,
                // mobile-home, blank and data-URL values. When DeviceUtils is disabled, the tab's
                // error URL is used instead of a skipped title.
                if (BookmarkPrefs.getInt(
                        "SEARCHSTYLEPAD", 0) == 0) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                            "25"));
                } else {
                    String value = "";
                    // The activity is cast to BrowserActivity, so this handler requires that host
                    // type.
                    WebTab webTab = ((BrowserActivity) activity).getCurrentTab();
                    if (webTab != null) {
                        try {
                            String tmp = webTab.getSearchTitle();
                            if (!TextUtils.isEmpty(tmp) && !tmp.startsWith("https://m.browser.example") &&
                                    !UrlUtils.isBlankPage(tmp) &&
                                    !tmp.startsWith("data:text/html;charset=utf-8;base64")
                            ) {
                                value = tmp;
                            } else if (!DeviceUtils.isEnabled()) {
                                String url = webTab.getErrorUrl();
                                if (!TextUtils.isEmpty(url)) {
                                    value = url;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ActivityLauncher.startSearchActivity(activity, value);
                }
            }
        });
        urlText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Same branching as the click but always with an empty query; returning true
                // consumes the long press so no click follows.
                if (BookmarkPrefs.getInt(
                        "SEARCHSTYLEPAD", 0) == 0) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC,
                            "25"));
                } else {
                    ActivityLauncher.startSearchActivity(activity, "");
                }
                return true;
            }
        });
        collectIcon = (ImageView) container.findViewById(R.id.iv_collect);
        collectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bookmarks host.getCurrentUrl, not the decoded text that the star check in
                // setText uses.
                host.addBookmark(host.getCurrentUrl());
            }
        });
        qrButton = container.findViewById(R.id.iv_qrcode);
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQrCode();
            }
        });
        // Outside debug or enabled mode, the plugin button keeps whatever visibility the layout
        // gives it.
        if (DeviceUtils.isDebugMode() || DeviceUtils.isEnabled()) {
            container.findViewById(R.id.iv_plug).setVisibility(View.VISIBLE);
        }

        container.findViewById(R.id.iv_plug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.showPlugins();
            }
        });


        safeIcon = container.findViewById(R.id.iv_safe);

        safeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.showSiteInfo();
            }
        });

    }


    /**
     * Safe to call before the field is set, which the null check allows during setup.
     */
    private void updatePlugsVisibility () {
        if (plugsLayout != null) {
            plugsLayout.setVisibility(
                plugsLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE
            );
        }
    }

    /**
     * Swaps two entries in the adapter's list and animates the move. Example: swapping 1 and 2
     * exchanges the second and third entries. The tab manager's own order is not changed by this
     * method.
     */
    public void swapTabs(int fromPosition, int toPosition) {
        Collections.swap(adapter.getItems(), fromPosition,
                toPosition);
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Same flow as setText, but the URL comes from the caller and is also passed as the title to
     * updateSecurityState, so home detection and the displayed text are URL-based while the list
     * entry keeps the given title.
     */
    public void updateCurrentTab(String title, String url) {
        try {
            if (title.startsWith("yjplughomesettle://")) return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastTitle = title;
        int index = host.getTabManager().getCurrentIndex();
        String tittle = updateSecurityState(url, url);

        try {
            if (items != null) {
                // Unlike setText, the icon and stored URL come from the url argument, not from
                // host.getCurrentUrl.
                String icon = UrlUtils.getIconUrl(url);
                items.get(index).setTitle(title);
                items.get(index).setUrl(url);
                items.get(index).setIcon(icon);
                if (adapter != null) {
                    adapter.notifyItemChanged(index);
                }
            }
            if (urlText != null) {
                try {
                    tittle = URLDecoder.decode(tittle);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                setUrlText(tittle);
            }

            boolean bookmarkExists;
            if (!DeviceUtils.isEnabled()) {
                bookmarkExists = BookmarkDao.existsUrl(tittle);
            } else {
                bookmarkExists = BookmarkRepository.hasBookmark(tittle);
            }

            if (bookmarkExists) {
                collectIcon.setImageResource(R.drawable.v8_ic_star_fill);
                collectIcon.clearColorFilter();
            } else {
                collectIcon.setImageResource(R.drawable.v8_ic_star);
                if (isNightOrIncognito()) {
                    collectIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                } else {
                    collectIcon.clearColorFilter();
                }
            }
        } catch (Exception e) {
        }
    }


}
