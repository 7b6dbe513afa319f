/*
 * Owns the browser's ordered tab list and its current tab, and creates, switches, closes, recycles
 * and pauses tabs. openStartup destroys all tabs, opens the startup url or a home page, then
 * queues RestoreTask, which may call restoreFromCache to rebuild saved tabs on a pool thread
 * through PreloadRunnable. saveSessionWithCallback walks the tabs on the caller's thread,
 * collecting UrlBeans plus per-url saved state (a string cache or WebView byte state), and writes
 * them to preferences on a pool thread. Most accessors synchronize on this instance, but getTabs
 * hands out the live list.
 */
package app.browser.nav;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.example.modulewebExposed.beans.UrlBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;

import custom.EmptyHelper;
import custom.PrivacyBackupHelper;
import custom.YjWebView;

import browser.api.BrowserActivity;
import browser.api.TabContainer;
import browser.api.WebTab;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.FeatureKeys;
import app.prefs.MmkvPrefs;
import app.search.WebViewFactory;
import app.util.BitmapUtils;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.HashUtils;

import app.core.CoreType;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TabManagerImpl extends EmptyHelper implements TabContainer {
    /**
     * Used only by moveTab, which casts it to BrowserActivity.
     */
    private final Context context;
    /**
     * Live, ordered list shared with callers through the public field and getTabs; entries are
     * removed only by removeTabAt, moveTab and destroyAllTabs.
     */
    public List<WebTab> tabs = new ArrayList<>(1);
    /**
     * Null after the last tab closes, after destroyAllTabs, or when the current tab is removed;
     * getCurrentIndex then returns -1.
     */
    public WebTab currentTab;
    private TabCountListener countListener;

    private boolean hasLoaded = false;
    /**
     * Zero means not yet stamped; an empty session save clears the stored session only when this
     * is nonzero and at least 3000 ms old.
     */
    long lastSaveTime = 0;

    /**
     * Receives the JSON that was written, or an empty string when nothing was saved or auto-store
     * mode 1 skips saving.
     */
    public interface SessionCallback {
        void onSessionReady(String sessionJson);
    }

    public TabManagerImpl(Context mContext) {
        this.context = mContext;
    }

    /**
     * Resets to a fresh tab set for launch. The RestoreTask is queued on every call, even when no
     * tab is opened because the app was reloaded by Chrome or the activity refuses restoration.
     */
    @Override
    public synchronized void openStartup(final Activity activity, String url, final WebTab.TabCallback callback) {
        destroyAllTabs();
        currentTab = null;
        // Stays true when the activity is not a BrowserActivity or the check throws.
        boolean canRevovery = true;
        try {
            canRevovery = ((BrowserActivity) activity).canRestoreSession();
        } catch (Exception ignore) {
        }
        if (!BaseApplication.getAppContext().isReloadByChrome() && canRevovery) {
            if (!TextUtils.isEmpty(url)) {
                boolean res = false;
                try {
                    // With tracking disabled, an .mht url opens in the system WebView core; every
                    // other url passes -1 so the factory picks its default core.
                    if (PrivacyBackupHelper.disableTracking() && url.endsWith(".mht")) {
                        res = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (res) {
                    createTab(activity, url, CoreType.SYSWEBVIEW.getState(), callback, false);
                } else {
                    createTab(activity, url, -1, callback, false);
                }
            } else {
                // With no startup url, callback is not null-checked before onTabReady below, so
                // callers must pass one on this path.
                if (PrivacyBackupHelper.disableTracking() && SettingsCache.getInstance().getHomeUrl().startsWith("moz-extension://")) {
                    createTab(activity, SettingsCache.getInstance().getHomeUrl(), -1, null, false);
                } else if(DeviceUtils.isEnabled()){
                    String defaultHome = SettingsCache.getInstance().getHomeUrl();
                    // The bundled asset page and the listed hosts are replaced by the chrome
                    // newtab page; any other home url gets #NEWTABFROMINIT appended before
                    // opening.
                    if (TextUtils.equals(defaultHome, "file:///android_asset/pages/homepage.html") || defaultHome.startsWith("https://m/") || defaultHome.startsWith("https://m.browser.example")) {
                        defaultHome = "chrome://newtab?form=init";
                    } else {
                        defaultHome += "#NEWTABFROMINIT";
                    }
                    createTab(activity, defaultHome, -1, null, false);
                    
                }else {
                    createTab(activity, "file:///android_asset/pages/homepage.html", -1, null, false);

                }
                // The home tab was created with a null callback, so the caller is told here
                // instead, with null rather than the tab.
                callback.onTabReady(null);
            }

        }
        GeekThreadPools.executeWithGeekThreadPool(new RestoreTask(this, activity, callback, url));
    }

    final void restoreFromCache(String savedJson, WebTab.TabCallback callback,
                                Activity activity, boolean hasHost) {
        // Returns at once; the rebuild runs on a pool thread.
        GeekThreadPools.executeWithGeekThreadPool(new PreloadRunnable(this, savedJson, activity, hasHost, callback));
    }

    /**
     * Recycles background tabs that have been inactive for longer than the given time.
     */
    private synchronized void recycleInactiveTabs(long time) {
        long currentTime = System.currentTimeMillis();
        WebTab current = getCurrentTab();
        for (int i = 0; i < tabs.size(); i++) {
            WebTab tab = tabs.get(i);
            if (tab != null && tab != current) {
                try {
                    // A limit of -1, as used by countStaleTabs, makes every recyclable background
                    // tab qualify; the current tab is never recycled, and one tab's exception does
                    // not stop the loop.
                    if (tab.isRecyclable() && (currentTime - tab.getLastActiveTime() > time)) {
                        tab.recycleTab();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private synchronized void removeTabAt(int position) {
        // Indexes at or past the end are ignored; the current tab pointer is cleared before
        // destroy so it never refers to a destroyed tab.
        if (position >= tabs.size())
            return;
        WebTab tab = tabs.remove(position);
        if (currentTab == tab) {
            currentTab = null;
        }
        tab.destroy();
    }

    public void loadUrlOrSearch(WebTab tab, String url) {
        // The query after the yjsearch prefix is URL-decoded as UTF-8, so a%20b becomes "a b"; if
        // decoding throws, the raw text is searched.
        if (url.startsWith("yjsearch://go?q=")) {
            String q = "";
            try {
                q = URLDecoder.decode(url.replace("yjsearch://go?q=", ""), "utf-8");
            } catch (Exception e) {
                q = url.replace("yjsearch://go?q=", "");
                e.printStackTrace();
            }
            tab.addYjSearchView(q);
        } else {
            tab.addWeb(url);
        }
    }

    @Override
    public synchronized WebTab getTab(int position) {
        // Out-of-range positions, negative included, give null instead of throwing.
        if (position >= 0 && position < tabs.size()) {
            return tabs.get(position);
        }
        return null;
    }

    @Override
    public synchronized boolean closeTab(int position) {
        int prevCurrent = findTabIndex(getCurrentTab());
        if (prevCurrent == position) {
            if (size() == 1) {
                currentTab = null;
            } else {
                // need to make sure at least one tab is "current"
                if (prevCurrent < (size() - 1))
                    switchToTab(prevCurrent + 1);
                else
                    switchToTab(prevCurrent - 1);
            }
        }
        // destroy the tab at position
        removeTabAt(position);
        if (countListener != null) {
            countListener.onTabChanged(size());
        }
        return prevCurrent == position;
    }

    @Override
    public void setCountListener(TabCountListener listener) {
        this.countListener = listener;
    }

    @Override
    public synchronized WebTab getCurrentTab() {
        return currentTab;
    }

    @Override
    public synchronized WebTab switchToTab(int position) {
        if (position >= 0 && position < tabs.size()) {
            WebTab tab = tabs.get(position);
            if (tab != null) {
                currentTab = tab;
                try {
                    tab.setLastActiveTime(System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return tab;
        }
        return null;

    }

    @Override
    public List<WebTab> getTabs() {
        return tabs;
    }


    @Override
    public synchronized int getCurrentIndex() {
        return tabs.indexOf(currentTab);
    }

    @Override
    public void applyUserAgent(String ua) {
        for (WebTab tab : tabs) {
            if (tab.getSettings() != null) {
                tab.getSettings().setUserAgentString(ua);
            }
        }
    }

    @Override
    public synchronized int indexOfTab(WebTab tab) {
        return tabs.indexOf(tab);
    }

    /**
     * Background tabs are recycled first, then the tab is built and placed, and the url decides
     * how callback is reached. With back true the tab is appended. Otherwise a url ending in #back
     * goes at the current index (pushing the current tab right) unless the bookmark mode is
     * nonzero; any other url goes just after the current tab and is registered with BrowserConfig.
     * For example, with the current tab at 2, a plain url lands at 3, and with no current tab at
     * 0.
     */
    @Override
    public synchronized WebTab createTab(Activity activity, String url, int webCoreId,
                                         WebTab.TabCallback callback, boolean back) {
        recycleTabsIfEnabled();


        YjWebView tab;
        // -1 asks the factory for its default core.
        if (webCoreId != -1) {
            tab = WebViewFactory.getInstance(activity).createTab(webCoreId);
        } else {
            tab = WebViewFactory.getInstance(activity).createTab();
        }
        if (back) {
            tabs.add(tab);
        } else {
            int index = getCurrentIndex();
            if (url.endsWith("#back")) {
                if (BookmarkPrefs.getBookmarkMode() != 0) {
                    ++index;
                }
            } else {
                ++index;
                try {
                    BrowserConfig.getInstance().setCurrentTab(tab);
                } catch (Exception o) {
                    o.printStackTrace();
                }

            }
            tabs.add(index, tab);
        }

        // An empty url reports the tab at once; callback is not null-checked here.
        if (TextUtils.isEmpty(url)) {
            callback.onTabReady(tab);
            if (countListener != null) {
                countListener.onTabChanged(size());
            }
        } else if (url.startsWith("yjsearch://go?q=")) {
            String q = "";
            try {
                q = URLDecoder.decode(url.replace("yjsearch://go?q=", ""), "utf-8");
            } catch (Exception e) {
                q = url.replace("yjsearch://go?q=", "");
                e.printStackTrace();
            }
            tab.addYjSearchView(q);
            if (callback != null) {
                callback.onTabReady(tab);
                if (countListener != null) {
                    countListener.onTabChanged(size());
                }
            }
        } else {
            // savedTag is read before setCore so the delayed runnable can restore the tab's
            // original core.
            int savedTag = tab.getCoreTag();
            if (tab.checkIsWeb()) {
                // use the requested core while the url is added, then switch back after a second
                tab.setCore(webCoreId);
                BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tab.setCore(savedTag);
                    }
                }, 1000);
            }
            // callback receives the created tab, not the w passed in, and the count listener is
            // updated only alongside a callback.
            tab.addCallBackWeb(url, new WebTab.TabCallback() {
                @Override
                public void onTabReady(WebTab w) {
                    if (callback != null) {
                        callback.onTabReady(tab);
                        if (countListener != null) {
                            countListener.onTabChanged(size());
                        }
                    }
                }
            }, true);
        }
        return tab;
    }

    @Override
    public void moveTab(int fromIndex, int toIndex) {
        // Not synchronized. When enabled, the BrowserActivity view is moved before the list;
        // toIndex refers to the list after removal, so moving 0 to 2 in A, B, C gives B, C, A.
        if (DeviceUtils.isEnabled()) {
            ((BrowserActivity) context).moveTabView(fromIndex, toIndex);
        }
        WebTab t = tabs.remove(fromIndex);
        tabs.add(toIndex, t);
    }

    @Override
    public synchronized int last() {
        // -1 when there are no tabs.
        return tabs.size() - 1;
    }

    public void refreshSettings() {
        // Applies the newpage preference, false by default, to each tab with settings.
        for (WebTab tab : tabs) {
            if (tab.getSettings() != null) {
                tab.getSettings().setJavaScriptCanOpenWindows(MmkvPrefs.getBoolean("newpage", false));
            }
        }
    }

    /**
     * Counts background tabs already destroyed, forces every recyclable background tab to recycle,
     * counts again and returns the difference: 2 before and 5 after returns 3. The nested
     * synchronized call reenters the same lock.
     */
    public synchronized int countStaleTabs() {
        int staleBefore = 0;
        for (WebTab tab : tabs) {
            if (tab != null) {
                try {
                    if (tab != getCurrentTab() && tab.checkIsDestory()) {
                        staleBefore++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        recycleInactiveTabs(-1);
        int staleAfter = 0;
        for (WebTab tab : tabs) {
            if (tab != null) {
                try {
                    if (tab != getCurrentTab() && tab.checkIsDestory()) {
                        staleAfter++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return staleAfter - staleBefore;
    }

    /**
     * Pauses every background tab not in tiny-screen mode. Outside debug mode the current tab also
     * pauses its video when VIDEOPLATBACKGROUD is false; its default of true keeps it playing.
     */
    public void pauseBackgroundTabs() {
        WebTab current = getCurrentTab();
        for (WebTab tab : tabs) {
            if (!tab.isTinyScreen()) {
                if (tab != current) {
                    tab.onPause();
                }
            }
        }
        if (!DeviceUtils.isDebugMode()) {
            if (current != null) {
                boolean backgroundVideo = BookmarkPrefs.getBoolean("VIDEOPLATBACKGROUD", true);
                if (!backgroundVideo) {
                    current.onPauseJustVideo();
                }
            }

        }
    }


    public synchronized int findTabIndex(WebTab tab) {
        return tabs.indexOf(tab);
    }

    @Override
    public synchronized int size() {
        return tabs.size();
    }

    /**
     * Runs only when tracking is disabled and TABRECYCLE is on (default true). TABRECYCLETIME is
     * in minutes, with zero or negative falling back to 5, so the default becomes 300000 ms; any
     * exception is swallowed.
     */
    public synchronized void recycleTabsIfEnabled() {


        try {
            boolean isNotenable = PrivacyBackupHelper.disableTracking();
            if (!isNotenable) {
                return;
            }
            boolean isEnable = BookmarkPrefs.getBoolean("TABRECYCLE", true);
            if (!isEnable) {
                return;
            }
            int time = BookmarkPrefs.getInt("TABRECYCLETIME", 5);
            if (time <= 0) {
                time = 5;
            }
            recycleInactiveTabs(time * 60 * 1000L);
        } catch (Exception o) {
            o.printStackTrace();
        }
    }

    public Bundle saveSession() {
        return saveSessionWithCallback(null);
    }

    public Bundle saveSessionWithCallback(SessionCallback callback) {
        // When the device check passes and auto-store mode is 1, nothing is saved: the callback
        // gets an empty string on a pool thread and null is returned.
        int breslt = BrowserSettings.getAutoStoreMode();
        if (DeviceUtils.isEnabled()) {
            if (breslt == 1) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (callback != null) {
                                callback.onSessionReady("");
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return null;
            }
        }
        long nowtime = System.currentTimeMillis();
        // In incognito with notress3 on (default true), the stored session is overwritten with the
        // USERPREFERENCE_DESTORY_IGNORE value and null is returned without calling callback.
        if (BaseApplication.getAppContext().isOpenIncognitog() != 0) {
            if (BookmarkPrefs.getBoolean("notress3", true)) {
                BrowserSettings.setString("destoryurlv2", BookmarkPrefs.getString("USERPREFERENCE_DESTORY_IGNORE", ""));
                return null;
            }
        }

        Bundle outState = new Bundle();
        List<UrlBean> urlBeans = new ArrayList<>();
        SparseArray<Bitmap> bitBitmaps = new SparseArray<>();
        HashMap<String, String> c = new HashMap<>();
        HashMap<String, byte[]> d = new HashMap<>();
        // Age limit selector: 1 to 4 pick one day, seven days, thirty days or no limit from
        // periods; 0 turns into -1 and disables the age check. For example, 2 gives 604800000 ms.
        int time = MmkvPrefs.getInt("autostoresettle", 4);

        // Starts as the current tab's index in tabs and becomes its index in urlBeans if that tab
        // is saved; otherwise the raw tab index is what gets stored.
        int destoryIndex = getCurrentIndex();
        // Thumbnails are on by default only for builds that are neither branded nor official.
        boolean drwpic = BookmarkPrefs.getBoolean("drwpic", !DeviceUtils.isBrandedBuild(BaseApplication.getAppContext()) && !DeviceUtils.isOfficial());

        // String states from the previous save, keyed by url, so recycled tabs that cannot save
        // now keep their earlier state.
        String json = BookmarkPrefs.getString(FeatureKeys.savedBundleKey, "");
        HashMap<String, String> temc = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                temc = BrowserConfig.getInstance().getGson().fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        HashMap<String, byte[]> temd = null;
        // Byte states are loaded and written only outside debug mode.
        if (!DeviceUtils.isDebugMode()) {
            String json_d = BookmarkPrefs.getString(FeatureKeys.savedBundleByteKey, "");
            if (!TextUtils.isEmpty(json_d)) {
                temd = BrowserConfig.getInstance().getGson().fromJson(json_d, new TypeToken<HashMap<String, byte[]>>() {
                }.getType());
            }
        }

        long[] periods = {24 * 3600 * 1000L, 7 * 24 * 3600 * 1000L, 30 * 24 * 3600 * 1000L, Long.MAX_VALUE};
        long pastt = time > 0 ? periods[time - 1] : -1L;
        // n counts the saved entries so thumbnails line up with urlBeans.
        int n = 0;
        for (int i = 0; i < tabs.size(); i++) {
            // Without an age limit, recycled tabs showing such a child are skipped too; with a
            // limit, recycled tabs are kept so their delayed url can be aged below.
            try {
                // tabs with a live child that is neither a web page nor a search page are skipped
                boolean flag = time == 0
                        ? (tabs.get(i).getCurrentChild() != null && !tabs.get(i).checkIsWeb() && !tabs.get(i).checkIsYJsearch())
                        : (tabs.get(i).getCurrentChild() != null && !tabs.get(i).checkIsWeb() && !tabs.get(i).checkIsYJsearch() && !tabs.get(i).checkIsDestory());
                if (drwpic) {
                    if (!TextUtils.isEmpty(tabs.get(i).getExtraTitleImagePath())) {
                        tabs.get(i).getUrl();
                    }
                }
                if (flag) {
                    continue;
                }
                boolean isdestroy = tabs.get(i).checkIsDestory();
                String url = tabs.get(i).getUrl();
                // A live tab sitting on the home url is not saved at all.
                if (!isdestroy && TextUtils.equals(url, SettingsCache.getInstance().getHomeUrl())) {
                    continue;
                }
                String title = tabs.get(i).getTitle();
                Bitmap bmp = drwpic ? tabs.get(i).getBitMapByCache(url) : null;
                long t = nowtime;
                // Recycled tabs save the url and time recorded for delayed loading; with a 1-day
                // limit, a tab recycled two days ago is dropped here.
                if (isdestroy) {
                    url = tabs.get(i).getDalyLoad();
                    t = tabs.get(i).getDalyLoadTime();
                    if (time > 0) {
                        if ((nowtime - t > pastt)) {
                            continue;
                        }
                    }

                }

                UrlBean bean = null;
                // Only http, https and yjsearch urls with a title become beans; n grows only with
                // beans so bitmap keys match bean positions. State below is still kept for a url
                // without a bean.
                if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("yjsearch://")) && !TextUtils.isEmpty(title)) {
                    bean = new UrlBean(url, title, t);
                    urlBeans.add(bean);
                    if (drwpic) {
                        bitBitmaps.append(n, bmp);
                    }
                    n++;
                    if (destoryIndex == i) {
                        destoryIndex = urlBeans.size() - 1;
                    }
                }
                // Recycled tabs carry forward the earlier saved state, the string map taking
                // priority over bytes.
                if (isdestroy) {
                    if (temc != null && temc.containsKey(url)) {
                        c.put(url, temc.get(url));
                    } else if (temd != null && temd.containsKey(url)) {
                        d.put(url, temd.get(url));
                    }
                } else {
                    // Live tabs save fresh state: a non-null cache string wins, else WebView byte
                    // state outside debug mode.
                    Bundle t_bundle = new Bundle();
                    tabs.get(i).saveState(t_bundle);

                    if (t_bundle.containsKey("cache") && t_bundle.getString("cache") != null) {
                        c.put(url, t_bundle.getString("cache"));
                    } else if (!DeviceUtils.isDebugMode()) {
                        if (t_bundle.containsKey("WEBVIEW_CHROMIUM_STATE")) {
                            d.put(url, t_bundle.getByteArray("WEBVIEW_CHROMIUM_STATE"));
                        }
                    }
                }
                String path = tabs.get(i).getExtraTitleImagePath();
                if (TextUtils.isEmpty(path)) {
                    path = FileUtils.getTabImageDir() + "/" + HashUtils.md5(url);
                }
                // Only tabs that already have an image path get it here; the rest get one from the
                // saved bitmap on the pool thread.
                if (drwpic) {
                    if (bean != null && !TextUtils.isEmpty(tabs.get(i).getExtraTitleImagePath())) {
                        bean.setSnapshotPath(path);
                    }
                }
            } catch (Exception e) {
            }

        }
        int finalDestoryIndex = destoryIndex;
        // The collections built above pass to the pool thread and this thread does not touch them
        // again.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (drwpic) {
                        // A bean without a snapshot path gets its bitmap written under the md5 of
                        // its url; a missing or recycled bitmap leaves the path empty.
                        for (int i = 0; i < urlBeans.size(); i++) {
                            if (TextUtils.isEmpty(urlBeans.get(i).getSnapshotPath())) {
                                String path = "";
                                Bitmap bitmap = bitBitmaps.get(i);
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    path = BitmapUtils.saveBitmap(HashUtils.md5(urlBeans.get(i).getUrl()), bitmap, 100);
                                }
                                urlBeans.get(i).setSnapshotPath(path);
                            }
                        }
                    }
                    // State maps are written only when non-empty, so an empty map leaves the
                    // previously stored one in place.
                    if (urlBeans.size() > 0) {
                        String content = new Gson().toJson(urlBeans);
                        BrowserSettings.setString("destoryurlv2", content);
                        if (c.size() > 0) {
                            String urlbundle = BrowserConfig.getInstance().getGson().toJson(c);
                            BookmarkPrefs.setString(FeatureKeys.savedBundleKey, urlbundle);
                        }
                        if (d.size() > 0) {
                            String urlbundlebyte = BrowserConfig.getInstance().getGson().toJson(d);
                            BookmarkPrefs.setString(FeatureKeys.savedBundleByteKey, urlbundlebyte);
                        }
                        MmkvPrefs.putInt("destoryurlindex", finalDestoryIndex);
                        if (callback != null) {
                            callback.onSessionReady(content);
                            return;
                        }
                    } else {
                        // An empty save clears the stored session only when lastSaveTime is set
                        // and 3000 ms have passed, so an empty save one second after startup
                        // leaves the old session to restore.
                        long t = System.currentTimeMillis();
                        if (t - lastSaveTime >= 3 * 1000 && lastSaveTime != 0) {
                            BrowserSettings.setString("destoryurlv2", "");
                        }
                        if (callback != null) {
                            callback.onSessionReady("");
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return outState;
    }

    @Override
    public synchronized WebTab getTabOrNull(int idx) {
        return getTab(idx);
    }

    @Override
    public synchronized boolean hasTabAt(int idx) {
        return getTab(idx) != null;
    }

    @Override
    public void openTab(Activity act, String url, WebTab.TabCallback cb) {
        createTab(act, url, -1, cb, false);
    }

    /**
     * Closes the tab whose key is tabId; an unknown key closes nothing.
     */
    @Override
    public synchronized void closeTab(String tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            if (TextUtils.equals(tabs.get(i).getKey(), tabId)) {
                closeTab(i);
                return;
            }
        }
    }

    @Override
    public synchronized int indexOf(WebTab tab) {
        return indexOfTab(tab);
    }

    @Override
    public synchronized int getFirstIndex() {
        // 0 whenever any tab exists, -1 when empty.
        return tabs.isEmpty() ? -1 : 0;
    }

    @Override
    public synchronized int getTabCount() {
        return size();
    }

    @Override
    public void addTabCountListener(TabCountListener l) {
        setCountListener(l);
    }

    /**
     * Destroys each tab before clearing the list, then resets hasLoaded and the current tab.
     */
    public synchronized void destroyAllTabs() {
        for (WebTab tab : tabs) {
            tab.destroy();
        }
        tabs.clear();
        hasLoaded = false;
        currentTab = null;
    }
}
