package custom;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import browser.api.BrowserCallbacks;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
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
        browser.sysDownCallback();
    }

    @JavascriptInterface
    public void sysupcallback() {
        browser.sysUpCallback();
    }

    @JavascriptInterface
    public void downcallback() {
        browser.downCallback();
    }

    @JavascriptInterface
    public void upcallback() {
        browser.upCallback();
    }


    @JavascriptInterface
    public void x5downcallback() {
        browser.x5DownCallback();
    }

    @JavascriptInterface
    public void x5upcallback() {
        browser.x5UpCallback();
    }

    @JavascriptInterface
    public void sysaddTagToResource(String key, String value) {
        browser.sysAddTagToResource(key, value);
    }

    @JavascriptInterface
    public void syssendLongPress(int x, int y) {
        browser.sysSendLongPress(x, y);
    }

    @JavascriptInterface
    public void copycallback(String txt) {
        browser.copyCallback(txt);
    }

    @JavascriptInterface
    public void requestCopy() {
        browser.requestCopy();
    }


    @JavascriptInterface
    public void addMusic(String title, String urll, String coverUrl) {

        browser.addMusic(title, urll, coverUrl);
    }

    @JavascriptInterface
    public void callback(String src) {
        browser.callback(src);
    }


    @JavascriptInterface
    public void sysaddMenu(String dom, String idHost) {
        browser.sysAddMenu(dom, idHost);
    }

    @JavascriptInterface
    public void sendResponse(String responseId, int hashcode, String msg) {
        browser.sendResponse(responseId, hashcode, msg);
    }

    @JavascriptInterface
    public void x5OnlongClick(String hashCode, int x, String dom) {
        browser.x5OnLongClick(hashCode, x, dom);
    }

    @JavascriptInterface
    public void csOnlongClick(String hashCode, int x, String dom) {
        browser.csOnLongClick(hashCode, x, dom);
    }

    @JavascriptInterface
    public void sysOnlongClick(String hashCode, int x, String dom) {
        browser.sysOnLongClick(hashCode, x, dom);
    }



    @JavascriptInterface
    public String tabGet(int hashcode) {
        return browser.tabGet(hashcode);
    }

    @JavascriptInterface
    public String tabQuery(String json) {
        return browser.tabQuery(json);
    }

    @JavascriptInterface
    public String chargeKey(String code) {
        return browser.chargeKey(code);
    }

    @JavascriptInterface
    public void printpdf() {
        browser.printPdf();
    }



    @JavascriptInterface
    public boolean sysinWhiteList(String urls) {
        return browser.sysInWhiteList(urls);
    }

    @JavascriptInterface
    public String sysloadFormData(String host) {
        return browser.sysLoadFormData(host);
    }

    @JavascriptInterface
    public void sysnotifyHasVideoTag(String tagLength) {
        browser.sysNotifyHasVideoTag(tagLength);
    }


    @JavascriptInterface
    public void addNotifyHasVideoTag(String videoID, String hadCDN, String title, String selfRequestUrl) {
        browser.addNotifyHasVideoTag(videoID, hadCDN, title, selfRequestUrl);
    }

    @JavascriptInterface
    public void addhtml(String url) {
        browser.addHtml(url);
    }

    @JavascriptInterface
    public void getDom(String dom) {
        browser.getDom(dom);
    }

    @JavascriptInterface
    public void copytext(String id, String txt) {
        browser.copyText(id, txt);
    }

    @JavascriptInterface
    public void showReadIcon(boolean mhave) {
        browser.showReadIcon(mhave);
    }

    @JavascriptInterface
    public void videoTag(int displayTime) {
        browser.videoTag(displayTime);
    }

    @JavascriptInterface
    public int addname(String name) {

        return browser.addName(name);
    }


    @JavascriptInterface
    public void sysnotifyVideoTimeUpdate(long duration, long position) {
        browser.sysNotifyVideoTimeUpdate(duration, position);
    }

    @JavascriptInterface
    public void addPostMap(String title, String postdata) {
        browser.addPostMap(title, postdata);
    }


    @JavascriptInterface
    public void GoSearch(String searchWord) {
        browser.goSearch(searchWord);
    }

    @JavascriptInterface
    public void goHome() {
        browser.goHome();
    }

    @JavascriptInterface
    public void searchAdd(String searchWord) {
        browser.searchAdd(searchWord);
    }

    @JavascriptInterface
    public void searchSo(String searchWord) {
        browser.searchSo(searchWord);
    }


    @JavascriptInterface
    public void fullscreen(String action) {
        browser.fullscreen(action);
    }

    @JavascriptInterface
    public String getElementRules(String href) {
        String result= browser.getElementRules(href);
        return result;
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
        return browser.getStorage(key, type);
    }

    @JavascriptInterface
    public String getCrxStorage(String key, String type) {
        return browser.getCrxStorage(key, type);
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
        browser.alertCopy(keepGo, isurl, dom);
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
        browser.xmlhttpRequest(url, header, data, method, onload, onfail);

    }

    @JavascriptInterface
    public void HttpRequest(String url, String header, String data, String method, String callback) {
        browser.httpRequest(url, header, data, method, callback);
    }

    @JavascriptInterface
    public void HttpUrlRequest(String url, String header, String data, String method, String callback) {
        browser.httpUrlRequest(url, header, data, method, callback);
    }

    @JavascriptInterface
    public void saveStorage(String keyPrefix, String key, String val) {
        browser.saveStorage(keyPrefix, key, val);
    }

    @JavascriptInterface
    public void saveCrxStorage(String key, String type, String val) {
        browser.saveCrxStorage(key, type, val);
    }

    @JavascriptInterface
    public void addBookMark(String url) {
        browser.addBookMark(url);
    }


    @JavascriptInterface
    public void addAdCount(String host) {
        browser.addAdCount(host);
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
        return browser.nightMode();
    }

    @JavascriptInterface
    public void readPic() {
        browser.readPic();
    }


    @JavascriptInterface
    public void gettxTvTitle(String img, String txt) {
        browser.getTxTvTitle(img, txt);
    }

    @JavascriptInterface
    public String addon(String url) {
        return browser.addon(url);
    }

    @JavascriptInterface
    public void setUa(String ua) {
        browser.setUa(ua);
    }

    @JavascriptInterface
    public int getVerCode() {
        return browser.getVerCode();
    }

    @JavascriptInterface
    public void yuyin(String text) {
        browser.yuyin(text);
    }


    @JavascriptInterface
    public boolean checkVip() {

        return SettingsCache.getInstance().getVipExpireTime() >= System.currentTimeMillis() / 1000 || SettingsCache.getInstance().getVipExpireTime() == 8023;
    }


    @JavascriptInterface
    public String insertJs(int tabHashCode, String from, String js) {
        return browser.insertJs(tabHashCode, from, js);
    }

    @JavascriptInterface
    public String insertCSS(int tabHashCode, String css) {
        return browser.insertCSS(tabHashCode, css);
    }


    @JavascriptInterface
    public String getSomeThing(String key, String type) {
        return browser.getSomeThing(key, type);

    }


    @JavascriptInterface
    public int canCopy(String equal) {
        return browser.canCopy(equal);
    }

    @JavascriptInterface
    public void tabSendMsg(int tabHashCode, String requestEvent, int responseHash, String msg) {
        browser.tabSendMsg(tabHashCode, requestEvent, responseHash, msg);
    }

    @JavascriptInterface
    public void postMessage(String requestEvent, String from, String to, int responseHash, String msg) {
        browser.postMessage(requestEvent, from, to, responseHash, msg);
    }

    @JavascriptInterface
    public void postNativeMsg(String requestEvent, String msg) {
        browser.postNativeMsg(requestEvent, msg);
    }

    @JavascriptInterface
    public void checkHaveInput() {
        browser.checkHaveInput();
    }

    @JavascriptInterface
    public String contextMenu(String action, String items) {
        return browser.contextMenu(action, items);
    }

    @JavascriptInterface
    public void portConnect(String name, String from, int hashcode, String msg) {
        browser.portConnect(name, from, hashcode, msg);
    }

    @JavascriptInterface
    public void viewPhoto(String json) {
        browser.viewPhoto(json);
    }

    @JavascriptInterface
    public void addTab(String json) {
        browser.addTab(json);
    }

    @JavascriptInterface
    public boolean scriptInstalled(String userOrPublishID) {
        return browser.scriptInstalled(userOrPublishID);
    }

    @JavascriptInterface
    public void base64DownBack(String base64, String map, String dispositions) {
        browser.base64DownBack(base64, map, dispositions);
    }

    @JavascriptInterface
    public boolean inNightMode() {
        return browser.inNightMode();
    }

    @JavascriptInterface
    public boolean sysadBlockActived() {
        return browser.sysAdBlockActived();
    }


    @JavascriptInterface
    public void touedDom(String jsonStr) {
        browser.touedDom(jsonStr);
    }

    @JavascriptInterface
    public void readyState(String jsonStr) {
    }

    @JavascriptInterface
    public void saveLogin(String map) {
        browser.saveLogin(map);
    }

    @JavascriptInterface
    public void rememberAll(String key, String value) {
        browser.rememberAll(key, value);
    }

    @JavascriptInterface
    public void setClipboard(String icon, String url, String title) {
        browser.setClipboard(icon, url, title);
    }

    @JavascriptInterface
    public void sysonSelectTextChange(String displayTime, String selectText) {
        browser.sysOnSelectTextChange(displayTime, selectText);
    }

    @JavascriptInterface
    public void sysonSubmitData(String host, String data) {
        browser.sysOnSubmitData(host, data);
    }


    @JavascriptInterface
    public void logBlockOneAd(String ad, String real, String url, int isOk) {
        browser.logBlockOneAd(ad, real, url, isOk);

    }

    @JavascriptInterface
    public String getInstalledAddonID() {
        return browser.getInstalledAddonID();
    }

    @JavascriptInterface
    public void syslog(String realname) {
        browser.sysLog(realname);
    }


    @JavascriptInterface
    public void keepGo(String operate, int callback, String userId) {
        browser.keepGo(operate, callback, userId);
    }


    @JavascriptInterface
    public void setVideoParm(int pid, float brightness, float volumn, float speed, float curulong2s) {
        browser.setVideoParm(pid, brightness, volumn, speed, curulong2s);
    }

    @JavascriptInterface
    public void setSingleUa(String single, String page_url) {
        browser.setSingleUa(single, page_url);

    }


    @JavascriptInterface
    public void download(String url, String script) {
        browser.download(url, script);

    }

    @JavascriptInterface
    public void sendImgLists(String msgs) {
        browser.sendImgLists(msgs);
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
                        browser.onKeyValueMsg(key, value);
                        return;
                    }
                    Gson gson = BrowserConfig.getInstance().getGson();
                    AutoFillBean autoFillBean = gson.fromJson(value, AutoFillBean.class);
                    if (TextUtils.isEmpty(autoFillBean.getUsername()) || TextUtils.isEmpty(autoFillBean.getPassword()))
                        return;
                    if (TextUtils.equals(key, "onSubmitForm")) {
                        if (BookmarkPrefs.getBoolean("UPLOADPW", true)) {
                            PasswordUploader.uploadPasswords((Context) browser);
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
