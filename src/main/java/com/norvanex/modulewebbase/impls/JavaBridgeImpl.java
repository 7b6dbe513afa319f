/*
 * Lists native operations grouped as a bridge. Every parameter and return value is a String, int,
 * long, float or boolean, and many methods return nothing. The groups cover request and response
 * relaying keyed by ids, named key/value storage, clipboard and copy handling, download and upload
 * callbacks, video tag and time notifications, ad-block counting, long-press and menu handling,
 * tab messaging and login keys.
 */
package com.norvanex.modulewebbase.impls;

public interface JavaBridgeImpl {
    /**
     * responseId is a String here, but sendResponse takes it as an int, so any code pairing the
     * two must convert between them.
     */
    void xmlhttpRequest(String details, String responseId, String resourceId, String mode, String originUrl1, String frameId);

    void sendResponse(String type, int responseId, String data);

    boolean scriptInstalled(String downloadUrl);

    void keepGo(String url, int WebChromeClient, String webviewName);

    /**
     * Storage is addressed first by storageName and then by key; getStorage reads through the same
     * two-level address.
     */
    void saveStorage(String storageName, String key, String value);

    String getStorage(String storageName, String key);

    void GoSearch(String key);

    /**
     * Three download callbacks with x5, plain and sys prefixes; the upload callbacks repeat the
     * same three forms.
     */
    void x5downcallback();

    void downcallback();

    void sysdowncallback();

    void tabSendMsg(int type, String url, int width, String ext);

    void portConnect(String name, String webview_name, int key, String ext);

    void postMessage(String name, String message, String ext, int key, String ext2);

    boolean sysadBlockActived();

    void sendImgLists(String name);

    void videoTag(int type);

    String insertCSS(int styleId, String css);

    String insertJs(int webViewClient, String js, String oname);

    void postNativeMsg(String native_msg, String ext);

    void sysnotifyHasVideoTag(String tag);

    void addNotifyHasVideoTag(String url, String title, String pic, String quality);

    void sysnotifyVideoTimeUpdate(long time, long duration);

    void alertCopy(boolean isMy, boolean needAlert, String param3);

    void copycallback(String file);

    void download(String url, String content_disposition);

    void base64DownBack(String mime, String result, String js);

    String tabGet(int key);

    String addon(String source);

    String tabQuery(String data);

    int addname(String filename);

    void copytext(String message, String ext);

    /**
     * inNightMode returns a boolean, while nightMode further down returns an int.
     */
    boolean inNightMode();

    int getVerCode();

    void QQLogin();

    boolean sysinWhiteList(String baseurl);

    /**
     * Has exactly the same parameter list as HttpRequest further down.
     */
    void HttpUrlRequest(String details, String role, String args, String this_name, String hook_name);

    /**
     * csOnlongClick, sysOnlongClick and x5OnlongClick all share the shape String, int, String.
     */
    void csOnlongClick(String url, int format, String role);

    void x5upcallback();

    String contextMenu(String message, String sox);

    void upcallback();

    void sysupcallback();

    String sysloadFormData(String databaseName);

    String getLoginKey();

    void viewPhoto(String view_name);

    void HttpRequest(String details, String role, String args, String this_name, String hook_name);

    void callback(String message);

    void checkHaveInput();

    void touedDom(String sdPath);

    void readPic();

    void sysOnlongClick(String list, int menuobj, String loadmodel);

    void x5OnlongClick(String nightModeColor, int downloadHandler, String keyword);

    void loadMatewebview(String recordpath);

    void sysaddMenu(String mimeType, String id);

    void sysaddTagToResource(String tag, String resource);

    int nightMode();

    void fullscreen(String count);

    String chargeKey(String name);

    void sysonSubmitData(String name, String realKey);

    void saveLogin(String token);

    void doLoginKey();

    String getElementRules(String cameraId);

    void rememberAll(String obj, String errorjson);

    void logBlockOneAd(String url, String key, String loadurl, int pass);

    void showReadIcon(boolean height);

    String getInstalledAddonID();

    /**
     * Returns an int rather than a boolean, so callers can tell apart more than two outcomes.
     */
    int canCopy(String fullMessage);

    void requestCopy();

    /**
     * Same signature as VideoCtrolImpls.setVideoParm: an int first, then position and size as
     * floats.
     */
    void setVideoParm(int mVideoInfo_x, float x, float y, float width, float height);

    String getAdblockElement();

    /**
     * Mirrors saveStorage and getStorage, but keyed by package_crx instead of a storage name.
     */
    void saveCrxStorage(String package_crx, String key, String value);

    String getCrxStorage(String package_crx, String key);

    void setClipboard(String text, String label, String sender);

    void setSingleUa(String message, String url);

    void syslog(String filename);

    void addTab(String message);

    void addMusic(String url, String title, String pic);

    void addAdCount(String count);

    void addPostMap(String date, String isInPrivate);

    void sysonSelectTextChange(String file, String selection);

    String getSomeThing(String string, String string1);

    void gettxTvTitle(String title, String url);

    void getDom(String url);

    void goHome();

    void addBookMark(String string);

    void printpdf();

    void onHideElementRules(String scriptId);

    /**
     * Takes the press position as int coordinates.
     */
    void syssendLongPress(int x, int y);

    void addhtml(String html);

    /**
     * Takes a single String, unlike HomeActivityImpl.searchAdd, which takes a JSONObject and an
     * adapter name.
     */
    void searchAdd(String info);

    void searchSo(String title);

    void setUa(String data);

    /**
     * Same signature as HomeActivityImpl.yuyin.
     */
    void yuyin(String content);

}
