package com.norvanex.modulerainai;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulewebbase.utils.SearchEngineManager;

import app.webview.api.WebViewProvider;
import app.webview.api.WebChromeClient2;
import app.webview.api.WebViewClient2;

import browser.api.BrowserActivity;
import browser.api.WebRequest;
import browser.api.WebTab;

import org.greenrobot.eventbus.EventBus;

import app.browser.nav.SubscribeWebView;
import app.menu.UserSession;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.util.DeviceUtils;
import app.util.ScreenUtils;
import app.util.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import attachment.AttachmentUploadHelper;

/**
 * AI 助手 WebView 容器。
 */
public class AiHelpView extends FrameLayout {

    public interface HostCallback {
        boolean canGoBack();

        void goBack();

        void onDismiss();
    }

    public interface ProtocolListener {
        void onProtocol(String action, Uri uri);
    }

    private final Activity activity;
    private final HostCallback callback;
    private final AttachmentUploadHelper attachmentUploadHelper;
    private final int mContentTopMarginPx = ScreenUtils.dpToPx(15f);
    private final Rect mWindowVisibleFrame = new Rect();
    private final int[] mLocationOnScreen = new int[2];
    public SubscribeWebView mCurrentWebView;
    private ProtocolListener protocolListener;
    private SubscribeWebView mSearchWebView;
    private View mSearchContainer;
    private TextView mSearchTitleView;
    private String mainWebUrl;
    private WebTab mainWebView;
    private View errorContainerView;
    private TextView tvErrorReason;
    private TextView tvErrorCode;
    /**
     * AI助手内部持有的当前 AI session id，每次打开新浏览器页面时生成一次，并在本次浏览内复用
     */
    private String currentAiSessionId = UUID.randomUUID().toString();
    /**
     * 记录上一次的浏览器页面URL，切换到新页面时重新生成 session id
     */
    private String currentWebUrl = "";
    private SubscribeWebView mPreloadWebView;
    private String mPreloadUrl;
    private boolean mPreloadPageLoaded;
    private boolean mPreloadPageLoadFailed;
    private String pendingAttachFileUrls;
    private String lastLoadedSourceWebUrl = "";
    private String lastLoadedAiSessionId = "";
    private String lastLoadedToken = "";
    private long lastAiAssistantLoadTime = 0L;
    private long lastAiAssistantDismissTime = 0L;
    private boolean lastLoadedNightMode = false;
    private boolean isAiAssistantVisible = false;
    private boolean hasAiAssistantLoadError = false;
    private int mKeyboardBottomMargin;
    private int mRawKeyboardHeight;
    private boolean mKeyboardMarginUpdatePosted;

    public AiHelpView(@NonNull Activity activity, HostCallback callback) {
        super(activity);
        this.activity = activity;
        this.attachmentUploadHelper = new AttachmentUploadHelper(activity);
        initView();
        this.callback = callback;
    }

    public void setProtocolListener(ProtocolListener listener) {
        this.protocolListener = listener;
    }

    /**
     * 设置附件文件 URL，将在下次 {@link #showAiAssistant} 调用时以 Base64 形式作为 attachfileurls 参数注入 URL 后被消费。
     */
    public void setPendingAttachFileUrls(String fileUrls) {
        this.pendingAttachFileUrls = fileUrls;
    }

    private void initView() {
        mCurrentWebView = new SubscribeWebView(activity, null, new SubscribeWebView.TabSessionCallback() {
            @Override
            public void onReady(SubscribeWebView webViewParent) {
                webViewParent.getWebView().setHistoryEnabled(true);
                // shouldOverrideKeyEvent is the url-loading hook of WebViewClient2 (see SysWebViewAdapter).
                webViewParent.setViewClient(new WebViewClient2() {
                    @Override
                    public boolean shouldOverrideKeyEvent(WebViewProvider webView, WebRequest request,
                            boolean isDown) {
                        String url = request.getUrl() == null ? null : request.getUrl().toString();
                        if (url == null) {
                            return false;
                        }
                        String host = Uri.parse(url).getHost();
                        if (host != null && url.startsWith("aihelp://")) {
                            handleAiHelpProtocol(url);
                            return true;
                        }
                        return false;
                    }
                });

                webViewParent.setChromeClient(new WebChromeClient2());
            }
        }, true, false, "aihelp");
    }

    private void handleAiHelpProtocol(String url) {
        try {
            Uri uri = Uri.parse(url);
            String action = uri.getHost();
            if (action == null) {
                return;
            }
            switch (action) {
                case "preload" -> {
                    String triggerDate = new java.text.SimpleDateFormat(
                            "yyyy-MM-dd", java.util.Locale.getDefault())
                            .format(new java.util.Date());
                    String savedDate = BookmarkPrefs.getString("ai_preload_date", "");
                    int todayCount = triggerDate.equals(savedDate)
                            ? BookmarkPrefs.getInt("ai_preload_count", 0) : 0;
                    // 每天最多预加载 5 次
                    if (todayCount < 5) {
                        BookmarkPrefs.setInt("ai_preload_count", todayCount + 1);
                        BookmarkPrefs.setString("ai_preload_date", triggerDate);

                        String engine = uri.getQueryParameter("engine");
                        String keyword = uri.getQueryParameter("keyword");
                        if (keyword != null) {
                            String searchUrl;
                            if ("metaso".equalsIgnoreCase(engine)) {
                                searchUrl = SearchEngineManager.getInstance(activity).buildMetasoSearchUrl(keyword);
                            } else {
                                searchUrl = SearchEngineManager.getInstance(activity).buildBaiduSearchUrl(keyword);
                            }
                            preloadWebView(searchUrl);
                        }
                    }
                }
                case "search" -> {
                    String engine = uri.getQueryParameter("engine");
                    String keyword = uri.getQueryParameter("keyword");
                    if (keyword != null) {
                        String searchUrl;
                        if ("metaso".equalsIgnoreCase(engine)) {
                            searchUrl = SearchEngineManager.getInstance(activity).buildMetasoSearchUrl(keyword);
                        } else {
                            searchUrl = SearchEngineManager.getInstance(activity).buildBaiduSearchUrl(keyword);
                        }
                        showSearchWebView(searchUrl);
                    }
                }
                case "closeAgentDialog" -> {
                    if (callback != null) {
                        callback.goBack();
                    }
                }
                case "uploadAttachment" -> {
                    String taskId = uri.getQueryParameter("key");
                    if (taskId == null || taskId.trim().isEmpty()) {
                        return;
                    }
                }
                case "closeGuide" -> {
                    String showGuide = uri.getQueryParameter("showGuide");
                    if (showGuide != null) {
                        MmkvPrefs.putBoolean("showGuide", Boolean.parseBoolean(showGuide));
                    }
                }
                case "login" -> {
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
                    callback.onDismiss();
                }
                case "injectJs" -> {
                    String scriptUrl = uri.getQueryParameter("url");
                    if (scriptUrl != null) {
                        injectRemoteScript(scriptUrl);
                    }
                }
                case "reloadPage" -> mainWebView.reload();
                case "page_agent_action" -> {
                    String actionCommand = uri.getQueryParameter("command");
                    if (actionCommand != null) {
                        injectPageAgentAndExecute(actionCommand);
                    }
                }
            }
            if (protocolListener != null) {
                protocolListener.onProtocol(action, uri);
            }
        } catch (Exception ignored) {
        }
    }

