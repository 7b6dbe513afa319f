/*
 * Acts as the homepage placeholder among browser views: a plain View that implements BrowserView
 * without rendering any web content. The one-argument constructor stores the Context, casts it to
 * the BrowserCallback host, and then picks a background from device and theme state. getTitle and
 * resumeCurrent rely on those stored fields. The URL getters report the bundled homepage asset and
 * getCore reports the HOMEVIEW type; most other calls do nothing or return null, zero or false.
 * Bitmap capture answers at once with a null bitmap, except captureLongBitmapAsync, which returns
 * without a callback.
 */
package com.norvanex.modulewebbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulewebbase.utils.BrowserCallback;

import browser.api.BrowserView;
import browser.api.FindListener;
import browser.api.HitTestResult;
import browser.api.VideoViewWrapper;
import browser.api.WebTab;

import app.core.CoreType;

import java.util.ArrayList;
import java.util.Map;

import app.util.BrowserConfig;
import app.util.DeviceUtils;

public class HomeView extends View implements BrowserView {
    /**
     * Assigned only in the one-argument constructor, together with context; resumeCurrent sends
     * its title and URL updates here.
     */
    private BrowserCallback host;
    Context context;

    public HomeView(Context context) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException unless the Context passed in also implements
        // BrowserCallback.
        host = ((BrowserCallback) context);
        // Checked in order. When DeviceUtils.isEnabled() is true the background is fully
        // transparent, even in night mode. Otherwise night mode uses the configured
        // browser color and day mode uses daygray.
        if (DeviceUtils.isEnabled()) {
            setBackgroundColor(Color.TRANSPARENT);
        } else if (BaseApplication.getAppContext().isNightMode()) {
            setBackgroundColor(BrowserConfig.getInstance().getColor());
        } else {
            // setDayOrNight later switches day mode to the white resource rather than daygray. So
            // the day background depends on whether that call has run.
            setBackgroundColor(getResources().getColor(R.color.daygray));
        }
    }

    /**
     * Leaves host and context null. A HomeView built this way, as Android does when inflating from
     * layout XML, throws NullPointerException from getTitle or resumeCurrent.
     */
    public HomeView(Context context, AttributeSet set) {
        super(context, set);
    }

    public HomeView(Context context, AttributeSet set, int i) {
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
        // Returns the same HOMEVIEW state as ChromeBlankView.getCore, so the core value alone does
        // not tell the two classes apart.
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
     * Sends host the homepage title, read from the passed view's resources, and then the homepage
     * asset URL. The view argument must also be a Context or the cast throws. The URL is the same
     * one getUrl returns.
     */
    public void resumeCurrent(AlphaAnimation alphaAnimation, BrowserCallback view) {
        host.onTitleChanged(((Context) view).getString(R.string.homepage));
        host.onUrlChanged("file:///android_asset/pages/homepage.html");
    }

    @Override
    public boolean canGoForward(ArrayList<Object> list) {
        // True when the list has any entry. Three items give 3 > 0, which is true; an empty list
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
        // Reads the string through the stored context, which is null if one of the other
        // constructors built this view.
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
        // Unlike the constructor, this ignores DeviceUtils.isEnabled(). Night mode applies the
        // configured color even where the constructor chose transparent, and day mode uses white
        // instead of daygray.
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
        // unchanged so the caller can tie the reply to its request.
        callback.onBitmapCaptured(null, ti);
    }

    @Override
    public void captureBitmapAsync(WebTab.BitmapCallback callback) {
        // Completes immediately with a null bitmap, so a caller waiting on this callback gets an
        // answer without any drawing taking place.
        callback.onBitmapCaptured(null);
    }

    /**
     * Returns without invoking callback, so unlike captureBitmapAsync it reports nothing back to
     * the caller.
     */
    @Override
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
