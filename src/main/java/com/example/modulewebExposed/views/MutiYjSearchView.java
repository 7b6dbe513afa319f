package com.example.modulewebExposed.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulewebbase.WebSettingsBridge;
import com.norvanex.modulewebbase.utils.BrowserCallback;
import com.norvanex.moduletheme.HomeThemeManager;

import org.greenrobot.eventbus.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import app.browser.ShortcutHelper;
import app.core.CoreType;
import app.util.BitmapUtils;
import browser.api.BrowserActivity;
import browser.api.BrowserView;
import browser.api.FindListener;
import browser.api.HitTestResult;
import browser.api.VideoViewWrapper;
import browser.api.WebTab;

/**
 * The browser's own search page ("yjsearch://go?q=..."): a page of a tab, reporting the
 * YJSEARCHVIEW core, that shows the in-app results of a query (YjSearchView, which merges the own
 * API's results with those of the engine it picks). A result opens in the tab as a new page, so
 * going back returns to the results; loading is shown as the shell's progress.
 */
public class MutiYjSearchView extends FrameLayout implements BrowserView, YjSearchAdapter.SearchCallback {

    private final WebTab tab;
    private final String query;
    final YjSearchBaseView page;

    public MutiYjSearchView(WebTab tab, Context context, String query) {
        super(context);
        this.tab = tab;
        this.query = query;
        LayoutInflater.from(context).inflate(HomeThemeManager.getInstance().getSearchLayout(), this);
        page = new YjSearchView(context, this);
        ((ViewGroup) getChildAt(0)).addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        page.setQuery(query);
        page.search();
    }

    /**
     * Runs the script a long press on the results page needs (free text selection), in the web
     * page the results show, if any.
     */
    public void loadOnLongJs(String js) {
        if (page.mX5SysWebView != null) {
            page.mX5SysWebView.loadJs(js);
        }
    }

    /**
     * The url of the web page the results show, or null when they are a list.
     */
    public String getNewsPageUrl() {
        return page.mX5SysWebView != null ? page.mX5SysWebView.getUrl() : null;
    }

    private void showProgress(int progress) {
        if (getContext() instanceof BrowserActivity) {
            ((BrowserActivity) getContext()).updateProgress(progress);
        }
    }

    // YjSearchAdapter.SearchCallback

    @Override
    public void onStart() {
        showProgress(10);
    }

    @Override
    public void onProgress(int progress) {
        showProgress(progress);
    }

    @Override
    public void onFinish() {
        showProgress(100);
    }

    /**
     * The results page reports its loading through this (10, 50, then 100 when a source is in).
     */
    @Override
    public void onItemRemoved(int index) {
        showProgress(index);
    }

    @Override
    public void onItemOpen(String url) {
        tab.addWeb(url);
    }

