/*
 * Extends the HomeActivityImpl contract from the modulefunc package with what the web layer needs
 * from the hosting activity. This includes access to the root view, handler, browser frame and tab
 * manager, and page notifications such as onPageStarted, updateProgress and onPageFinished. It
 * also covers several download entry points, fullscreen custom views, video playback and the file
 * upload callback. Web view code can depend on this interface instead of a concrete activity
 * class.
 */
package com.norvanex.modulewebbase.impls;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import androidx.viewpager.widget.ViewPager;

import com.norvanex.modulebase.views.GestureLayout;
import app.webview.api.WebChromeClient2;

import java.util.Map;

import org.json.JSONObject;

public interface HomeActivityImpl extends com.norvanex.modulefunc.impls.HomeActivityImpl {

    ViewGroup getActivityRootView();

    Handler getHpHandler();

    Activity getActionMode();

    void updateUI(String title, String url);

    GestureLayout getBrowserFrame();

    void yuyin(String content);

    YjWebViewImpls getCurrentWebView();

    void initSingleWeb(String url);

    void startHistoryUpdaterRunnable(String title, String url, String img);

    String getCurrenthost();

    ViewPager getFrameLayout();

    void DomByCurrentwebview(String type);

    void collectClick();

    void setInselectText(String text);

    void setHLActive(boolean hl);

    void mayBeCanDownload(String url, String contentDisposition);

    /**
     * Redeclares the parent's eight-argument form with the same signature; the last three
     * arguments carry a file name, a folder name and an overwrite flag.
     */
    @Override
    void startDownload(String url, String useragent, String contentDisposition, String mimeType, long contentLength, String filename, String foldername, boolean overwrite);

    /**
     * Unlike startDownload, this one also takes cookies and has no folder or overwrite arguments.
     */
    void startDownloadAll(String url, String useragent, String contentDisposition, String mimeType, String cookies, long contentLength, String filename);

    void setNotLoginLuyou(boolean luyou);

    @Override
    void goPlayer(String openUrl, int pos);

    @Override
    void SniffVideoView(boolean show, boolean notify);

    void goToVideo(Activity activity, String url, String title);


    void setAdCount(String adCount);

    void goPoster(Context context, String url, String title, String content);

    void loadGeckoJS(String url);

    VideoCtrollerImpls getWebVideoCtrol();

    void fresh();

    String getCurrenturl();

    void setCoreRule(String coreRule);

    void setBookRule(String bookRule);

    /**
     * Returns a raw Map, so callers must cast keys and values themselves.
     */
    Map getVideoLists();

    String escapeJava(String title);

    void phoneError(String url);

    int getWebviewY();

    void setWebviewY(int webviewY);

    void openReturnApp();

    void AfterBlock(String url);

    void OpearBar();

    void updateTopViewMuti(YjWebViewImpls view, String title);

    TabsManagerImpls getTabsManager();

    void showLastesttenHistory();

    boolean isVideoState();

    boolean isPause();

    void navigateToHome();

    void navigateNext();

    void setSmallBottomText(String title);

    void syncTabMessage(boolean forceSync);

    void notifyTabViewAdded(int count);

    void changeEngine(int pos);

    /**
     * Takes an android.webkit ValueCallback of Uri arrays, the callback type through which a web
     * file chooser result is delivered.
     */
    void setUploadMessages(ValueCallback<Uri[]> uploadMessages);

    void initYuLan();

    void startScroll(int scrollChange);

    void readMode();

    void onMyNewIntent(String data);

    /**
     * msg is typed Object, so its concrete type is left to the caller and the implementation.
     */
    void onCreateWindow(YjWebViewImpls view, boolean isDialog, boolean isStart, Object msg);

    /**
     * The overload below adds the page url and a fullscreen flag. Both take the WebChromeClient2.ClientCallback
     * type, not the android.webkit one.
     */
    void showCustomView(View view, WebChromeClient2.ClientCallback callback);

    void showCustomView(View view, WebChromeClient2.ClientCallback callback, String url, boolean fullscreen);

    void onHideCustomView();

    boolean onExternalApplicationUrl(String url);

    void searchAdd(JSONObject item, String tab_adapter);

    void updateProgress(int newProgress);

    void onPageStarted(String url);

    void goback();

    void showMutiLinkDialog(String url);

    /**
     * A third download overload that adds a referer in place of the folder and overwrite
     * arguments.
     */
    void startDownload(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, String filename, String referer);

    void onPageFinished(String url);

    void showPlug();

    void showPopupWindow(String text);

    void showSafe();
}
