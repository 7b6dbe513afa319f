package browser.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import androidx.viewpager.widget.ViewPager;

import app.webview.api.WebChromeClient2;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulebase.beans.ReadBean;
import com.norvanex.modulebase.views.GestureLayout;
import app.browser.AiHostActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Host operations the browser layer needs from the activity: tabs, navigation, toolbar and loading
 * state, downloads, dialogs and toasts, and page metadata.
 */
public interface BrowserActivity extends AiHostActivity {

    GestureLayout getGestureLayout();

    void setNavigationMode(int autoBanCss);

    void resetState();

    String getCurrentUrl();

    void handleJsonMessage(JSONObject data, String tag);

    int getTabCount();

    Activity getActivity();

    void showLoading();

    void hideLoading();

    void openUrlWithTitle(String title, String url);

    /**
     * Redeclared from AiHostActivity with the same signature.
     */
    @Override
    void loadUrlAt(String urlRaw, int scrollY);

    void setCurrentUrl(String resolvedUrl);

    void updateUi();

    void setFullscreen(boolean is);

    /**
     * Persists a finished or started download; fileSize is in bytes.
     */
    void saveDownloadRecord(String downLoadId,
                            String urlP,
                            String ua,
                            String urlistr,
                            long fileSize,
                            String path, String mimeType);

    void setBrowserMode(int mode);

    void showToast(String s);

    @Override
    void onDownloadRequested(String title, String url, String userAgent, String cookie, long loadId, String fileName, String mMimetype, boolean miniType);

    void setMenuEnabled(boolean userExtensions);

    /**
     * Before an in-app page (the search results) shows the long-press menu of one of its rows.
     */
    void prepareItemMenu();

    /**
     * The link of the row that menu acts on.
     */
    void setMenuUrl(String url);

    boolean isPrivateMode();

    /** Moves the progress line to the shown page's load progress (0..100). */
    void updateProgress(int newProgress);

    @Override
    void onLongPress(boolean isLongPress, boolean isAnchor);

    ArrayList<ReadBean> getReadBeans();

    void addBookmark(String value);

    /**
     * Adds or switches to the given tab in the pager.
     */
    void attachTab(WebTab webTab, boolean resumeOrSwitch, boolean b, Object url);

    void navigateTo(String url);

    TabContainer getTabContainer();

    void scrollContent(int scrollX, int scrollY);

    void onPageReady();

    void showMessage(String toWebDecodeError);

    InputHistory getInputHistory();

    void recordDownload(DownloadV2Bean downloadV2Bean);

    void setSearchText(String vipSearchUrl);

    String getSearchText();

    @Override
    void updatePageInfo(String title, String originalUrl, String url);

    boolean isLoading();

    @Override
    String getPageState();

    void showErrorPage(String url);

    void reloadPage();

    void setTitle(String netErrorHint);

    void setDesktopMode(boolean enabled);

    void closeTab();

    String getLastNormalTitle();

    void setCookie(String url, String cookie);

    void showDialog(String url);

    void setDefaultUrl(String defaultUrl);

    void clearHistory();

    void showSnackbar(String name);

    Handler getHandler();

    void setMaxTabs(int i);

    void loadUrlInTab(WebTab webTab, String url);

    void setFileChooserCallback(ValueCallback<Uri[]> filePathCallback);

    void showPermissionDialog(Activity activity, String permissionStr, String message);

    void setOrientation(int orientation);

    void startShareIntent(Context applicationContext, String title, String url, String shareSubject);

    void showCustomView(View view, WebChromeClient2.ClientCallback clientCallback, String title, boolean msg);

    void openExternal(String webUrl);

    void hideToolbar();

    void showToolbar();

    String normalizeUrl(String url);

    void setCustomView(View view, WebChromeClient2.ClientCallback clientCallback);

    Map getHeaders();

    void onResumeTab();

    String getThemeName(boolean isDark);

    /**
     * Registers a listener under a key and returns an int handle.
     */
    int registerLoader(String xiuxian, ActionListener listener);

    ViewGroup getContentContainer();

    void refreshTabs();

    void setTabIndex(int i);

    void closeAllTabs();

    /**
     * Tells whether switching to the tab at index "to" is allowed.
     */
    boolean canSwitchTo(int to);

    WebTab getCurrentTab();

    @Override
    ViewPager getViewPager();


    void onHostPause();

    /**
     * Whether pinch zoom is turned off for pages, so a zoom gesture must be ignored.
     */
    boolean isScaleDisabled();

    /**
     * Whether the session saved last time may be restored at start-up.
     */
    boolean canRestoreSession();