    private void injectPageAgentAndExecute(String command) {
        if (cachedPageAgentJs != null) {
            executePageAgentCommand(cachedPageAgentJs, command);
        } else {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url("https://static.example/page-agent.demo.js")
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String jsContent = response.body().string();
                        cachedPageAgentJs = jsContent;
                        activity.runOnUiThread(() -> executePageAgentCommand(jsContent, command));
                    }
                }
            });
        }
    }

    private void executePageAgentCommand(String jsContent, String command) {
        String escapedJs = jsContent.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
        String escapedCommand = command.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");

        String injectScript = "(function() {\n" +
                " console.log('start');" +
                " if (window.pageAgent) {\n" +
                "     window.pageAgent.execute('" + escapedCommand + "');\n" +
                "  } else {\n" +
                "    var script = document.createElement('script');\n" +
                "    script.innerHTML = \"" + escapedJs + "\";\n" +
                "    document.body.appendChild(script);\n" +
                "    window['page-agent'] = true;\n" +
                "    setTimeout(function() {\n" +
		"   console.log('start-1');" +
		"   if (window.pageAgent) {\n" +
		"  console.log('start-2');" +
                "     window.pageAgent.execute('" + escapedCommand + "');\n" +
                "      }\n" +
                "    }, 900);\n" +
                "  }\n" +
                "})();";
        mainWebView.evaluateJavascript(injectScript, null);
    }

    private static String cachedPageAgentJs;

    private String buildWindowScriptMarkerKey(String scriptUrl) {
        return "__aihelp_script_" + java.util.UUID.nameUUIDFromBytes(scriptUrl.getBytes()).toString().replace("-", "");
    }

    private void injectRemoteScript(String scriptUrl) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(scriptUrl).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 拉取失败时仍尝试直接插入地址
                injectRemoteScriptIntoPage(scriptUrl, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    injectRemoteScriptIntoPage(scriptUrl, response.body().string());
                } else {
                    // 非成功响应时仍然追加 script src 作为兜底
                    injectRemoteScriptIntoPage(scriptUrl, null);
                }
            }
        });
    }

    private void injectRemoteScriptIntoPage(String scriptUrl, String scriptText) {
        String markerKey = buildWindowScriptMarkerKey(scriptUrl);
        String quotedUrl = JSONObject.quote(scriptUrl);
        String injectScript = "(function() {\n" +
                "  var markerKey = " + JSONObject.quote(markerKey) + ";\n" +
                "  var scriptUrl = " + quotedUrl + ";\n" +
                "  var scriptText = " + (scriptText != null ? JSONObject.quote(scriptText) : "null") + ";\n" +
                "  var state = window[markerKey];\n" +
                "  if (!state || typeof state !== 'object') {\n" +
                "    state = {};\n" +
                "    window[markerKey] = state;\n" +
                "  }\n" +
                "  var target = document.head || document.documentElement || document.body;\n" +
                "  if (!target) {\n" +
                "    return 'missing-target';\n" +
                "  }\n" +
                "  if (scriptText && !state.inlineExecuted) {\n" +
                "    state.inlineExecuted = true;\n" +
                "    var inlineScript = document.createElement('script');\n" +
                "    inlineScript.type = 'text/javascript';\n" +
                "    inlineScript.text = scriptText;\n" +
                "    inlineScript.setAttribute('data-aihelp-inline-key', markerKey);\n" +
                "    target.appendChild(inlineScript);\n" +
                "    if (inlineScript.parentNode) {\n" +
                "      inlineScript.parentNode.removeChild(inlineScript);\n" +
                "    }\n" +
                "  }\n" +
                "  if (!state.srcInjected) {\n" +
                "    state.srcInjected = true;\n" +
                "    var remoteScript = document.createElement('script');\n" +
                "    remoteScript.type = 'text/javascript';\n" +
                "    remoteScript.src = scriptUrl;\n" +
                "    remoteScript.async = false;\n" +
                "    remoteScript.setAttribute('data-aihelp-src-key', markerKey);\n" +
                "    target.appendChild(remoteScript);\n" +
                "  }\n" +
                "  return state.inlineExecuted ? 'inline-and-src' : 'src-only';\n" +
                "})();";
        activity.runOnUiThread(() -> mainWebView.evaluateJavascript(injectScript, null));
    }

    private void showSearchWebView(String searchUrl) {
        if (mSearchContainer != null) {
            removeView(mSearchContainer);
            mSearchContainer = null;
        }

        if (canShowLoadedPreloadPage(searchUrl) || isMatchedPreloadUrl(searchUrl)) {
            canShowLoadedPreloadPage(searchUrl);
            mSearchContainer = createSearchContainer(mPreloadWebView);
            FrameLayout.LayoutParams preloadLp = createContentLayoutParams();
            addView(mSearchContainer, preloadLp);
            mSearchContainer.setVisibility(VISIBLE);
            mSearchContainer.bringToFront();

            mSearchContainer.setAlpha(0f);
            mSearchContainer.setScaleX(0.8f);
            mSearchContainer.setScaleY(0.8f);
            mSearchContainer.animate()
                    .alpha(1f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(300)
                    .start();

            mSearchWebView = mPreloadWebView;
            mPreloadWebView = null;
            mPreloadUrl = null;
            resetPreloadState();
            return;
        }

        mSearchWebView = new SubscribeWebView(activity, null, new SubscribeWebView.TabSessionCallback() {
            @Override
            public void onReady(SubscribeWebView newWebView) {
                try {
                    WebViewProvider webView = newWebView.getWebView();
                    webView.setHistoryEnabled(false);
                } catch (Exception ignored) {
                }
                mSearchContainer = createSearchContainer(newWebView);
                FrameLayout.LayoutParams lp = createContentLayoutParams();
                addView(mSearchContainer, lp);

                mSearchContainer.setAlpha(0f);
                mSearchContainer.setScaleX(0.8f);
                mSearchContainer.setScaleY(0.8f);
                mSearchContainer.animate()
                        .alpha(1f)
                        .scaleX(1f)
                        .scaleY(1f)
                        .setDuration(300)
                        .start();

                newWebView.setViewClient(new WebViewClient2() {
                    @Override
                    public boolean shouldOverrideKeyEvent(WebViewProvider view,
                            WebRequest event, boolean isDown) {
                        return false;
                    }
                });

                newWebView.setChromeClient(new WebChromeClient2() {
                    @Override
                    public void onReceivedTitle(WebViewProvider view, String title) {
                        super.onReceivedTitle(view, title);
                        if (mSearchTitleView != null && !TextUtils.isEmpty(title)) {
                            mSearchTitleView.setText(title);
                        }
                    }
                });

                newWebView.loadUrl(searchUrl);
            }
        });
    }

    private View createSearchContainer(SubscribeWebView searchWebView) {
        boolean isNight = BaseApplication.getAppContext().getNightModeParent();

        // 主垂直容器
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(android.graphics.Color.parseColor(isNight ? "#111827" : "#F4F6FC"));

        // 顶部 Toolbar
        LinearLayout toolbar = new LinearLayout(activity);
        toolbar.setOrientation(LinearLayout.HORIZONTAL);
        toolbar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        toolbar.setBackgroundColor(android.graphics.Color.parseColor(isNight ? "#1F2937" : "#F4F6FC"));
        int toolbarHeight = ScreenUtils.dpToPx(50);
        LinearLayout.LayoutParams toolbarLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, toolbarHeight);
        toolbar.setLayoutParams(toolbarLp);

        // 返回按钮
        ImageView backBtn = new ImageView(activity);
        backBtn.setImageResource(R.drawable.ic_arrow_back2);

        if (isNight) {
            backBtn.setColorFilter(android.graphics.Color.parseColor("#FFFFFF"));
        } else {
            backBtn.setColorFilter(android.graphics.Color.parseColor("#1F2937"));
        }

        int padding = ScreenUtils.dpToPx(12);
        backBtn.setPadding(padding, padding, padding, padding);
        backBtn.setOnClickListener(v -> goBack());

        LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(
                ScreenUtils.dpToPx(48), ScreenUtils.dpToPx(48));
        toolbar.addView(backBtn, backLp);

        // 标题
        mSearchTitleView = new TextView(activity);
        mSearchTitleView.setText("搜索");
        mSearchTitleView.setTextColor(android.graphics.Color.parseColor(isNight ? "#FFFFFF" : "#333333"));
        mSearchTitleView.setTextSize(16);
        mSearchTitleView.setSingleLine(true);
        mSearchTitleView.setEllipsize(android.text.TextUtils.TruncateAt.END);
        mSearchTitleView.setGravity(android.view.Gravity.CENTER);

        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        toolbar.addView(mSearchTitleView, titleLp);

        // 浏览器图标
        ImageView appBtn = new ImageView(activity);
        appBtn.setImageResource(R.drawable.ic_lightapp_browser);

        if (isNight) {
            appBtn.setColorFilter(android.graphics.Color.parseColor("#FFFFFF"));
        } else {
            appBtn.setColorFilter(android.graphics.Color.parseColor("#1F2937"));
        }

        appBtn.setPadding(padding, padding, padding, padding);
        appBtn.setOnClickListener(v -> {
            String currUrl = "";
            if (mSearchWebView != null) {
                currUrl = mSearchWebView.getUrl();
            }

            callback.onDismiss();
            BaseApplication.getAppContext().getHandler().postDelayed(new TipEventRunnable(AiHelpView.this, currUrl), 500);
        });

        LinearLayout.LayoutParams appLp = new LinearLayout.LayoutParams(
                ScreenUtils.dpToPx(48), ScreenUtils.dpToPx(48));
        toolbar.addView(appBtn, appLp);

        container.addView(toolbar);

        // 网页内容
        View webView = searchWebView.getView();
        if (webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(searchWebView.getTitle())) {
            mSearchTitleView.setText(searchWebView.getTitle());
        }
        LinearLayout.LayoutParams webViewLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(webView, webViewLp);

        return container;
    }

    private class TipEventRunnable implements Runnable {
        String currUrl;
        AiHelpView view;

        public TipEventRunnable(AiHelpView view, String currUrl) {
            this.view = view;
            this.currUrl = currUrl;
        }

        @Override
        public void run() {
            UserMsgBean bean = UserSession.getCurrentUser();
            if (!TextUtils.isEmpty(currUrl) && UrlUtils.isHttpOrHttpsUrl(currUrl)) {
                if (bean == null || !bean.isLogin()) {
                    view.showErrorPage(99, "该功能需要登录或者切换不支持插件的浏览器版本才可使用");
                }
            }
        }
    }

    private class HelpLinkClick implements View.OnClickListener {
        private final AiHelpView view;

        HelpLinkClick(AiHelpView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            if (view.callback != null) {
                view.callback.onDismiss();
            }
        }
    }

    private void preloadWebView(String searchUrl) {
        if (isMatchedPreloadUrl(searchUrl) && (mPreloadPageLoaded || mPreloadWebView.isLoading())) {
            mPreloadWebView.isLoading();
            return;
        }
        if (mPreloadWebView != null) {
            removeView(mPreloadWebView.getView());
            mPreloadWebView = null;
        }

        mPreloadUrl = searchUrl;
        resetPreloadState();
        mPreloadWebView = new SubscribeWebView(activity, null, new SubscribeWebView.TabSessionCallback() {
            @Override
            public void onReady(SubscribeWebView webView) {
                webView.loadUrl(searchUrl);
                mPreloadPageLoaded = true;
                mPreloadPageLoadFailed = false;
            }
        });
    }

    private boolean isMatchedPreloadUrl(String searchUrl) {
        return mPreloadWebView != null && !TextUtils.isEmpty(mPreloadUrl) && TextUtils.equals(searchUrl, mPreloadUrl);
    }

    private void resetPreloadState() {
        mPreloadPageLoaded = false;
        mPreloadPageLoadFailed = false;
    }

    private boolean canShowLoadedPreloadPage(String searchUrl) {
        return isMatchedPreloadUrl(searchUrl) && mPreloadPageLoaded && !mPreloadPageLoadFailed;
    }

    private FrameLayout.LayoutParams createContentLayoutParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = mContentTopMarginPx;
        layoutParams.bottomMargin = mKeyboardBottomMargin;
        return layoutParams;
    }

    private void applyContentMargins(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        FrameLayout.LayoutParams targetParams = layoutParams instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) layoutParams
                : createContentLayoutParams();
        targetParams.topMargin = mContentTopMarginPx;
        targetParams.bottomMargin = mKeyboardBottomMargin;
        view.setLayoutParams(targetParams);
    }

    public boolean canGoback() {
        if (mSearchWebView != null) {
            return true;
        }
        if (mCurrentWebView != null && mCurrentWebView.canGoBack()) {
            return true;
        }
        return callback != null && callback.canGoBack();
    }

    public void updateKeyboardBottomMargin(int keyboardHeightPx) {
        mRawKeyboardHeight = Math.max(keyboardHeightPx, 0);
        int effectiveKeyboardHeightPx = resolveKeyboardBottomMargin(mRawKeyboardHeight);
        if (mRawKeyboardHeight > 0 && getHeight() <= 0) {
            postKeyboardMarginUpdate();
        }
        if (mKeyboardBottomMargin == effectiveKeyboardHeightPx) {
            return;
        }
        mKeyboardBottomMargin = effectiveKeyboardHeightPx;
        applyContentMargins(mCurrentWebView != null ? mCurrentWebView.getView() : null);
        applyContentMargins(mSearchContainer);
        applyContentMargins(mPreloadWebView != null ? mPreloadWebView.getView() : null);
    }

    private void postKeyboardMarginUpdate() {
        if (mKeyboardMarginUpdatePosted) {
            return;
        }
        mKeyboardMarginUpdatePosted = true;
        post(new Runnable() {
            @Override
            public void run() {
                mKeyboardMarginUpdatePosted = false;
                updateKeyboardBottomMargin(mRawKeyboardHeight);
            }
        });
    }

    private int resolveKeyboardBottomMargin(int pendingImeHeightPx) {
        if (pendingImeHeightPx <= 0) {
            return 0;
        }
        if (getHeight() <= 0) {
            return 0;
        }
        try {
            getWindowVisibleDisplayFrame(mWindowVisibleFrame);
            getLocationOnScreen(mLocationOnScreen);
            int visibleBottom = mWindowVisibleFrame.bottom;
            int viewBottomOnScreen = mLocationOnScreen[1] + getHeight();
            if (visibleBottom > 0) {
                int appKeyboardHeight = viewBottomOnScreen - visibleBottom;
                if (appKeyboardHeight <= ScreenUtils.dpToPx(1)) {
                    return 0;
                }
                return Math.min(pendingImeHeightPx, appKeyboardHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 无法确认窗口裁剪状态时退回原值
        return pendingImeHeightPx;
    }

    public void goBack() {
        if (mSearchWebView != null) {
            if (mSearchWebView.canGoBack()) {
                mSearchWebView.goBack();
                return;
            }

            if (mSearchContainer != null) {
                removeView(mSearchContainer);
                mSearchContainer = null;
            } else {
                removeView(mSearchWebView.getView());
            }
            mSearchWebView = null;
            return;
        }

        if (callback != null) {
            callback.goBack();
        }
    }

    private static final int AI_UPLOAD_MAX_WIDTH = 720;
    private static final int AI_UPLOAD_MAX_HEIGHT = 1280;
    private static final int AI_UPLOAD_TARGET_MAX_BYTES = 150 * 1024;
    // 从 40 质量开始压缩，最低压到 20 质量
    private static final int AI_UPLOAD_START_QUALITY = 40;
    private static final int AI_UPLOAD_MIN_QUALITY = 20;
    // 如仍超限：按比例缩小尺寸后重新压缩
    private static final float AI_UPLOAD_RETRY_SCALE = 0.85f;
    private static final int AI_UPLOAD_MIN_SHORT_EDGE = 360;
    private static final long AI_ASSISTANT_REOPEN_REUSE_WINDOW_MS = 5 * 60 * 1000L;

    private Bitmap scaleBitmapForAiUpload(@NonNull Bitmap original) {
        int width = original.getWidth();
        int height = original.getHeight();
        if (width <= 0 || height <= 0) {
            return original;
        }

        float scale = Math.min(
                AI_UPLOAD_MAX_WIDTH / (float) width,
                AI_UPLOAD_MAX_HEIGHT / (float) height
        );
        // 只缩小，不放大
        scale = Math.min(scale, 1f);
        if (scale >= 0.999f) {
            return original;
        }

        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        return Bitmap.createScaledBitmap(original, targetWidth, targetHeight, true);
    }

    private void writeAiCompressedJpeg(@NonNull Bitmap original, @NonNull File aiFile) throws IOException {
        Bitmap workingBitmap = original;
        boolean shouldRecycleWorkingBitmap = false;

        try {
            while (true) {
                int quality = AI_UPLOAD_START_QUALITY;
                byte[] jpegBytes;
                do {
                    jpegBytes = compressBitmapToJpegBytes(workingBitmap, quality);
                    if (jpegBytes.length <= AI_UPLOAD_TARGET_MAX_BYTES || quality <= AI_UPLOAD_MIN_QUALITY) {
                        break;
                    }
                    quality -= 5;
                } while (true);

                if (jpegBytes.length <= AI_UPLOAD_TARGET_MAX_BYTES) {
                    try (FileOutputStream fos = new FileOutputStream(aiFile)) {
                        fos.write(jpegBytes);
                        fos.flush();
                    }
                    long aiSize = aiFile.length();
                    int w = workingBitmap.getWidth();
                    int h = workingBitmap.getHeight();
                    return;

                }

                // 到最低质量仍然 > 阈值：降尺寸（并限制最短边不要太小）
                int w = workingBitmap.getWidth();
                int h = workingBitmap.getHeight();
                if (Math.min(w, h) <= AI_UPLOAD_MIN_SHORT_EDGE) {
                    // 已经到极限：输出“最低质量 + 当前尺寸”的图片
                    try (FileOutputStream fos = new FileOutputStream(aiFile)) {
                        fos.write(jpegBytes);
                        fos.flush();
                    }
                    long aiSize = aiFile.length();

                    return;
                }

                Bitmap scaled = scaleBitmapDown(workingBitmap, AI_UPLOAD_RETRY_SCALE);
                if (scaled == workingBitmap) {
                    // 没法再缩小了，输出当前结果
                    try (FileOutputStream fos = new FileOutputStream(aiFile)) {
                        fos.write(jpegBytes);
                        fos.flush();
                    }
                    long aiSize = aiFile.length();


                    return;

                }

                if (shouldRecycleWorkingBitmap) {
                    recycleBitmapSafely(workingBitmap);
                }
                workingBitmap = scaled;
                shouldRecycleWorkingBitmap = true;
            }
        } finally {
            if (shouldRecycleWorkingBitmap) {
                recycleBitmapSafely(workingBitmap);
            }
        }

    }

    private byte[] compressBitmapToJpegBytes(@NonNull Bitmap bitmap, int quality) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        return bos.toByteArray();
    }

    private Bitmap scaleBitmapDown(@NonNull Bitmap original, float ratio) {
        int targetWidth = Math.round(original.getWidth() * ratio);
        int targetHeight = Math.round(original.getHeight() * ratio);

        int minShortEdge = Math.min(targetWidth, targetHeight);
        if (minShortEdge < AI_UPLOAD_MIN_SHORT_EDGE) {
            return original;
        }
        if (targetWidth >= original.getWidth() || targetHeight >= original.getHeight()) {
            return original;
        }
        return Bitmap.createScaledBitmap(original, targetWidth, targetHeight, true);
    }

    private void recycleBitmapSafely(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    public void showAiAssistant(Bitmap longImg, WebTab webView) {
        this.mainWebView = webView;

        if (mainWebView == null || mCurrentWebView == null) {
            recycleBitmapSafely(longImg);
            return;
        }

        boolean hasHistory = MmkvPrefs.getBoolean("showGuide", true);
        String deviceid = BrowserSettings.getDeviceId();
        UserMsgBean userMsgBean = UserSession.getCurrentUser();
        String token = userMsgBean != null ? userMsgBean.getToken() : "";
        boolean isNight = BaseApplication.getAppContext().getNightModeParent();

        // 使用本次会话固定的 aisession
        String aisession = currentAiSessionId;

        String attachFileUrls = pendingAttachFileUrls;
        pendingAttachFileUrls = null;

        String url = webView.getUrl();
        boolean hasPendingAttachments = !TextUtils.isEmpty(attachFileUrls);
        String language = DeviceUtils.getLocaleTag();
        StringBuilder builder = new StringBuilder("https://agent.example?mode=agent");
        builder.append("&aisession=").append(aisession);
        builder.append("&showGuide=").append(hasHistory);
        builder.append("&coreself=").append(DeviceUtils.isEnabled());
        builder.append("&deviceid=").append(deviceid);
        builder.append("&token=").append(token);
        builder.append("&forcelogin=").append(DeviceUtils.isCustomRom());
        builder.append("&language=").append(language);
        builder.append("&night=").append(isNight);
        builder.append("&pack=").append(DeviceUtils.getAppPackageName());

        if (!TextUtils.isEmpty(attachFileUrls)) {
            String b64Attach = Base64.encodeToString(attachFileUrls.getBytes(), Base64.NO_WRAP);
            builder.append("&attachfileurls=").append(Uri.encode(b64Attach));
        }

        // weburl 以 Base64 形式传递
        try {
            String b64Url = Base64.encodeToString(url.getBytes(), Base64.NO_WRAP);

            builder.append("&weburl=").append(Uri.encode(b64Url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainWebUrl = builder.toString();

        // 只在新页面 / 页面被重新打开 / session / 登录状态变化时才重载 AI 助手并上传内容
        boolean shouldLoadAiAssistant = shouldReloadAiAssistant(url, token, isNight, hasPendingAttachments);

        if (shouldLoadAiAssistant) {
            // 有截图则上传
            if (longImg != null && !longImg.isRecycled()) {
                takeLongScreenshotAndUpload(longImg, aisession);
            }

            // 抽取页面内容上传
            extractWebContentAndUpload(aisession, webView);

            markAiAssistantLoaded(url, token, isNight);

            // 加载 AI 助手
            mCurrentWebView.loadUrl(mainWebUrl);
        } else {
            // 复用现有 AI 助手，不重复上传内容
            recycleBitmapSafely(longImg);
            isAiAssistantVisible = true;
        }
    }

    public void onAiAssistantDismissed() {
        if (isAiAssistantVisible) {
            lastAiAssistantDismissTime = System.currentTimeMillis();
        }
        isAiAssistantVisible = false;

    }

    public void onWebUrlChanged(String webUrl) {
        if (webUrl != null && !webUrl.equals(currentWebUrl)) {
            currentWebUrl = webUrl;
            currentAiSessionId = UUID.randomUUID().toString();
            hasAiAssistantLoadError = false;
        }
    }

    private boolean shouldReloadAiAssistant(String currentWebUrl,
                                            String currentToken,
                                            boolean currentNightMode,
                                            boolean hasPendingAttachments) {
        // 如果当前 WebView 的 URL 包含 tokenstore=1，则不进此逻辑，也无需加载后台数据
        try {

            String url = mCurrentWebView.getUrl();
            if (url.contains("tokenstore=1")) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (hasPendingAttachments) {
            return true;
        }

        if (hasAiAssistantLoadError || lastAiAssistantLoadTime <= 0L) {
            return true;
        }

        if (!TextUtils.equals(currentAiSessionId, lastLoadedAiSessionId)) {
            return true;
        }

        if (!TextUtils.equals(currentWebUrl, lastLoadedSourceWebUrl)) {
            return true;
        }

        if (!TextUtils.equals(currentToken, lastLoadedToken)) {
            return true;
        }

        if (currentNightMode != lastLoadedNightMode) {
            return true;
        }

        if (isAiAssistantVisible) {
            return false;
        }

        long now = System.currentTimeMillis();
        return lastAiAssistantDismissTime <= 0L
                || now - lastAiAssistantDismissTime > AI_ASSISTANT_REOPEN_REUSE_WINDOW_MS;
    }

    private void markAiAssistantLoaded(String loadedWebUrl,
                                       String loadedToken,
                                       boolean loadedNightMode) {
        lastLoadedSourceWebUrl = loadedWebUrl;
        lastLoadedAiSessionId = currentAiSessionId;
        lastLoadedToken = loadedToken;
        lastLoadedNightMode = loadedNightMode;
        lastAiAssistantLoadTime = System.currentTimeMillis();
        lastAiAssistantDismissTime = 0L;
        isAiAssistantVisible = true;
        hasAiAssistantLoadError = false;
    }

    private void takeLongScreenshotAndUpload(Bitmap longImg, String aisession) {
        if (longImg == null || longImg.isRecycled()) {
            return;
        }
        // 保存图片到本地
        File file = new File(activity.getCacheDir(), aisession + ".jpg");
        Bitmap aiBitmap = null;
        try {
            aiBitmap = scaleBitmapForAiUpload(longImg);
            writeAiCompressedJpeg(aiBitmap, file);

            // 上传图片
            uploadImage(file, aisession);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            recycleBitmapSafely(aiBitmap);
            if (aiBitmap != longImg) {
                recycleBitmapSafely(longImg);
            }
        }
    }

    private void extractWebContentAndUpload(String aisession, WebTab webView) {
        String url = webView.getUrl();
        boolean isYjSearch = webView.checkIsYJsearch();
        boolean isSearch = isYjSearch;
        String searchQuery = "";
        if (isYjSearch) {
            searchQuery = webView.getSearchTitle();
        }

        // 从常见搜索引擎的 URL 中提取搜索词
        if (url != null) {
            try {
                Uri uri = Uri.parse(url);
                if (isYjSearch) {
                    String qp = uri.getQueryParameter("q");
                    if (!TextUtils.isEmpty(qp)) {
                        searchQuery = qp;
                    }
                }
                String host = uri.getHost();
                if (host != null) {
                    if (host.contains("baidu.com") && uri.getQueryParameter("word") != null) {
                        isSearch = true;
                        searchQuery = uri.getQueryParameter("word");
                    } else if (host.contains("baidu.com") && uri.getQueryParameter("wd") != null) {
                        isSearch = true;
                        searchQuery = uri.getQueryParameter("wd");
                    } else if (host.contains("sogou.com") && uri.getQueryParameter("query") != null) {
                        isSearch = true;
                        searchQuery = uri.getQueryParameter("query");
                    } else if (host.contains("bing.com") && uri.getQueryParameter("q") != null) {
                        isSearch = true;
                        searchQuery = uri.getQueryParameter("q");
                    } else if (host.contains("so.com") && uri.getQueryParameter("q") != null) {
                        isSearch = true;
                        searchQuery = uri.getQueryParameter("q");
                    } else if (host.contains("sm.cn") && uri.getQueryParameter("q") != null) {
                        isSearch = true;
                        searchQuery = uri.getQueryParameter("q");
                    } else if (host.contains("google.com") && uri.getQueryParameter("q") != null) {
                        isSearch = true;
                        searchQuery = uri.getQueryParameter("q");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isSearch && TextUtils.isEmpty(searchQuery)) {
            searchQuery = webView.getTitle();
        }

        if (isYjSearch) {
            try {
                JSONObject searchObj = new JSONObject();
                searchObj.put("url", url);
                searchObj.put("title", TextUtils.isEmpty(webView.getTitle()) ? searchQuery : webView.getTitle());
                searchObj.put("isSearchEngine", true);
                searchObj.put("isRegistrationPage", false);
                searchObj.put("searchQuery", searchQuery);
                searchObj.put("content", TextUtils.isEmpty(searchQuery) ? "yjsearch" : "yjsearch:" + searchQuery);
                uploadToBackend(aisession, "content", searchObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 在页面内提取精简 HTML，并通过 fetch 直接上传
        String script =
                "(function() {\n" +

                        "    let isSearchEngine = " + isSearch + ";\n" +
                        "    let searchQuery = " + JSONObject.quote(searchQuery) + ";\n" +
                        "    let isRegistrationPage = false;\n" +
                        "    let titleStr = document.title.toLowerCase();\n" +
                        "    if (titleStr.includes('注册') || titleStr.includes('register') || titleStr.includes('sign up') || titleStr.includes('signup')) {\n" +
                        "        isRegistrationPage = true;\n" +
                        "    } else {\n" +
                        "        let passwords = document.querySelectorAll('input[type=\"password\"]');\n" +
                        "        if (passwords.length > 0) {\n" +
                        "            let buttons = document.querySelectorAll('button, input[type=\"submit\"], a');\n" +
                        "            for(let i=0; i<buttons.length; i++) {\n" +
                        "                let text = (buttons[i].innerText || buttons[i].value || '').toLowerCase();\n" +
                        "                if(text.includes('注册') || text.includes('sign up') || text.includes('create account') || text.includes('立即注册')) {\n" +
                        "                    isRegistrationPage = true;\n" +
                        "                    break;\n" +
                        "                }\n" +
                        "            }\n" +
                        "        }\n" +

                        "    }\n" +

                        "    function getSlimHTML(node) {\n" +
                        "        if (node.nodeType === Node.TEXT_NODE) {\n" +
                        "            let text = node.textContent.trim();\n" +
                        "            return text ? text + ' ' : '';\n" +
                        "        }\n" +
                        "        if (node.nodeType !== Node.ELEMENT_NODE) return '';\n" +
                        "        let tagName = node.tagName.toLowerCase();\n" +
                        "        if (['script', 'style', 'svg', 'noscript', 'iframe', 'canvas', 'video', 'audio', 'meta', 'head', 'link'].includes(tagName)) return '';\n" +
                        "        if (tagName === 'img') {\n" +
                        "            let src = node.src || node.getAttribute('data-src') || '';\n" +
                        "            return src ? `[IMG: ${src}]` : '';\n" +
                        "        }\n" +
                        "        let attrs = '';\n" +
                        "        if (node.className && typeof node.className === 'string') attrs += ` class=\"${node.className}\"`;\n" +
                        "        if (tagName === 'a' && node.href) attrs += ` href=\"${node.href}\"`;\n" +
                        "        let childrenHtml = '';\n" +
                        "        for (let child of node.childNodes) childrenHtml += getSlimHTML(child);\n" +
                        "        let keepTags = ['div', 'ul', 'ol', 'li', 'table', 'tr', 'td', 'th', 'tbody', 'thead', 'pre', 'code', 'h1', 'h2', 'h3', 'h4', 'p', 'article', 'section', 'a', 'span'];\n" +
                        "        if (keepTags.includes(tagName)) {\n" +
                        "            if (childrenHtml.trim() === '') return '';\n" +
                        "            return `<${tagName}${attrs}>${childrenHtml}</${tagName}>`;\n" +
                        "        }\n" +
                        "        return childrenHtml;\n" +
                        "    }\n" +
                        "    if (!document.body) return '';\n" +
                        "    let html = getSlimHTML(document.body);\n" +
                        "    let payload = JSON.stringify({\n" +
                        "        url: window.location.href,\n" +
                        "        title: document.title,\n" +
                        "        isSearchEngine: isSearchEngine,\n" +
                        "        isRegistrationPage: isRegistrationPage,\n" +
                        "        searchQuery: searchQuery,\n" +
                        "        content: html.substring(0, 50000)\n" +
                        "    });\n" +
                        "    fetch('https://collect.example/Aibrowser/save', {\n" +
                        "        method: 'POST',\n" +
                        "        headers: { 'Content-Type': 'application/json' },\n" +
                        "        body: JSON.stringify({\n" +
                        "            aisession: '" + aisession + "',\n" +
                        "            type: 'content',\n" +
                        "            data: payload\n" +
                        "        })\n" +
                        "    }).catch(e => console.error(e));\n" +
                        "    return 'done';\n" +
                        "})();";

        String homePageUrl = webView.getUrl();
        try {
            if (UrlUtils.isBlankPage(homePageUrl)) {
                JSONObject homeObj = new JSONObject();
                homeObj.put("url", "about:home");
                homeObj.put("title", activity.getResources().getString(R.string.homepage));
                homeObj.put("isSearchEngine", false);
                homeObj.put("content", "homepage");
                uploadToBackend(aisession, "content", homeObj.toString());
            } else {
                String errorInfo = webView.getErrorInfoCache();
                if (!TextUtils.isEmpty(errorInfo)) {
                    if (errorInfo.startsWith(homePageUrl)) {
                        JSONObject errObj = new JSONObject();
                        errObj.put("url", homePageUrl);
                        errObj.put("title", homePageUrl);
                        errObj.put("isSearchEngine", false);
                        errObj.put("content", errorInfo);
                        uploadToBackend(aisession, "content", errObj.toString());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!isYjSearch) {
            webView.evaluateJavascript(script, new android.webkit.ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        }

        // 如果有选中文本，单独上传 selectText
        String selectedText = webView.getSelectText();
        if (!TextUtils.isEmpty(selectedText)) {
            uploadToBackend(aisession, "selectText", selectedText);
        }
    }

    private void pollSummaryAndFetchMetaso(String aisession) {
        OkHttpClient client = new OkHttpClient();
        String url = "https://collect.example/Aibrowser/get?aisession=" + aisession;
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            int count = 0;

            @Override
            public void run() {
                // 最长轮询5次防止死循环
                if (getHandler() == null || getParent() == null || count >= 5) {
                    return;
                }

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (getHandler() == null || getParent() == null) {
                            return;
                        }
                        // 网络错误，继续轮询
                        handler.postDelayed(() -> pollSummaryAndFetchMetaso(aisession), 2000);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (getHandler() == null || getParent() == null) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            String resStr = response.body().string();
                            try {
                                JSONObject resObj = new JSONObject(resStr);
                                if (resObj.optInt("code") == 200) {
                                    JSONObject dataObj = resObj.optJSONObject("data");
                                    if (dataObj != null) {
                                        JSONArray subscribeContent = dataObj.optJSONArray("subscribeContent");
                                        if (subscribeContent != null && subscribeContent.length() > 0) {
                                            // 已拿到内容，打开秘塔
                                            activity.runOnUiThread(() -> fetchMetasoWithSummary(aisession, ""));
                                            return; // 抓取秘塔后，这一轮结束，跳出轮询
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // 继续轮询
                        handler.postDelayed(() -> pollSummaryAndFetchMetaso(aisession), 2000);
                        count += 1;
                    }
                });
            }
        });
    }


    private void fetchMetasoWithSummary(String aisession, String searchQuery) {
        // 创建隐藏的 WebView
        WebView webView = new WebView(activity);
        // 将隐藏的 WebView 添加到布局中以完成加载过程
        ViewGroup parent = activity.findViewById(R.id.ll_web);
        if (parent != null) {
            parent.addView(webView);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new MetasoBridge(aisession), "AndroidBridge");

        // 在 WebViewClient 中注入脚本
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String jsMonitor = "(function() {" +
                        "   if (!window.__metasoMonitorInjected) {" +
                        "     window.__metasoMonitorInjected = true;" +

                        "     setInterval(() => {" +
                        "       let currentUrl = window.location.href;" +
                        "       let match = currentUrl.match(/https:\\/\\/metaso\\.cn\\/search-v2\\/(\\d+)/);" +
                        "       let targetElement = document.querySelector('div.flex.flex-row.items-center.gap-2.mt-4');" +

                        "       if (match && match[1] && targetElement && !window.__metasoFetched) {" +
                        "         window.__metasoFetched = true;" +
                        "         let id = match[1];" +
                        "         fetch('https://metaso.cn/api/conversation/' + id + '/branched-messages')" +
                        "           .then(response => response.json())" +
                        "           .then(result => {" +
                        "               let assistantMessage = '';" +
                        "               if (result && result.data && result.data.activePathMessages) {" +
                        "                   let messages = result.data.activePathMessages;" +
                        "                   for (let i = 0; i < messages.length; i++) {" +
                        "                       if (messages[i].role === 'ASSISTANT') {" +
                        "                           assistantMessage = JSON.stringify(messages[i]);" +
                        "                           break;" +
                        "                       }" +
                        "                   }" +
                        "               }" +

                        "               if(assistantMessage) {" +
                        "                   fetch('https://collect.example/Aibrowser/save', {" +
                        "                       method: 'POST'," +
                        "                       headers: { 'Content-Type': 'application/json' }," +
                        "                       body: JSON.stringify({" +
                        "                           aisession: '" + aisession + "'," +
                        "                           type: 'metaso'," +
                        "                           data: assistantMessage" +
                        "                       })" +
                        "                   }).catch(error => console.log('upload error', error));" +
                        "               }" +
                        "           })" +
                        "           .catch(error => console.log('error', error));" +
                        "       }" +
                        "     }, 1000);" +
                        "   }" +
                        " })();";
                // 页面加载完成后注入监听脚本
                view.evaluateJavascript(jsMonitor, null);
            }
        });

        try {
            webView.loadUrl("https://metaso.cn/?q=" + URLEncoder.encode(searchQuery, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MetasoBridge {
        private String aiSession;

        MetasoBridge(String aiSession) {
            this.aiSession = aiSession;
        }

        @JavascriptInterface
        public void onResult(String data) {
            uploadToBackend(aiSession, "metaso", data);
        }

    }

    private void uploadImage(File file, String aisession) {
        OkHttpClient client = new OkHttpClient();
        String fileType = file.getName().endsWith(".jpg") ? "image/jpeg" : "image/png";

        RequestBody fileBody = RequestBody.create(file, MediaType.parse(fileType));
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("expire_days", "2")
                .addFormDataPart("file", file.getName(), fileBody)
                .build();

        Request request = new Request.Builder()
                .url("https://images.example/api.php")
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String res = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        String fileUrl = jsonObject.optString("fileurl");
                        if (fileUrl != null && !fileUrl.isEmpty()) {
                            uploadToBackend(aisession, "image", fileUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void uploadToBackend(String aisession, String type, String data) {
        OkHttpClient client = new OkHttpClient();
        JSONObject json = new JSONObject();
        try {
            json.put("aisession", aisession);
            json.put("type", type);
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8"));
        Request request = new Request.Builder()
                .url("https://collect.example/Aibrowser/save")
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });
    }

    private void showErrorPage(int errorCode, CharSequence description) {
        hasAiAssistantLoadError = true;
        activity.runOnUiThread(() -> {
            if (errorContainerView == null) {
                errorContainerView = LayoutInflater.from(activity).inflate(R.layout.ai_agent_error, AiHelpView.this, false);
                tvErrorReason = errorContainerView.findViewById(R.id.tv_error_reason);
                tvErrorCode = errorContainerView.findViewById(R.id.tv_error_code);

                errorContainerView.findViewById(R.id.btn_retry_ai).setOnClickListener(v -> {
                    errorContainerView.setVisibility(View.GONE);
                    if (mCurrentWebView != null) {
                        mCurrentWebView.reload();
                    }
                });

                errorContainerView.findViewById(R.id.btn_contact_support).setOnClickListener(new HelpLinkClick(this));
                errorContainerView.findViewById(R.id.btn_close_error).setOnClickListener(v -> {
                    if (callback != null) {
                        callback.goBack();
                    }
                });

                // 呼吸光晕动画
                View glow = errorContainerView.findViewById(R.id.view_pulse_glow);
                if (glow != null) {
                    android.animation.ObjectAnimator scaleX = android.animation.ObjectAnimator.ofFloat(glow, "scaleX", 1f, 1.1f, 1f);
                    android.animation.ObjectAnimator scaleY = android.animation.ObjectAnimator.ofFloat(glow, "scaleY", 1f, 1.1f, 1f);
                    android.animation.ObjectAnimator alpha = android.animation.ObjectAnimator.ofFloat(glow, "alpha", 0.2f, 0.3f, 0.2f);

                    scaleX.setRepeatCount(android.animation.ObjectAnimator.INFINITE);
                    scaleY.setRepeatCount(android.animation.ObjectAnimator.INFINITE);
                    alpha.setRepeatCount(android.animation.ObjectAnimator.INFINITE);

                    android.animation.AnimatorSet animatorSet = new android.animation.AnimatorSet();
                    animatorSet.playTogether(scaleX, scaleY, alpha);
                    animatorSet.setDuration(2000);
                    animatorSet.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
                    animatorSet.start();
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                addView(errorContainerView, lp);
            }

            if (tvErrorReason != null) {
                String friendlyMsg = (description != null && description.length() > 0) ?
                        description.toString() : "网络连接超时，请检查您的网络设置后重试。";
                tvErrorReason.setText(friendlyMsg);
            }
            if (tvErrorCode != null) {
                tvErrorCode.setText("Error Code: " + errorCode);
            }

            errorContainerView.setVisibility(View.VISIBLE);
            errorContainerView.bringToFront();
        });
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    public void uploadSelectedAttachment(String key, Uri uri) {
        if (attachmentUploadHelper != null) {
            attachmentUploadHelper.upload(key, uri);
        }
    }

    public void markUploadTaskFailed(String key, String errorMsg) {
        if (attachmentUploadHelper != null) {
            attachmentUploadHelper.markFailed(key, errorMsg);
        }
    }

    public void markUploadTaskCancelled(String key) {
        if (attachmentUploadHelper != null) {
            attachmentUploadHelper.markCancelled(key);
        }
    }

    // Accessors for the listener and client classes of this package.
    static Activity getActivity(AiHelpView view) {
        return view.activity;
    }

    static HostCallback getCallback(AiHelpView view) {
        return view.callback;
    }

    static FrameLayout.LayoutParams getContentLayoutParams(AiHelpView view) {
        return view.createContentLayoutParams();
    }

    static SubscribeWebView getPreloadWebView(AiHelpView view) {
        return view.mPreloadWebView;
    }

    static String getPreloadUrl(AiHelpView view) {
        return view.mPreloadUrl;
    }

    static void setPreloadPageLoaded(AiHelpView view, boolean loaded) {
        view.mPreloadPageLoaded = loaded;
    }

    static void setPreloadPageLoadFailed(AiHelpView view, boolean failed) {
        view.mPreloadPageLoadFailed = failed;
    }

    static String getCachedPageAgentJs() {
        return cachedPageAgentJs;
    }

    static void setCachedPageAgentJs(String js) {
        cachedPageAgentJs = js;
    }

    static void executePageAgentCommandFor(AiHelpView view, String jsContent, String command) {
        view.executePageAgentCommand(jsContent, command);
    }

    static TextView getSearchTitleView(AiHelpView view) {
        return view.mSearchTitleView;
    }

    static SubscribeWebView getSearchWebView(AiHelpView view) {
        return view.mSearchWebView;
    }

    static void setHasAiAssistantLoadError(AiHelpView view, boolean hasError) {
        view.hasAiAssistantLoadError = hasError;
    }

    static View getErrorContainerView(AiHelpView view) {
        return view.errorContainerView;
    }

    static void showErrorPageFor(AiHelpView view, int errorCode, CharSequence description) {
        view.showErrorPage(errorCode, description);
    }

    static void handleAiHelpProtocolFor(AiHelpView view, String url) {
        view.handleAiHelpProtocol(url);
    }

    static String getMainWebUrl(AiHelpView view) {
        return view.mainWebUrl;
    }
}
