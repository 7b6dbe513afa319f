/*
 * Declares every call a page script can make into the app and what each one returns. Arguments and
 * return values are only Strings, ints, longs, floats and booleans, so any structured value has to
 * arrive encoded inside a String. A method with a return type answers the script within the same
 * call. A void method can only act or pass something on, so any reply to the page has to travel by
 * some other route.
 */
package browser.api;

/**
 * Calls a page script makes through custom.JsBridge (the @JavascriptInterface object), served by
 * app.search.JsBridge for the tab it belongs to.
 */
public interface BrowserCallbacks {
    String queryInfo(String type);

    String sign(String type);

    void onRssFound(String first, String second, String third, String fourth);

    void putShared(String key, String value);

    void checkUpdate(String first, String second, String third);

    void executeScript(String first, String second, String third, int fourth);

    /**
     * Picks its tab by index and hands the answer straight back as a String, while
     * executeInCurrentTab also takes a callback argument.
     */
    String executeInTab(int tabIndex, String script);

    void search(String first, String second);

    void showSuggestions(String query);

    void searchPlugin(String query);

    void applyConfig(String json);

    String openAddon(String addonData);

    int checkPermission(String key);

    boolean canRequestPermission(String url);

    void checkInputOk();

    void executeCommand(String code);

    void printPage();

    void onRefresh();

    void applySetting(String value);

    void showToast(String msg);

    /**
     * Carries a message id and a target as separate Strings next to a number, whereas
     * sendTabMessage carries its id as an int.
     */
    void postMessage(String key, String data, String msgId, int num, String target);

    void onClipboardRead(boolean calls, boolean ready, String tip);

    void notifyTab(String first, int second, String third);

    void updateTitle(String title);

    String getSearchText();

    void putSetting(String pageUrl, String settingKey);

    String getTabInfo(int tabId);

    String queryTabs(String theJson);

    /**
     * The storage calls share a two-part key (firstKey, twoKey), so a value added here is
     * addressed by that same pair in getStorageValue and getStorageList.
     */
    void addStorageItem(String firstKey, String twoKey, String value);

    String getStorageValue(String firstKey, String twoKey);

    String queryPageData(String name, String info);

    String getStorageList(String firstKey, String twoKey);

    int getNightModeFlag();

    String getSavedAccount(String cateName);

    int addCollectType(String champName);

    void sendTabMessage(int index, String s, int msgId, String target);

    void requestCopy(String type, String title, String url);

    void setStorageValue(String name, String key, String value);

    void askCopyPermission();

    void copyText(String text);

    void onPlaying();

    void onStopped();

    void confirmSubscribe(String url);

    void saveUserAgent(String dian, String theString);

    boolean isBackEnabled();

    String executeInCurrentTab(int tabIndex, String theString, String callback);

    void download(String url, String fileName);

    void saveInputs(String key, String theJson);

    void onReady();

    void requestFullScreen(String permission);

    void loadScript(String theScript, String uualll);

    void loadScripts(String theJson);

    String getPageUrl();

    void reloadPage();

    void goForward();

    void refreshPage();

    void stopLoading();

    boolean isScriptInstalled(String name);

    String getInstalledScriptIds();

    /**
     * The fetch calls return nothing, so the result cannot come back as a return value; the first
     * argument names the callback that the page passes along for it.
     */
    void fetchCrossOrigin(String callback, String method, String url, String body, String headers);

    void fetchWithLoading(String callback, String method, String url, String body, String headers);

    void addBookmark(String name);

    void sendEvent(String event);

    void putSiteSetting(String type, String what);

    /**
     * The timeout arrives as a String like every other argument here, not as a number.
     */
    void xmlHttpRequest(String jsKey, String method, String url, String body, String headers, String timeOut);

    void updatePosition(int first, int second);

    boolean isNightMode();

    String getUserAgent();

    void previewItems(String key);

    void openSettings(String key);

    /**
     * Both values are longs, so byte counts above Integer.MAX_VALUE pass without overflow.
     */
    void updateDownloadProgress(long current, long maxx);

    void openUrl(String url);

    void notifyDownload(String url);

    void switchTab(int targetTabId);

    void connectPort(String type, String jsName, int tabId, String target);

    void postNativeMessage(String key, String target);

    void notifyInfo(String key, String now);

    void sendMessage(String key, int type, String now);

    void relayMessage(String key, int type, String now);

    void dispatchMessage(String key, int type, String now);

    void sendData(String key, String name);

    void saveData(String key, String name);

    void sendResponse(String msgId, int type, String theJson);

    String createContextMenu(String type, String theJson);

    void requestSubscribe(String String);

    void searchAdd(String key);

    void runUiAction(String first, String second, String third);

    void openPopup(String url);

    void injectScript(String script);

    void openInNewTab(String url);

    void loadUrlInTab(String url);

    int getVersionCode();

    void switchReadMode(boolean enable);

    void refreshUi();

    void onClose();

    void onRelease();

    void exitFullScreen();

    void onPageFinished();

    /**
     * Has the same int-then-four-floats shape as VideoViewWrapper.updateLayout.
     */
    void updateVideoLayout(int p1, float p2, float p3, float p4, float p5);

    String getAdblockElement();

    String getAdblockElementJson();

    void reportAdblockHitRules(String ruleMap);

    void saveGeneratedAdblockRule(String ruleText);

    /**
     * Of the ad-block picker steps, only submit and the hide-rules call carry a payload; enter and
     * cancel carry none.
     */
    void onHideElementRules(String payload);

    void onAdblockPickerCancel();

    void onAdblockPickerEnter();

    void onAdblockPickerSubmit(String payload);

    void qqLogin();

    void doLoginKey();

    String getLoginKey();

    void readPic();

    void openWebTranslate();
}