    @Override
    public void onOpenInNewTab(String url) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
    }

    @Override
    public void onCreateShortcut(String uri) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            Bitmap logo = BitmapUtils.drawableToBitmap(activity.getApplicationInfo().loadIcon(activity.getPackageManager()));
            ShortcutHelper.createShortcut(activity, uri, logo, uri, "cn.vellanex.MainActivity");
        }
    }

    @Override
    public void onMoreClicked() {
    }

    @Override
    public void onClearAll() {
    }

    @Override
    public void onRefreshList() {
        page.reload();
    }

    // BrowserView

    @Override
    public String getUrl() {
        try {
            return "yjsearch://go?q=" + URLEncoder.encode(query, "utf-8");
        } catch (Exception e) {
            return "yjsearch://go?q=" + query;
        }
    }

    @Override
    public String getRealUrl() {
        return getUrl();
    }

    @Override
    public String getOutUrl(String urlStr) {
        return getUrl();
    }

    @Override
    public String getLastUrl() {
        return null;
    }

    @Override
    public String getOriginalUrl() {
        return getUrl();
    }

    @Override
    public String getTitle() {
        return query;
    }

    @Override
    public void setTitle(String url) {
    }

    @Override
    public int getCore() {
        return CoreType.YJSEARCHVIEW.getState();
    }

    @Override
    public int getProgress() {
        return 100;
    }

    @Override
    public boolean canGoBack() {
        return page.canGoBack();
    }

    @Override
    public boolean canGoForward(ArrayList<Object> legalUrl) {
        return legalUrl.size() > 0;
    }

    @Override
    public boolean canWebGoForward() {
        return false;
    }

    @Override
    public void goForward() {
    }

    @Override
    public void reload() {
        page.reload();
    }

    @Override
    public void pause() {
        page.pause();
    }

    @Override
    public void onResume() {
        page.resume();
    }

    @Override
    public void destory() {
        page.destory();
    }

    @Override
    public void loadJs(String js) {
        loadOnLongJs(js);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        loadOnLongJs(script);
    }

    @Override
    public void setDayOrNight(boolean dayOrNight) {
        if (page instanceof YjSearchView) {
            ((YjSearchView) page).setBg(0);
        }
    }

    @Override
    public void resumeCurrent(AlphaAnimation animation, BrowserCallback callback) {
        callback.onTitleChanged(query);
        callback.onUrlChanged(getUrl());
    }

    @Override
    public void setFindListener(FindListener findListener) {
    }

    @Override
    public float getScale() {
        return 1;
    }

    @Override
    public boolean getIsTop() {
        return getScrollY() == 0;
    }

    @Override
    public String getStarthost() {
        return null;
    }

    @Override
    public float getMyScrollX() {
        return getScrollX();
    }

    @Override
    public int getContentHeight() {
        return getHeight();
    }

    @Override
    public HitTestResult getMyHitTestResult() {
        return null;
    }

    @Override
    public WebSettingsBridge getMySetting() {
        return null;
    }

    @Override
    public boolean isStatus_indongjie() {
        return false;
    }

    @Override
    public void setStatus_indongjiewithmusic(boolean isStatus_indongjiewithmusic) {
    }

    @Override
    public void setStatus_indongjie(boolean b) {
    }

    @Override
    public void onPauseJustVideo(boolean createInnerWebView) {
    }

    @Override
    public void clearHistory() {
    }

    @Override
    public void restoreMyState(Bundle bundle) {
    }

    @Override
    public void saveMyState(Bundle bundle) {
    }

    @Override
    public Bitmap getBitMapByCache(String url) {
        return null;
    }

    @Override
    public void captureBitmapAsync(WebTab.BitmapCallback callback) {
        callback.onBitmapCaptured(null);
    }

    @Override
    public void captureLongBitmapAsync(WebTab.BitmapCallback callback) {
        callback.onBitmapCaptured(null);
    }

    @Override
    public void captureBitmap(WebTab.IndexedBitmapCallback callback, int index) {
        callback.onBitmapCaptured(null, index);
    }

    @Override
    public void loadUrl(String url) {
        tab.addWeb(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> headers) {
        tab.addWeb(url);
    }

    @Override
    public Bitmap getFavicon() {
        return null;
    }

    @Override
    public void cleatAdNum() {
    }

    @Override
    public void addAdNum() {
    }

    @Override
    public int getAdNum() {
        return 0;
    }

    @Override
    public String getWebkey() {
        return null;
    }

    @Override
    public void saveWebArchive(String name) {
    }

    @Override
    public String getUserAgentString() {
        return null;
    }

    @Override
    public void setWebViewTransport(WebTab webTab, Object transport) {
    }

    @Override
    public void postUrl(String url, byte[] bytes) {
    }

    @Override
    public void freeMemory() {
    }

    @Override
    public void createPrintDocumentAdapter(String id, PrintAdapterListener printAdapterListener) {
    }

    @Override
    public void findAllAsync(String input) {
    }

    @Override
    public void findNext(boolean forward) {
    }

    @Override
    public void clearMatches() {
    }

    @Override
    public VideoViewWrapper getVideoview() {
        return null;
    }

    @Override
    public void setTextZoom(int textzoom) {
    }

    @Override
    public void setLoadsImagesAutomatically(boolean savePicture) {
    }

    @Override
    public void addJavascriptInterface(Object addBrowserInterface, String xiuxian) {
    }

    @Override
    public void loadDataWithBaseURL(String null1, String outStr, String s, String s1, String realUrl) {
    }

    @Override
    public void clearCache(boolean b) {
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void setInitialScale(int i) {
    }

    @Override
    public void setScale(float v) {
    }

    @Override
    public void setTrueouchByUser(boolean b) {
    }
}
