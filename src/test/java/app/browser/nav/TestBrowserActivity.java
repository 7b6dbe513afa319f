package app.browser.nav;

import android.app.Activity;
import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import com.norvanex.modulewebbase.utils.BrowserCallback;

import org.robolectric.RuntimeEnvironment;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;

import app.search.JsBridge;
import browser.api.TabContainer;
import browser.api.WebTab;

/**
 * The host a browser tab needs: an activity that is the web module's BrowserCallback and the pages'
 * JsBridge host. Only what the tests look at is recorded.
 */
public class TestBrowserActivity extends Activity implements BrowserCallback, JsBridge.BridgeHost {
    public TabContainer tabs;

    /**
     * Opens the preference stores on the test application (MainApp, which is also what
     * BaseApplication.getAppContext() returns to the web views).
     */
    public static void prepareApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BookmarkPrefs.migrateFromPrefs(app);
    }

    // BrowserCallback
    @Override public void loadUrl(String url) {}
    @Override public void evaluateJavascript(String js) {}
    @Override public void openUrl(String url) {}
    @Override public void saveData(String name, String preName, String url) {}
    @Override public void reload() {}
    @Override public void navigateTo(String url) {}
    @Override public String getCurrentUrl() { return null; }
    @Override public String getValue(String key) { return null; }
    @Override public void putValue(String key, String value) {}
    @Override public void removeItem(String key) {}
    @Override public TabContainer getWebConfig() { return tabs; }
    @Override public void setFullscreen(boolean b) {}
    @Override public void setDownloadListener(WebTab webTab) {}
    @Override public void onTitleChanged(String title) {}
    @Override public void onUrlChanged(String url) {}
    @Override public void onTabResumed(String url) {}
    @Override public void onTabForeground(WebTab webTab) {}
    @Override public void updateAddressBar(String title, String url) {}
    @Override public void updateUrlBar(String url, boolean isCurrent) {}
    @Override public void updateTabCount(int count) {}
    @Override public void onTabAdded(int index) {}
    @Override public void onTabRemoved(int index) {}
    @Override public void onAllTabsClosed() {}
    @Override public void selectTab(int index) {}
    @Override public void setActiveTab(WebTab webTab) {}
    @Override public void refreshTabView() {}
    @Override public void hideTabView() {}
    @Override public void showHomeView() {}
    @Override public void resetBrowser() {}
    @Override public int getToolbarHeight() { return 0; }
    @Override public void handleShareText(String text) {}
    @Override public int shouldOverrideUrl(String url, WebTab webTab) { return 1; }
    @Override public boolean shouldDelayLoad() { return false; }

    // JsBridge.BridgeHost
    @Override public String getUserAgent() { return null; }
    @Override public void reloadPage() {}
    @Override public void goForward() {}
    @Override public void refreshPage() {}
    @Override public void stopLoading() {}
    @Override public String queryPageData(String key, String request) { return null; }
    @Override public void copyText(String text) {}
    @Override public void notifyInfo(String key, String value) {}
    @Override public void saveData(String key, String value) {}
    @Override public void sendData(String key, String value) {}
    @Override public void onPageFinished() {}
    @Override public void updateTitle(String title) {}
    @Override public void sendMessage(String key, int targetTabId, String value) {}
    @Override public void showSuggestions(String query) {}
    @Override public void confirmSubscribe(String subscribeUrl) {}
    @Override public void loadUrlInTab(String url) {}
    @Override public void updatePosition(int first, int second) {}
    @Override public void exitFullScreen() {}
    @Override public String getSearchText() { return null; }
    @Override public String getPageUrl() { return null; }
    @Override public void addBookmark(String url) {}
    @Override public void sendEvent(String event) {}
    @Override public void injectScript(String script) {}
    @Override public void putSetting(String isOpen, String isOpen2) {}
    @Override public void putSiteSetting(String key, String value) {}
    @Override public void openSettings(String key) {}
    @Override public void switchTab(int targetTabId) {}
    @Override public void updateDownloadProgress(long current, long max) {}
    @Override public void setReadMode(int mode) {}
    @Override public void notifyDownload(String url) {}
    @Override public String getHostKey() { return null; }
    @Override public void openPopup(String url) {}
    @Override public void applyConfig(String data) {}
}
