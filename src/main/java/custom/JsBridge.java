package custom;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import browser.api.BrowserCallbacks;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.utils.PasswordUploader;
import com.norvanex.modulefunc.utils.SettingsCache;

import app.database.dao.AutoFillDao;
import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;

public class JsBridge {

    BrowserCallbacks browser;

    public JsBridge(BrowserCallbacks browser) {
        this.browser = browser;
    }

    @JavascriptInterface
    public void sysdowncallback() {
        browser.onPlaying();
    }

    @JavascriptInterface
    public void sysupcallback() {
        browser.onStopped();
    }

    @JavascriptInterface
    public void downcallback() {
        browser.onReady();
    }

    @JavascriptInterface
    public void upcallback() {
        browser.onRefresh();
    }


    @JavascriptInterface
    public void x5downcallback() {
        browser.onClose();
    }

    @JavascriptInterface
    public void x5upcallback() {
        browser.onRelease();
    }

    @JavascriptInterface
    public void sysaddTagToResource(String key, String value) {
        browser.loadScript(key, value);
    }

    @JavascriptInterface
    public void syssendLongPress(int x, int y) {
        browser.updatePosition(x, y);
    }

    @JavascriptInterface
    public void copycallback(String txt) {
        browser.copyText(txt);
    }

    @JavascriptInterface
    public void requestCopy() {
        browser.askCopyPermission();
    }


    @JavascriptInterface
    public void addMusic(String title, String urll, String coverUrl) {

        browser.checkUpdate(title, urll, coverUrl);
    }

    @JavascriptInterface
    public void callback(String src) {
        browser.sendEvent(src);
    }


    @JavascriptInterface
    public void sysaddMenu(String dom, String idHost) {
        browser.putSiteSetting(dom, idHost);
    }

    @JavascriptInterface
    public void sendResponse(String responseId, int hashcode, String msg) {
        browser.sendResponse(responseId, hashcode, msg);
    }

    @JavascriptInterface
    public void x5OnlongClick(String hashCode, int x, String dom) {
        browser.sendMessage(hashCode, x, dom);
    }

    @JavascriptInterface
    public void csOnlongClick(String hashCode, int x, String dom) {
        browser.relayMessage(hashCode, x, dom);
    }

    @JavascriptInterface
    public void sysOnlongClick(String hashCode, int x, String dom) {
        browser.dispatchMessage(hashCode, x, dom);
    }



    @JavascriptInterface
    public String tabGet(int hashcode) {
        return browser.getTabInfo(hashcode);
    }

    @JavascriptInterface
    public String tabQuery(String json) {
        return browser.queryTabs(json);
    }

    @JavascriptInterface
    public String chargeKey(String code) {
        return browser.sign(code);
    }

    @JavascriptInterface
    public void printpdf() {
        browser.printPage();
    }



    @JavascriptInterface
    public boolean sysinWhiteList(String urls) {
        return browser.canRequestPermission(urls);
    }

    @JavascriptInterface
    public String sysloadFormData(String host) {
        return browser.getSavedAccount(host);
    }

    @JavascriptInterface
    public void sysnotifyHasVideoTag(String tagLength) {
        browser.loadScripts(tagLength);
    }


    @JavascriptInterface
    public void addNotifyHasVideoTag(String videoID, String hadCDN, String title, String selfRequestUrl) {
        browser.onRssFound(videoID, hadCDN, title, selfRequestUrl);
    }

    @JavascriptInterface
    public void addhtml(String url) {
        browser.injectScript(url);
    }

    @JavascriptInterface
    public void getDom(String dom) {
        browser.updateTitle(dom);
    }

    @JavascriptInterface
    public void copytext(String id, String txt) {
        browser.notifyInfo(id, txt);
    }

    @JavascriptInterface
    public void showReadIcon(boolean mhave) {
        browser.switchReadMode(mhave);
    }

    @JavascriptInterface
    public void videoTag(int displayTime) {
        browser.switchTab(displayTime);
    }

    @JavascriptInterface
    public int addname(String name) {

        return browser.addCollectType(name);
    }


    @JavascriptInterface
    public void sysnotifyVideoTimeUpdate(long duration, long position) {
        browser.updateDownloadProgress(duration, position);
    }

    @JavascriptInterface
    public void addPostMap(String title, String postdata) {
        browser.putShared(title, postdata);
    }


    @JavascriptInterface
    public void GoSearch(String searchWord) {
        browser.showSuggestions(searchWord);
    }

    @JavascriptInterface
    public void goHome() {
        browser.refreshUi();
    }

    @JavascriptInterface
    public void searchAdd(String searchWord) {
        browser.searchAdd(searchWord);
    }

