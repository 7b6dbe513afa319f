/*
 * Stands in for a browser page with a plain View that shows no web content but answers the
 * BrowserView calls a tab makes. Its one-argument constructor keeps the Context both for resources
 * and, cast, as the BrowserCallback host; getTitle and resumeCurrent depend on that stored state.
 * The URL getters report the bundled homepage asset, getCore reports the HOMEVIEW core type, and
 * most other calls do nothing or return null, zero or false. Its background changes only through
 * the constructor and setDayOrNight.
 */
package com.norvanex.modulewebbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;

import app.util.BrowserConfig;

import com.norvanex.modulewebbase.utils.BrowserCallback;

import browser.api.BrowserView;
import browser.api.FindListener;
import browser.api.HitTestResult;
import browser.api.VideoViewWrapper;
import browser.api.WebTab;

import app.core.CoreType;

import java.util.ArrayList;
import java.util.Map;

public class ChromeBlankView extends View implements BrowserView {
    /**
     * Set only by the one-argument constructor. The two- and three-argument constructors leave
     * both this and context null, so resumeCurrent and getTitle need a view built with the
     * one-argument form.
     */
    private BrowserCallback host;
    Context context;

    public ChromeBlankView(Context context) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException unless the Context passed in also implements
        // BrowserCallback.
        host = ((BrowserCallback) context);
        // Starts with the transparent color resource; setDayOrNight later replaces it with a day
        // or night color.
        setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    public ChromeBlankView(Context context, AttributeSet set) {
        super(context, set);
    }

    public ChromeBlankView(Context context, AttributeSet set, int i) {
        super(context, set, i);
    }

    @Override
    public void setTrueouchByUser(boolean trueouchByUser) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public String getOriginalUrl() {
        return null;
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public float getScale() {
        return 0;
    }

    @Override
    public String getUserAgentString() {
        return null;
    }

    @Override
    public void setWebViewTransport(WebTab webTab, Object o) {

    }

    @Override
    public void loadUrl(String s) {
    }

    @Override
    public void loadUrl(String s, Map<String, String> map) {
    }

    @Override
    public void evaluateJavascript(String urllowCase, ValueCallback<String> callback) {

    }

    @Override
    public void loadJs(String s) {

    }

    @Override
    public int getContentHeight() {
        return 0;
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {

    }

    @Override
    public void postUrl(String url, byte[] postData) {
    }

    @Override
    public boolean canWebGoForward() {
        return false;
    }

    @Override
    public void goForward() {

    }

    @Override
    public void setScale(float scale) {

    }

    @Override
    public boolean getIsTop() {
        return false;
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void reload() {
    }

    public void onPauseJustVideo(boolean isNowView) {

    }

    @Override
    public void clearHistory() {
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void freeMemory() {
    }

    @Override
    public void destory() {
    }

    @Override
    public WebSettingsBridge getMySetting() {
        return null;
    }

    public VideoViewWrapper getVideoview() {
        return null;
    }

    @Override
    public void setLoadsImagesAutomatically(boolean f) {

    }

    @Override
    public void setTextZoom(int textsize) {
    }

    @Override
    public int getCore() {
        // Returns the same HOMEVIEW state as HomeView.getCore, so the core value alone does not
        // tell the two classes apart.
        return CoreType.HOMEVIEW.getState();
    }

    @Override
    public String getLastUrl() {
        return null;
    }

    @Override
    public String getStarthost() {
        return null;
    }

    @Override
    public float getMyScrollX() {
        // Exposes View.getScrollX as a float. It stays 0 unless scrollTo or scrollBy is called on
        // this view.
        return getScrollX();
    }

    @Override
    public String getWebkey() {
        return null;
    }

    /**
     * Pushes two updates to host in this order: first the homepage title, read from the passed
     * view's resources, then the homepage asset URL. The view argument must also be a Context or
     * the cast throws. The URL matches what getUrl returns.
     */
    public void resumeCurrent(AlphaAnimation alphaAnimation, BrowserCallback view) {
        host.onTitleChanged(((Context) view).getString(R.string.homepage));
        host.onUrlChanged("file:///android_asset/pages/homepage.html");
    }

    @Override
    public boolean canGoForward(ArrayList<Object> list) {
        // True when the list has any entry. One item gives 1 > 0, which is true; an empty list
        // gives false. A null list throws NullPointerException.
        return list.size() > 0;
    }

    @Override
    public boolean canGoBack() {
        return false;
    }


    @Override
    public void saveWebArchive(String filename) {
    }

    public Bitmap getFavicon() {
        return null;
    }

    @Override
    public void findNext(boolean forward) {
    }

    @Override
    public void createPrintDocumentAdapter(String documentName, BrowserView.PrintAdapterListener listener) {
    }

    @Override
    public String getTitle() {
        // Reads the string through the stored context, which is null when one of the other
        // constructors was used.
        return context.getString(R.string.homepage);
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void saveMyState(final Bundle outState) {

    }

    @Override
    public void setDayOrNight(boolean isDayMode) {
        // Night mode uses BrowserConfig's configured color and day mode uses the white resource.
        // Either way, the transparent color set by the constructor is replaced.
        if (!isDayMode)
            setBackgroundColor(BrowserConfig.getInstance().getColor());
        else
            setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void restoreMyState(Bundle savedInstanceState) {

    }

    public void setViewportMode(boolean isPCmode) {

    }

    @Override
    public boolean isStatus_indongjie() {
        return false;
    }

    @Override
    public void setStatus_indongjie(boolean status_indongjie) {

    }

    public boolean getIsPcViewPort() {
        return false;
    }


    @Override
    public void setStatus_indongjiewithmusic(boolean status_indongjiewithmusic) {
    }

    @Override
    public void setInitialScale(int pix) {
    }

    @Override
    public Bitmap getBitMapByCache(String url) {
        return null;
    }

    public void captureBitmap(WebTab.IndexedBitmapCallback callback, int ti) {
        // Replies at once on the caller's thread with a null bitmap. The index is passed back
        // unchanged so the caller can match the reply to its request.
        callback.onBitmapCaptured(null, ti);
    }

    public void captureBitmapAsync(WebTab.BitmapCallback callback) {

    }

    public void captureLongBitmapAsync(WebTab.BitmapCallback callback) {

    }

    public void addJavascriptInterface(Object obj, String interfaceName) {

    }

    @Override
    public void setFindListener(FindListener mFindDialog) {
    }

    @Override
    public void findAllAsync(String searchboxStr) {
    }

    @Override
    public void clearMatches() {
    }

    @Override
    public String getUrl() {
        // Same asset address as getOutUrl and the URL sent in resumeCurrent; these have to be
        // changed together.
        return "file:///android_asset/pages/homepage.html";
    }

    @Override
    public String getOutUrl(String urlLowCase) {
        // Returns the homepage asset for any argument, including null.
        return "file:///android_asset/pages/homepage.html";
    }

    @Override
    public String getRealUrl() {
        // Delegates to getUrl, so a subclass that overrides getUrl changes this result too.
        return getUrl();
    }

    @Override
    public void addAdNum() {

    }

    @Override
    public void cleatAdNum() {

    }

    @Override
    public int getAdNum() {
        return 0;
    }

    @Override
    public HitTestResult getMyHitTestResult() {
        // No hit-test data is available here; callers get null and have to handle it.
        return null;
    }

}