    /**
     * Moves a tab's page in the pager along with TabManagerImpl.moveTab.
     */
    void moveTabView(int from, int to);

    /**
     * Scrolls the current page by steps; negative steps scroll up.
     */
    void scrollWeb(int step);

    int getScrollOffset();

    void setScrollOffset(int offset);

    /**
     * Closes panels, menus and the input so a link opened from outside is seen at once.
     */
    void resetUi();

    /**
     * Opens the link found in a text sent to the browser.
     */
    void openUrlFromText(String text);

    /**
     * Runs an action asked for by the intent the browser was started with.
     */
    void handleScreenAction(String action);

    /**
     * Opens the window a page asked for (window.open or a target=_blank link); resultMsg is the
     * WebView's transport message.
     */
    void openNewWindow(WebTab webTab, boolean isUserGesture, boolean isDialog, Object resultMsg);

    /**
     * Shows a tab's new title in the tab strip (pad layout).
     */
    void updateTabTitle(WebTab tab, String title);

    /**
     * Hands a resource request seen on a page to media sniffing.
     */
    void sniffResource(String url, boolean fromLink, Map<String, String> headers,
                       app.download.task.ResourceRequest.ParseMode parseMode, app.download.task.SniffResult sniffResult);

    /**
     * Marker interface with no methods.
     */
    interface BrowserCallback {
    }


    interface PermissionCallBack {
        void onResult(boolean bl);
    }

    interface ActionListener {
        void onAction();
    }

    /** Opens the app a link asked for, once the user agrees in the app-link snackbar. */
    interface AppLinkCallback {
        void call();
    }

    /** The split-screen secondary pane, or null when the activity has none. */
    default android.view.View getSecondaryContainer() { return null; }

    /** The view pad-style dialogs and panels pop up from, or null to show them centred. */
    default android.view.View getAnchorView() { return null; }

    /** An activity opened over the browser that is closed before a dialog is shown, or null. */
    default Activity getTopActivity() { return null; }

    /** Shows the unread subscribe count on the activity's own entry; true if it did, so the subscribe window keeps no floating ball. */
    default boolean updateSubscribeCount(int count) { return false; }

    /** Shows the activity's subscribe entry once the user has subscribed; activities without one show nothing. */
    default void showSubscribeButton() { }

    /** Where a page saved from the preview goes: the download folder. */
    default String getSaveHint() { return app.util.FileUtils.getDownloadPath(); }

    /** Hides that entry again once the user has unsubscribed. */
    default void hideSubscribeButton() { }
    void goHome();

    app.browser.nav.TabManagerImpl getTabManager();

    /** The text selection's action mode while one is open, else null. */
    android.view.ActionMode getActionMode();

    /** The container the home page is shown in. */
    View getHomeView();

    /** The activity opened as a panel over the browser, or null. */
    Activity getPanelActivity();

    /** The screen's root layout that floating windows are added to. */
    ViewGroup getRootLayout();

    /** The current page as a message for the other devices (title and address). */
    String getSyncMessage();

    void setSyncing(boolean syncing);

    /** The search engine at position was chosen in the engine list. */
    void onEngineSelected(int position);

    /** A search setting was changed; key is null when the caller names none. */
    void onSettingChanged(String key);

    void openBookmarks();

    void openHistory();

    void openSettings();

    void goBack();

    void goForward();

    /** Reloads the current page; clearCache reloads it without the cache. */
    void refreshPage(boolean showProgress, boolean clearCache);

    void showPlugins();

    void showSiteInfo();

    /** Lays the tab strip out again after the tab list changed. */
    void syncTabLayout();

    void setDownloadDialog(app.browser.DownloadDialog dialog);

    void setHuLianActive(boolean active);

    /** Counts one more ad that the page's own blocker removed on host (the page's addAdCount call). */
    void searchPlugin(String host);

    /** Reads the given sentences (a JSON array of strings) aloud (the page's voice call). */
    void executeCommand(String sentences);

    String getCurrentHost();

    /** True between the activity's onPause and its next onResume. */
    boolean isInBackground();

    /** Plays url in the player that playerType (player.PlayerType state) names. */
    void openVideo(String url, int playerType);

    /** A block rule was added or reset from the sniff list; the page reloads so that it applies. */
    void onBlockRuleChanged(String rule);

    /** Hides the current page's elements that load url (an element-hiding rule for the site). */
    void blockPageElement(String url);

    /** Installs the search subscription source a page offered, once the user confirmed it. */
    void addSubscription(JSONObject subscribeJson, String key);
    /** Full-screen play listener handed to the download sheet and DownloadUtil (both keep none). */ interface Listener { }
}