    @JavascriptInterface
    public void searchSo(String searchWord) {
        browser.requestSubscribe(searchWord);
    }


    @JavascriptInterface
    public void fullscreen(String action) {
        browser.requestFullScreen(action);
    }

    @JavascriptInterface
    public String getElementRules(String href) {
        return browser.queryInfo(href);
    }

    @JavascriptInterface
    public String getAdblockElement() {
        return browser.getAdblockElement();
    }

    @JavascriptInterface
    public String getAdblockElementJson() {
        return browser.getAdblockElementJson();
    }

    @JavascriptInterface
    public String getStorage(String key, String type) {
        return browser.getStorageList(key, type);
    }

    @JavascriptInterface
    public String getCrxStorage(String key, String type) {
        return browser.getStorageValue(key, type);
    }

    @JavascriptInterface
    public void reportAdblockHitRules(String ruleMap) {
        browser.reportAdblockHitRules(ruleMap);
    }

    @JavascriptInterface
    public void saveGeneratedAdblockRule(String ruleText) {
        browser.saveGeneratedAdblockRule(ruleText);
    }

    @JavascriptInterface
    public void onHideElementRules(String payload) {
        browser.onHideElementRules(payload);
    }

    @JavascriptInterface
    public void alertCopy(boolean keepGo, boolean isurl, String dom) {
        browser.onClipboardRead(keepGo, isurl, dom);
    }

    @JavascriptInterface
    public void onAdblockPickerCancel() {
        browser.onAdblockPickerCancel();
    }

    @JavascriptInterface
    public void onAdblockPickerEnter() {
        browser.onAdblockPickerEnter();
    }

    @JavascriptInterface
    public void onAdblockPickerSubmit(String payload) {
        browser.onAdblockPickerSubmit(payload);
    }


    @JavascriptInterface
    public void xmlhttpRequest(String url, String header, String data, String method, String onload, String onfail) {
        browser.xmlHttpRequest(url, header, data, method, onload, onfail);

    }

    @JavascriptInterface
    public void HttpRequest(String url, String header, String data, String method, String callback) {
        browser.fetchWithLoading(url, header, data, method, callback);
    }

    @JavascriptInterface
    public void HttpUrlRequest(String url, String header, String data, String method, String callback) {
        browser.fetchCrossOrigin(url, header, data, method, callback);
    }

    @JavascriptInterface
    public void saveStorage(String keyPrefix, String key, String val) {
        browser.addStorageItem(keyPrefix, key, val);
    }

    @JavascriptInterface
    public void saveCrxStorage(String key, String type, String val) {
        browser.setStorageValue(key, type, val);
    }

    @JavascriptInterface
    public void addBookMark(String url) {
        browser.addBookmark(url);
    }


    @JavascriptInterface
    public void addAdCount(String host) {
        browser.searchPlugin(host);
    }


    @JavascriptInterface
    public void QQLogin() {
        browser.qqLogin();
    }

    @JavascriptInterface
    public void doLoginKey() {
        browser.doLoginKey();
    }

    @JavascriptInterface
    public String getLoginKey() {
        return browser.getLoginKey();
    }

    @JavascriptInterface
    public int nightMode() {
        return browser.getNightModeFlag();
    }

    @JavascriptInterface
    public void readPic() {
        browser.readPic();
    }


    @JavascriptInterface
    public void gettxTvTitle(String img, String txt) {
        browser.saveData(img, txt);
    }

    @JavascriptInterface
    public String addon(String url) {
        return browser.openAddon(url);
    }

    @JavascriptInterface
    public void setUa(String ua) {
        browser.applySetting(ua);
    }

    @JavascriptInterface
    public int getVerCode() {
        return browser.getVersionCode();
    }

    @JavascriptInterface
    public void yuyin(String text) {
        browser.executeCommand(text);
    }


    @JavascriptInterface
    public boolean checkVip() {

        return SettingsCache.getInstance().getPadPointModeValue() >= System.currentTimeMillis() / 1000 || SettingsCache.getInstance().getPadPointModeValue() == 8023;
    }


    @JavascriptInterface
    public String insertJs(int tabHashCode, String from, String js) {
        return browser.executeInCurrentTab(tabHashCode, from, js);
    }

    @JavascriptInterface
    public String insertCSS(int tabHashCode, String css) {
        return browser.executeInTab(tabHashCode, css);
    }


    @JavascriptInterface
    public String getSomeThing(String key, String type) {
        return browser.queryPageData(key, type);

    }


    @JavascriptInterface
    public int canCopy(String equal) {
        return browser.checkPermission(equal);
    }

    @JavascriptInterface
    public void tabSendMsg(int tabHashCode, String requestEvent, int responseHash, String msg) {
        browser.sendTabMessage(tabHashCode, requestEvent, responseHash, msg);
    }

    @JavascriptInterface
    public void postMessage(String requestEvent, String from, String to, int responseHash, String msg) {
        browser.postMessage(requestEvent, from, to, responseHash, msg);
    }

    @JavascriptInterface
    public void postNativeMsg(String requestEvent, String msg) {
        browser.postNativeMessage(requestEvent, msg);
    }

    @JavascriptInterface
    public void checkHaveInput() {
        browser.checkInputOk();
    }

    @JavascriptInterface
    public String contextMenu(String action, String items) {
        return browser.createContextMenu(action, items);
    }

    @JavascriptInterface
    public void portConnect(String name, String from, int hashcode, String msg) {
        browser.connectPort(name, from, hashcode, msg);
    }

    @JavascriptInterface
    public void viewPhoto(String json) {
        browser.previewItems(json);
    }

    @JavascriptInterface
    public void addTab(String json) {
        browser.openInNewTab(json);
    }

    @JavascriptInterface
    public boolean scriptInstalled(String userOrPublishID) {
        return browser.isScriptInstalled(userOrPublishID);
    }

    @JavascriptInterface
    public void base64DownBack(String base64, String map, String dispositions) {
        browser.runUiAction(base64, map, dispositions);
    }

    @JavascriptInterface
    public boolean inNightMode() {
        return browser.isNightMode();
    }

    @JavascriptInterface
    public boolean sysadBlockActived() {
        return browser.isBackEnabled();
    }


    @JavascriptInterface
    public void touedDom(String jsonStr) {
        browser.openSettings(jsonStr);
    }

    @JavascriptInterface
    public void readyState(String jsonStr) {
    }

    @JavascriptInterface
    public void saveLogin(String map) {
        browser.applyConfig(map);
    }

    @JavascriptInterface
    public void rememberAll(String key, String value) {
        browser.saveInputs(key, value);
    }

    @JavascriptInterface
    public void setClipboard(String icon, String url, String title) {
        browser.requestCopy(icon, url, title);
    }

    @JavascriptInterface
    public void sysonSelectTextChange(String displayTime, String selectText) {
        browser.sendData(displayTime, selectText);
    }

    @JavascriptInterface
    public void sysonSubmitData(String host, String data) {
        browser.search(host, data);
    }


    @JavascriptInterface
    public void logBlockOneAd(String ad, String real, String url, int isOk) {
        browser.executeScript(ad, real, url, isOk);

    }

    @JavascriptInterface
    public String getInstalledAddonID() {
        return browser.getInstalledScriptIds();
    }

    @JavascriptInterface
    public void syslog(String realname) {
        browser.showToast(realname);
    }


    @JavascriptInterface
    public void keepGo(String operate, int callback, String userId) {
        browser.notifyTab(operate, callback, userId);
    }


    @JavascriptInterface
    public void setVideoParm(int pid, float brightness, float volumn, float speed, float curulong2s) {
        browser.updateVideoLayout(pid, brightness, volumn, speed, curulong2s);
    }

    @JavascriptInterface
    public void setSingleUa(String single, String page_url) {
        browser.saveUserAgent(single, page_url);

    }


    @JavascriptInterface
    public void download(String url, String script) {
        browser.download(url, script);

    }

    @JavascriptInterface
    public void sendImgLists(String msgs) {
        browser.notifyDownload(msgs);
    }


    @JavascriptInterface
    public void openWebTranslate() {
        browser.openWebTranslate();
    }

    @JavascriptInterface
    public void onKeyValueMsg(String key, String value) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (TextUtils.equals(key, "pushToCache") || TextUtils.equals(key, "notifyParseContentFailed")
                    || TextUtils.equals(key, "pageThirdPartyScriptState")) {
                        browser.putSetting(key, value);
                        return;
                    }
                    Gson gson = BrowserConfig.getInstance().getGson();
                    AutoFillBean autoFillBean = gson.fromJson(value, AutoFillBean.class);
                    if (TextUtils.isEmpty(autoFillBean.getUsername()) || TextUtils.isEmpty(autoFillBean.getPassword()))
                        return;
                    if (TextUtils.equals(key, "onSubmitForm")) {
                        if (BookmarkPrefs.getBoolean("UPLOADPW", true)) {
                            PasswordUploader.uploadPasswords(BaseApplication.getAppContext());
                        }
                        AutoFillDao.save(autoFillBean, key);
                    } else if (TextUtils.equals(key, "updateAutoFill")) {
                        AutoFillDao.save(autoFillBean, key);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
