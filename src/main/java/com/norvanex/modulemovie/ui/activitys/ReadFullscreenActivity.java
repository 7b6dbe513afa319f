/*
 * Shows a web novel page as paginated reader text. A hidden WebView loads the book URL, and
 * injected script hands the page HTML back through a JavaScript interface. onHtml then extracts
 * the title, body and next link, using host rules fetched from a server or built-in fallback
 * selectors. The first extracted part is loaded into the TxtReaderView and later parts are
 * appended. The WebView is sent on to the next page ahead of time, and that page waits in
 * pendingState until the reader reaches its end. Reading aloud goes through ReadAloudService,
 * whose status and progress arrive as EventBus events that scroll the reader and update the
 * controls.
 */
package com.norvanex.modulemovie.ui.activitys;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.bifan.txtreaderlib.bean.TxtChar;
import com.bifan.txtreaderlib.bean.TxtMsg;
import com.bifan.txtreaderlib.event.ReadAloudEvent;
import com.bifan.txtreaderlib.event.TtsAlertEvent;
import com.bifan.txtreaderlib.event.TtsStatusEvent;
import com.bifan.txtreaderlib.interfaces.CenterAreaClickListener;
import com.bifan.txtreaderlib.interfaces.Chapter;
import com.bifan.txtreaderlib.interfaces.LoadListener;
import com.bifan.txtreaderlib.interfaces.PageChangeListener;
import com.bifan.txtreaderlib.interfaces.PageEdgeListener;
import com.bifan.txtreaderlib.interfaces.SliderListener;
import com.bifan.txtreaderlib.interfaces.TextSelectListener;
import com.bifan.txtreaderlib.js.JsHtmlInterface;
import com.bifan.txtreaderlib.main.TxtConfig;
import com.bifan.txtreaderlib.main.TxtReaderView;
import com.bifan.txtreaderlib.read.ReadAloudService;
import com.bifan.txtreaderlib.ui.ChapterList;
import com.bifan.txtreaderlib.utils.readUtil.analyzeRule.AnalyzeRule;
import com.bifan.txtreaderlib.utils.readUtil.webBook.Book;
import com.example.moduledatabase.task.SaveHistoryTask;
import com.example.moduledatabase.utils.UserPreferences;
import com.geek.thread.GeekThreadPools;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.beans.BookShelf;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.ToastUtils;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.moduleadblock.AdBlocker;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulemovie.R;
import app.urls.ApiUrls;
import com.norvanex.modulenetrequest.utils.TousuUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as the HtmlCallback of the JS interface it registers, so page HTML sent from the WebView
 * arrives in onHtml.
 */
public class ReadFullscreenActivity extends AppCompatActivity implements JsHtmlInterface.HtmlCallback {

    /**
     * Created on first use by applyReadLight with reference counting switched off, so a single
     * release undoes any number of acquires. It is non-null only while the keep-screen-on
     * preference is active.
     */
    private PowerManager.WakeLock wakeLock;
    protected View topBar;
    protected View bottomBar;
    protected TxtReaderView readerView;
    protected ChapterList chapterList;//因为更新章节数据后要重新实例化出新的，所以此处不可以为final！
    /**
     * Loads the source pages. The reader works from the HTML this view hands back, not from what
     * it displays.
     */
    private SysWebView webView;
    protected View coverView;

    /**
     * Set from the intent's play extra. When true, showContent starts reading aloud one second
     * after text is first shown, unless the service is already running.
     */
    private boolean autoPlay;


    protected View menuTop;//顶部菜单
    protected View menuBottom;//底部菜单
    /**
     * Assigned only in startWebLoading, so it stays null until the rule request has answered. The
     * JS interface, the history task and the launchers receive it.
     */
    private ReadFullscreenActivity activityRef;
    protected MenuViews menuViews = new MenuViews();

    //章节和进度提示
    protected View chapterMsgView;
    protected TextView chapterNameView;
    protected TextView chapterProgressView;

    protected View clipboardView;


    //各样式的文字颜色
    private final int[] styleColors = {Color.parseColor("#4a453a"), Color.parseColor("#505550"), Color.parseColor("#453e33"),
            Color.parseColor("#8f8e88"), Color.parseColor("#27576c")};
    //TXT选中
    protected String selectedString;

    /**
     * Document title read when a page finishes or is re-read. onHtml uses it as the chapter title
     * when no title rule is set.
     */
    private String webTitle;


    /**
     * The rule fields are filled by loadRuleFromServer from the JSON keys content, ntpage, ntcha,
     * titler and nextjs. When titleRule is empty, onHtml ignores the rules and uses built-in
     * selectors.
     */
    private String contentRule;
    private String pageRule;
    private String nextChapterRule;
    private String titleRule;
    private String nextScript;
    /**
     * Holds either the next page or chapter URL found by onHtml, or the sentinel click when no
     * link was found. With click, turnPage runs a script inside the page instead of navigating.
     */
    private String nextTarget;
    /**
     * Last text extracted by onHtml, with its title line already prepended.
     */
    private String pendingContent;
    /**
     * All text passed to loadText so far, each part led by a newline. While it is empty, the next
     * parsed page starts new reader text instead of being appended.
     */
    private String accumulatedContent = "";
    /**
     * True at a book's start and after a page with no next-page link. The next parsed part then
     * gets the fixed reading prefix on its title line.
     */
    private boolean firstPage = true;
    /**
     * Raw HTML of the last page that yielded text. onHtml drops an identical delivery, so repeated
     * reads of an unchanged page add nothing.
     */
    private String lastContent = "";
    /**
     * Counts empty extractions in onHtml. The fourth one counted since the last switch replaces
     * contentRule with the whole body text.
     */
    private double emptyRetries = 0;
    /**
     * Title reported by the chrome client. It is the fallback when a rule or the document gives no
     * title, and it becomes the bookshelf name.
     */
    private String pageTitle = "";
    /**
     * Prefetch slot. It is null before any page is parsed and holds the marker waityjinput while
     * the WebView fetches the next page. Once that page arrives it holds the page's HTML, kept
     * until turnPage feeds it back to onHtml.
     */
    private String pendingState;
    /**
     * Host script run on each finished page before its HTML is read. When it is absent, images are
     * stripped instead.
     */
    private String preJs;


    private boolean readingPaused;

    /**
     * paragraphStart and paragraphEnd bound the half-open paragraph range last sent to the speech
     * service. paragraphOffset is the char index where paragraphStart begins, because the service
     * reports positions relative to the spoken text.
     */
    private int paragraphStart;
    private int paragraphEnd;
    private int paragraphOffset;
    private View webLayout;
    private View loadingView;
    protected TextView chapterTitleTop;
    protected TextView chapterMenuLabel;
    protected TextView progressText;
    protected TextView settingText;
    private View toggleButton;
    private ImageView readButton;
    private View clockView;
    private TextView downloadView;
    private String downloadLink;

    /**
     * The URL the book was opened with. It keys the rule lookup, the allowed navigation host and
     * the bookshelf entry.
     */
    private String bookUrl;
    private Toast toast;
    /**
     * Latest page URL and title, saved to the bookshelf when leaving. Saving is skipped while
     * bookPageUrl is empty.
     */
    String bookPageUrl = "";
    String bookName = "";
    private TextView timeView;

    /**
     * Guards releaseResources so the progress save and the deferred cleanup happen once.
     */
    protected boolean released = false;


    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * Order matters here. initViews must run before setMenuVisible and applyReadLight, because
     * both use its views. The rule request is asynchronous, so the WebView starts from its
     * callback, after the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_fullscreen);


        getWindow()
                .addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Registers for the speech status, progress and alert events handled by the subscriber
        // methods below. releaseResources unregisters.
        BaseApplication.getAppContext().addActivity(this);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);


        // 9.0及以上允许内容延伸到刘海区域
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and above, the window may draw into the short-edge display cutout area.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        autoPlay = getIntent().getBooleanExtra("play", false);

        // The book URL drives both the rule lookup and the first page the WebView loads.
        bookUrl = getIntent().getStringExtra("url");
        //读取相关书籍配置信息
        loadRuleFromServer();

        // The download offer is fetched in parallel with the rules and shows its view only if a
        // link arrives.
        loadDownloadLink();


        initViews();

        //进来先显示切章按钮、加载提示和网页
        setMenuVisible(true);

        applyReadLight();
    }


    /**
     * Releasing the lock on pause and acquiring it on resume keeps the screen on only while the
     * reader is in front. The stored preference, not the lock's existence, decides whether to act.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isReadLight()) {
            if (wakeLock != null) wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReadLight()) {
            if (wakeLock != null) wakeLock.acquire();
        }
    }

    /**
     * Called at start and whenever the preference is switched on. UserPreferences is initialised
     * first because isReadLight reads from it. An existing lock is reused, and because it is not
     * reference counted a repeated acquire is harmless. The button switches to its close-keep-on
     * look.
     */
    private void applyReadLight() {
        UserPreferences.init(this);

        boolean b = isReadLight();
        if (b) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire();
            menuViews.alwaysLightView.setBackgroundResource(R.drawable.ignore_yellowline);
            menuViews.alwaysLightView.setText("关闭常亮");
        }
    }

    private boolean isReadLight() {
        return UserPreferences.getBoolean("readlight", false);
    }

    /**
     * Persists the choice first, so onPause and onResume follow it. Switching off releases and
     * drops the lock and restores the button. If no lock exists, the button is left unchanged.
     */
    private void setReadLight(boolean b) {
        UserPreferences.putBoolean("readlight", b);
        if (b) {
            applyReadLight();
        } else {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
                menuViews.alwaysLightView.setBackgroundResource(R.drawable.ignore_lightapp_white_line);

                menuViews.alwaysLightView.setText("开启常亮");
            }
        }
    }


    /**
     * true shows the next-page button, the loading hint and the source page while text is awaited.
     * false hides them: the page becomes GONE and takes no space, while the button and hint stay
     * INVISIBLE and keep their space.
     */
    private void setMenuVisible(boolean b) {
        if (b) {
            toggleButton.setVisibility(View.VISIBLE);//切章按钮
            loadingView.setVisibility(View.VISIBLE);//loading提示
            webLayout.setVisibility(View.VISIBLE);//web页
        } else {
            toggleButton.setVisibility(View.INVISIBLE);//切章按钮
            loadingView.setVisibility(View.INVISIBLE);//loading提示
            webLayout.setVisibility(View.GONE);//web页
        }


    }

    /**
     * Looks up the views and binds their handlers. onNewIntent calls it again; setOnClickListener
     * keeps one listener per view, so the click handlers are replaced, not stacked.
     */
    private void initViews() {
        chapterMsgView = findViewById(R.id.activity_hwtxtplay_chapter_msg);
        chapterNameView = (TextView) findViewById(R.id.chapter_name);
        chapterProgressView = (TextView) findViewById(R.id.chapter_progress);
        topBar = findViewById(R.id.activity_hwtxtplay_top);
        bottomBar = findViewById(R.id.activity_hwtxtplay_bottom);
        readerView = (TxtReaderView) findViewById(R.id.activity_hwtxtplay_readerView);
        // Both next-page controls call turnPage. It either consumes a prefetched page or moves the
        // WebView on.
        findViewById(R.id.tv_zjpj2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnPage();
            }
        });
        toggleButton = findViewById(R.id.tv_zjpj);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnPage();
            }
        });
        loadingView = findViewById(R.id.loading);
        webLayout = findViewById(R.id.ll_web);
        // Brings the source page back over the reader; btn_hide removes it again.
        findViewById(R.id.activity_origin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webLayout.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btn_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webLayout.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.iv_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        downloadView = findViewById(R.id.tv_download);

        // Posts downloadLink to the home screen by event, then launches it with an empty URL. The
        // view only becomes visible after loadDownloadLink has set the link.
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, downloadLink));
                ActivityLauncher.startMainActivityWithUrl(activityRef, "");
            }
        });
        chapterTitleTop = (TextView) findViewById(R.id.activity_hwtxtplay_chaptername);
        chapterMenuLabel = (TextView) findViewById(R.id.activity_hwtxtplay_chapter_menutext);
        progressText = (TextView) findViewById(R.id.activity_hwtxtplay_progress_text);
        settingText = (TextView) findViewById(R.id.activity_hwtxtplay_setting_text);
        //setmenu
        menuTop = findViewById(R.id.activity_hwtxtplay_menu_top);
        menuBottom = findViewById(R.id.activity_hwtxtplay_menu_bottom);
        //遮罩层
        coverView = findViewById(R.id.activity_hwtxtplay_cover);
        //粘贴板
        clipboardView = findViewById(R.id.activity_hwtxtplay_Clipboar);
        selectedText = (TextView) findViewById(R.id.activity_hwtxtplay_selected_text);

        //设置菜单
        menuViews.titleView = (TextView) findViewById(R.id.txtreader_menu_title);
        menuViews.subTitleView = (TextView) findViewById(R.id.txtreader_menu_title_sub);
        menuViews.subTitleView.setVisibility(View.VISIBLE);

        //报错
        TextView txtreader_menu_title_sub2 = (TextView) findViewById(R.id.txtreader_menu_title_sub2);
        // Opens the complaint dialog seeded with the subtitle text. onPageFinished writes the
        // current page URL into that subtitle.
        txtreader_menu_title_sub2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TousuUtil mTousuUtil = new TousuUtil(ReadFullscreenActivity.this, menuViews.subTitleView.getText().toString());
                mTousuUtil.show();
                mTousuUtil.setEtTitle(getString(R.string.book_tip2));
            }
        });
        timeView = (TextView) findViewById(R.id.tv_time);

        menuViews.readersView = findViewById(R.id.hsv_readers);
        menuViews.preChapterView = (TextView) findViewById(R.id.txtreadr_menu_chapter_pre);
        menuViews.nextChapterView = (TextView) findViewById(R.id.txtreadr_menu_chapter_next);
        menuViews.seekBar = (SeekBar) findViewById(R.id.txtreadr_menu_seekbar);
        menuViews.textSizeDelView = findViewById(R.id.txtreadr_menu_textsize_del);
        menuViews.textSizeView = (TextView) findViewById(R.id.txtreadr_menu_textsize);
        menuViews.textSizeAddView = findViewById(R.id.txtreadr_menu_textsize_add);
        menuViews.boldView = findViewById(R.id.txtreadr_menu_textsetting1_bold);
        menuViews.coverModeView = findViewById(R.id.txtreadr_menu_textsetting2_cover);
        menuViews.shearModeView = findViewById(R.id.txtreadr_menu_textsetting2_shear);
        menuViews.translateModeView = findViewById(R.id.txtreadr_menu_textsetting2_translate);
        menuViews.alwaysLightView = (TextView) findViewById(R.id.txtreadr_menu_alway_light);
        menuViews.alwaysLightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setReadLight(!isReadLight());
            }
        });
        readButton = (ImageView) findViewById(R.id.iv_read);
        // handleMediaButton picks start, restart or stop from the service's current state, so the
        // button needs no state of its own.
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean playing = ReadAloudService.isRunning;
                if (!playing) {
                    handleMediaButton("mediaBtnPlay");
                } else {
                    handleMediaButton("mediaBtnPlay");
                }

            }
        });

        clockView = findViewById(R.id.iv_clock);
        clockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReadAloudService.setTimer(activityRef, 10);
            }
        });

        findViewById(R.id.tv_changeread).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system text-to-speech settings by action string.
                // FLAG_ACTIVITY_NEW_TASK starts them as their own task.
                Intent ttsSettingsIntent = new Intent();
                ttsSettingsIntent.setAction("com.android.settings.TTS_SETTINGS");
                ttsSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(ttsSettingsIntent);
            }
        });
        findViewById(R.id.tv_getread).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startMainActivityWithUrl(activityRef, ApiUrls.getBaseUrl() + "read.html");
            }
        });

        // The speech rate lives in the CONFIG preferences under speechRate, default 33, on the
        // bar's own scale. If speech is already running, it is paused and resumed, the same step
        // used after the rate is changed below.
        AppCompatSeekBar acs_speed = (AppCompatSeekBar) findViewById(R.id.acs_speed);
        SharedPreferences preference = BaseApplication.getAppContext().getSharedPreferences("CONFIG",
                MODE_PRIVATE);
        int speechRate = preference.getInt("speechRate", 33);
        acs_speed.setProgress(speechRate);
        if (ReadAloudService.isRunning) {
            ReadAloudService.pause(this);
            ReadAloudService.resume(this);
        }

        acs_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The rate is saved only when the thumb is released, not on every change. Speech that
            // is running is then paused and resumed.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences preference = BaseApplication.getAppContext().getSharedPreferences("CONFIG",
                        MODE_PRIVATE);
                preference.edit().putInt("speechRate", seekBar.getProgress()).apply();
                if (ReadAloudService.isRunning) {
                    ReadAloudService.pause(ReadFullscreenActivity.this);
                    ReadAloudService.resume(ReadFullscreenActivity.this);
                }
            }
        });


        //样式设置
        menuViews.style1View = findViewById(R.id.hwtxtreader_menu_style1);
        menuViews.style2View = findViewById(R.id.hwtxtreader_menu_style2);
        menuViews.style3View = findViewById(R.id.hwtxtreader_menu_style3);
        menuViews.style4View = findViewById(R.id.hwtxtreader_menu_style4);
        menuViews.style5View = findViewById(R.id.hwtxtreader_menu_style5);

        //绑定菜单相关事件
        bindMenuListeners();


    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only a different non-empty URL reloads: the reader text is cleared, the rule is fetched
        // again, and the views and listeners are bound again. pendingState is cleared; lastContent,
        // firstPage and nextTarget keep their values.
        String url = intent.getStringExtra("url");
        // The play flag is updated for any new intent, even when the URL is unchanged and nothing
        // reloads.
        autoPlay = intent.getBooleanExtra("play", false);
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.equals(bookUrl, url)) {
                bookUrl = url;
                accumulatedContent = "";
                pendingState = null;
                readerView.getTxtReaderContext().clear();
                loadRuleFromServer();
                initViews();
                setMenuVisible(true);
            }
        }

        super.onNewIntent(intent);
    }

    /**
     * Runs on the main thread from either callback of the rule request. It must set activityRef
     * before initWebView, which hands it to the JS interface.
     */
    private void startWebLoading() {
        activityRef = this;


        initWebView();

    }




    /**
     * Registers JSInterface before the first load so the injected scripts can call
     * JSInterface.html. Network images are blocked because only text is extracted. allowedHost is
     * derived from bookUrl and limits navigation. If it cannot be derived, it keeps its previous
     * value.
     */
    private void initWebView() {
        webView = findViewById(R.id.web);
        JsHtmlInterface jsInterface = new JsHtmlInterface(activityRef);
        webView.addJavascriptInterface(jsInterface, "JSInterface");
        if (!TextUtils.isEmpty(userAgent))
            webView.getSettings().setUserAgentString(userAgent);

        webView.getSettings().setBlockNetworkImage(true);
        try {
            allowedHost = UrlUtils.getDomain(bookUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl(bookUrl);
        webView.setWebViewClient(new WebViewClient() {


            // Records the page URL and host for the ad filter. If the URL does not parse,
            // currentPageUrl is still updated but currentHost keeps the previous page's value.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    currentPageUrl = url;
                    currentHost = new URL(currentPageUrl).getHost();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageStarted(view, url, favicon);
            }


            // Requests that the ad filter flags get an empty response. Any exception falls through
            // to the default loading.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
                try {
                    String url = webResourceRequest.getUrl().toString();
                    if (AdBlocker.getInstance().isAd(currentPageUrl, currentHost, url)) {
                        return AdBlocker.emptyResponse();
                    }
                } catch (Exception e) {

                }
                return super.shouldInterceptRequest(view, webResourceRequest);
            }

            // Returning false lets the WebView load the URL. Only http and https URLs pass, and
            // only when their domain contains allowedHost or is contained in it, so a subdomain of
            // the book's domain is allowed. Other schemes, other domains and parse errors return
            // true and are not loaded.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                try {
                    if (webResourceRequest.getUrl().toString().startsWith("http")) {
                        String host = UrlUtils.getDomain(webResourceRequest.getUrl().toString());
                        return !(host.contains(allowedHost) || allowedHost.contains(host));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            // Each finished load hands the HTML over again, so a navigation started by turnPage
            // ends in a new onHtml call. bookPageUrl is refreshed here as well as in onHtml.
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    webTitle = webView.getTitle();
                    if (menuViews.subTitleView != null) {
                        menuViews.subTitleView.setText(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Without a host content rule, some elements are removed before the fallback
                    // extraction sees the page. These are links shorter than ten characters and
                    // buttons whose text lacks 下一 (next).
                    if (TextUtils.isEmpty(contentRule))
                        webView.evaluateJavascript("var as=document.querySelectorAll(\"a\");\n" +
                                "for(var i=0;i<as.length;i++){\n" +
                                "if(as[i].innerText.length<10&&as[i].innerText.indexOf(\"下一\")==-1){\n" +
                                "as[i].remove();\n" +
                                "}\n" +
                                "}\n" +
                                "var as=document.querySelectorAll(\"button\");\n" +
                                "for(var i=0;i<as.length;i++){\n" +
                                "if(as[i].innerText.indexOf(\"下一\")==-1){\n" +
                                "as[i].remove();\n" +
                                "}\n" +
                                "}", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    // With no preJs, images are removed and the whole outerHTML is sent back at
                    // once. With a preJs rule, that script runs first and the HTML is read 500 ms
                    // later, so its changes are included.
                    if (TextUtils.isEmpty(preJs)) {//先去除所有图片
                        view.evaluateJavascript("javascript:" +
                                        "var imgs=document.querySelectorAll(\"img\");" +
                                        "for(var i=0;i<imgs.length;i++){imgs[i].remove();}" +
                                        "var txt=document.getElementsByTagName('html')[0].outerHTML;" +
                                        "JSInterface.html(txt);",
                                null);

                    } else {//先执行预处理脚本
                        view.evaluateJavascript(preJs, null);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.evaluateJavascript("javascript:" +
                                                "var txt=document.getElementsByTagName('html')[0].outerHTML;" +
                                                "JSInterface.html(txt);",
                                        null);
                            }
                        }, 500);
                    }
                    bookPageUrl = url;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.onPageFinished(view, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {


            // Alerts, confirms and prompts from the page are cancelled and reported as handled. No
            // dialog appears over the reader, and the page script carries on.
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                jsResult.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                jsResult.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                jsPromptResult.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                pageTitle = title;

                super.onReceivedTitle(webView, title);
            }
        });

    }


    /**
     * Page URL and host at the latest page start, passed to the ad filter with each request.
     */
    private String currentPageUrl = "";
    private String currentHost = "";
    /**
     * Last speech status delivered to onTtsEvent. handleMediaButton treats it as STOP whenever the
     * service is not running.
     */
    private ReadAloudEvent.Status ttsState = ReadAloudEvent.Status.STOP;
    /**
     * Book domain taken from bookUrl; shouldOverrideUrlLoading compares each link's domain with
     * it.
     */
    private String allowedHost = "";

    /**
     * While playing, the play command stops the service and hides the timer, clock and reader
     * list. While paused, or stopped (or not running), it reads from the current page. In NEXT it
     * does nothing. In the PLAY and PAUSE states, commands other than mediaBtnPlay are ignored.
     */
    public void handleMediaButton(String cmd) {
        boolean playing = ReadAloudService.isRunning;
        if (!playing) {
            ttsState = ReadAloudEvent.Status.STOP;

        }
        switch (ttsState) {
            case PLAY:
                switch (cmd) {
                    case "mediaBtnPlay":
                        ReadAloudService.stop(this);
                        readButton.setImageResource(R.drawable.book_read);
                        timeView.setVisibility(View.GONE);
                        clockView.setVisibility(View.GONE);
                        menuViews.readersView.setVisibility(View.GONE);
                        break;
                }
                break;
            case PAUSE:
                switch (cmd) {
                    case "mediaBtnPlay":
                        readUnreadContent();
                        break;
                }
                break;
            case NEXT:
                break;
            default:
                readUnreadContent();
        }
    }

    /**
     * Speaks from the paragraph holding the current page's first character to the last loaded
     * paragraph. Example: if the page starts in paragraph 12 and 40 are loaded, paragraphs 12 to
     * 39 are joined. paragraphOffset becomes paragraph 12's first char index. The current first
     * lines and the chapter title also go to the service; pageTitle is used when there are no
     * chapters. Errors are printed and nothing plays.
     */
    private void readUnreadContent() {
        try {
            readingPaused = false;
            paragraphStart = readerView.getTxtReaderContext().getPageData().getCurrentPage().getFirstChar().paragraphIndex;
            paragraphOffset = readerView.getTxtReaderContext().getParagraphData().getParagraphStartCharIndex(paragraphStart);


            paragraphEnd = readerView.getTxtReaderContext().getParagraphData().getParagraphNum();
            String allString = "";
            for (int i = paragraphStart; i < paragraphEnd; i++) {
                String old = readerView.getTxtReaderContext().getParagraphData().getParagraphStr(i);
                allString += old;
            }
            String lastLine = readerView.getCurrentFirstLines().toString();
            String chapterTitle = readerView.getCurrentChapter() != null ? readerView.getCurrentChapter().getTitle() : pageTitle;

            // Nothing is sent when the range holds no text, for example when the page is already
            // in the last paragraph's end.
            if (!TextUtils.isEmpty(allString))
                ReadAloudService.play(this, false, allString, lastLine, chapterTitle, false, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTtsEvent(TtsStatusEvent event) {//播放状态改变
        // The assignment inside the switch stores every status in ttsState before branching.
        switch ((ttsState = event.getStatus())) {
            case STOP:
                break;
            // Playing swaps in the pause icon and shows the timer, the clock and the reader list.
            // The list view is looked up again because releaseResources may have dropped
            // menuViews' references.
            case PLAY:
                readButton.setImageResource(R.drawable.ic_pause_outline_24dp);
                timeView.setVisibility(View.VISIBLE);
                clockView.setVisibility(View.VISIBLE);
                try {
                    menuViews.readersView = findViewById(R.id.hsv_readers);
                    menuViews.readersView.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }


                break;
            case PAUSE:
                break;
            // NEXT speaks any paragraphs appended since the last range. Example: with paragraphEnd
            // 40 and 55 now loaded, paragraphs 40 to 54 are joined and paragraphOffset moves to
            // paragraph 40's first char. With no new paragraphs, nothing is sent.
            case NEXT:

                int p = readerView.getTxtReaderContext().getParagraphData().getParagraphNum();
                if (p > paragraphEnd) {
                    paragraphStart = paragraphEnd;
                    paragraphOffset = readerView.getTxtReaderContext().getParagraphData().getParagraphStartCharIndex(paragraphStart);

                    paragraphEnd = p;
                    String allString = "";
                    for (int i = paragraphStart; i < paragraphEnd; i++) {
                        String old = readerView.getTxtReaderContext().getParagraphData().getParagraphStr(i);
                        allString += old;
                    }
                    String lastLine = readerView.getCurrentFirstLines().toString();
                    String chapterTitle = readerView.getCurrentChapter() != null ? readerView.getCurrentChapter().getTitle() : pageTitle;


                    if (!TextUtils.isEmpty(allString))
                        ReadAloudService.play(this, false, allString, lastLine, chapterTitle, false, 2);

                }
                break;
        }

    }

    /**
     * READ_ALOUD_START carries an index relative to the spoken text, and adding paragraphOffset
     * gives the index in the whole book. Example: offset 1200 plus index 35 is char 1235. The
     * reader then scrolls to the paragraph before the one holding it, clamped at 0, leaving one
     * paragraph above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTtsAloudEvent(ReadAloudEvent event) {//播放事件
        switch (event.getAction()) {
            case "READ_ALOUD_START":
                int charIndex = paragraphOffset + event.getCharIndex();
                int pIndex = readerView.getTxtReaderContext().getParagraphData().findParagraphIndexByCharIndex(charIndex);

                int topIndex = pIndex - 1;
                if (topIndex < 0) topIndex = 0;
                readerView.scrollToParagraph(topIndex);

                break;
            case "READ_ALOUD_END":
                break;
            case "READ_ALOUD_NUMBER":
                break;
            case "AUDIO_SIZE":
                break;
            case "AUDIO_DUR":
                break;
            case "ERROR_TIP":
                // When the engine is missing, the dialog button opens the read.html page under the
                // API base URL. The play controls are reset to their stopped look.
                AppUtils.showMessage(this, -1, com.bifan.txtreaderlib.R.string.tip, com.bifan.txtreaderlib.R.string.no_tts_download, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        ActivityLauncher.startMainActivityWithUrl(ReadFullscreenActivity.this, ApiUrls.getBaseUrl() + "read.html");
                        readButton.setImageResource(R.drawable.book_read);
                        timeView.setVisibility(View.GONE);
                        clockView.setVisibility(View.GONE);
                        menuViews.readersView.setVisibility(View.GONE);

                        return false;
                    }
                });

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTtsAlertEvent(TtsAlertEvent event) {
        showTtsAlert(event.getMessage());
    }

    /**
     * Alert text from the speech service is shown in the timer label.
     */
    public void showTtsAlert(String msg) {
        timeView.setText(msg);
    }


    /**
     * Turns one page's HTML into reader text, and drops HTML identical to the last accepted page.
     * While pendingState holds the marker, the HTML is parked there as the prefetched page and
     * nothing else happens. Otherwise it extracts the text, loads or appends it, saves history and
     * sets the marker. It then calls turnPage, so the following page is parsed only when the
     * reader reaches its end. Being synchronized, overlapping deliveries run one at a time.
     */
    @Override
    public synchronized void onHtml(String content) {

        if (TextUtils.equals(lastContent, content)) return;
        if (TextUtils.equals("waityjinput", pendingState)) {
            pendingState = content;
            return;
        }

        // The rule engine evaluates rule strings against this HTML, with the current page URL set
        // as the book URL.
        String testUrl = currentPageUrl;
        Book book = new Book();
        book.setBookUrl(testUrl);
        AnalyzeRule analyzeRule = new AnalyzeRule(book);
        analyzeRule.setContent(content);

        String title, ctext;
        List<String> nextList;
        // Without a title rule, the body comes from the first non-empty of six fixed selectors,
        // the last being the whole body text. The title comes from the document title. The next
        // link comes from anchors reading 下一页 or 下页 (next page).
        if (TextUtils.isEmpty(titleRule)) {
            ctext = analyzeRule.getString("class.content@text");
            if (TextUtils.isEmpty(ctext))
                ctext = analyzeRule.getString("id.content@text");
            if (TextUtils.isEmpty(ctext))
                ctext = analyzeRule.getString("id.chaptercontent@html");
            if (TextUtils.isEmpty(ctext))
                ctext = analyzeRule.getString("class.chaptercontent@html");
            if (TextUtils.isEmpty(ctext))
                ctext = analyzeRule.getString("class.nr_nr@html");
            if (TextUtils.isEmpty(ctext))
                ctext = analyzeRule.getString("tag.body@text");
            title = webTitle;

            nextList = analyzeRule.getStringList("text.下一页@href", true);
            if (nextList.isEmpty())
                nextList = analyzeRule.getStringList("text.下页@href", true);
        } else {
            // With rules, only the last line of the title result is kept, trimmed. For example, a
            // result with a site name on one line and a chapter name on the next yields the
            // chapter name.
            ctext = analyzeRule.getString(contentRule);
            title = analyzeRule.getString(titleRule);
            String[] titles = title.split("\n");
            if (titles.length > 0)
                title = titles[titles.length - 1].trim();

            nextList = analyzeRule.getStringList(pageRule, true);
        }
        if (TextUtils.isEmpty(title)) title = pageTitle;
        // An empty body is retried by reading the HTML again 700 ms later. lastContent is not
        // updated, so the same HTML is examined again instead of being dropped as a duplicate.
        if (TextUtils.isEmpty(ctext)) {
            // Trace: counts 0, 1 and 2 pass. At 3 the rule switches, the count resets to 0, and
            // the increment below makes it 1.
            if (emptyRetries > 2) {
                contentRule = "tag.body@text";
                emptyRetries = 0;
            }
            emptyRetries++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webTitle = webView.getTitle();
                    webView.evaluateJavascript("javascript:" +
                                    "var txt=document.getElementsByTagName('html')[0].outerHTML;" +
                                    "JSInterface.html(txt);",
                            null);
                }
            }, 700);

            return;
        }


        // lastContent is set only after text was found, so the dedupe check never blocks a retry
        // of an empty page.
        lastContent = content;
        // The first part of the book, or of a new chapter, gets the fixed reading prefix before
        // its title. Every part begins with its title line.
        if (firstPage || TextUtils.isEmpty(accumulatedContent)) {
            String auxTitle = "";
            auxTitle += "悦读：";
            auxTitle += title;
            title = auxTitle;

            ctext = title + "\n" + ctext;
            firstPage = false;
        } else {
            ctext = title + "\n" + ctext;
        }

        // No next-page link means the chapter ended. firstPage is set so the next part is
        // prefixed. The next link then comes from the next-chapter rule, or from anchors reading
        // 下一章 or 下章 (next chapter).
        if (nextList == null || nextList.size() == 0) {
            firstPage = true;
            nextList = analyzeRule.getStringList(TextUtils.isEmpty(nextChapterRule) ? "text.下一章@href" : nextChapterRule, true);
            if (nextList.isEmpty())
                nextList = analyzeRule.getStringList("text.下章@href", true);
        }
        // The first link found is used. With none, the sentinel click tells turnPage to act inside
        // the page.
        if (nextList.size() > 0) {
            nextTarget = nextList.get(0);
        } else {
            nextTarget = "click";
        }


        pendingContent = ctext;


        String finalTitle = title;
        // Saving history is started from the UI thread because it reads webView.getUrl(). It runs
        // on a new thread and is skipped unless the incognito flag reads 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isOpenIncognitog() == 0)
                    new Thread(new SaveHistoryTask(activityRef, finalTitle, webView.getUrl(), webView.getUrl())).start();
            }
        });

        // The first part starts the reader text through showContent. Later parts are appended on
        // the UI thread, and the loading views are hidden.
        if (TextUtils.isEmpty(accumulatedContent)) {
            showContent(ctext);
        } else {
            String finalCtext = ctext;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readerView.appendText(finalCtext, new LoadListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFail(TxtMsg chapterInfoMsg) {

                        }

                        @Override
                        public void onMessage(String message) {

                        }
                    });
                    setMenuVisible(false);
                }
            });
        }

        // The marker is set before turnPage runs, so turnPage skips its consume branch and
        // navigates. The HTML of the page it reaches is then parked by the check at the top of
        // this method.
        pendingState = "waityjinput";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bookPageUrl = webView.getUrl();
                bookName = pageTitle;
                turnPage();
            }
        });

    }

    /**
     * Main-thread handler for the delayed re-reads, the chapter highlight and the deferred
     * cleanup. It is created with the activity, on the main thread.
     */
    protected Handler handler = new Handler();


    /**
     * Fetches a JSON object with name and url. When url is not empty, the download view is shown
     * on the UI thread with name as its text. Failures, empty bodies and bad JSON leave the view
     * unchanged.
     */
    private void loadDownloadLink() {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(ApiUrls.getReaderDownloadUrl())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultStr = response.body().string();
                if (!TextUtils.isEmpty(resultStr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        String downloadName = jsonObject.getString("name");
                        downloadLink = jsonObject.getString("url");
                        if (!TextUtils.isEmpty(downloadLink)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadView.setVisibility(View.VISIBLE);
                                    downloadView.setText(downloadName);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private String userAgent;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages when nothing is being read aloud. While reading, the up case
        // falls into the down case, whose check also fails, so both reach the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!ReadAloudService.isRunning) {//仅在非朗读模式生效
                    readerView.prePage();
                    return true;
                }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!ReadAloudService.isRunning) {//仅在非朗读模式生效
                    readerView.nextPage();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The rule is looked up by the book's host. Rule fields are assigned in order, so a missing
     * key stops the later ones and leaves them unset. startWebLoading is posted from onResponse,
     * after the rules have been assigned, so the first page is parsed with them, or from onFailure.
     */
    private void loadRuleFromServer() {
        // The user agent comes from the intent's ua extra. It is read here so that initWebView,
        // which runs after the request answers, can apply it.
        userAgent = getIntent().getStringExtra("ua");

        try {
            // A bookUrl that does not parse throws here. The catch below prints it, and no request
            // is made.
            URL url = new URL(bookUrl);
            String host = url.getHost();
            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(ApiUrls.getReadRuleUrl() + host)
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startWebLoading();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resultStr = response.body().string();
                    // All rules are cleared before parsing, so no value from an earlier response
                    // survives. On an empty body they stay null and built-in extraction applies.
                    contentRule = null;
                    pageRule = null;
                    nextChapterRule = null;
                    titleRule = null;
                    nextScript = null;
                    preJs = null;
                    if (!TextUtils.isEmpty(resultStr)) {
                        try {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            String name = jsonObject.getString("name");
                            contentRule = jsonObject.getString("content");
                            pageRule = jsonObject.getString("ntpage");
                            nextChapterRule = jsonObject.getString("ntcha");
                            titleRule = jsonObject.getString("titler");
                            nextScript = jsonObject.getString("nextjs");

                            preJs = jsonObject.getString("prejs");


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startWebLoading();
                        }
                    });

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Loads all accumulated text into the reader; the first call adds a leading newline. On
     * success it titles the menu, applies the saved reader settings and hides the loading views. A
     * failure is shown as a toast. Binding onReachEnd to turnPage is what lets the end of the
     * shown text pull in the prefetched page. The autoplay check runs after one second.
     */
    private void showContent(String ContentStr) {
        accumulatedContent += "\n" + ContentStr;
        readerView.loadText(accumulatedContent, new LoadListener() {
            @Override
            public void onSuccess() {
                setTitleText("悦读模式");
                updateReaderSettings();
                setMenuVisible(false);
            }

            @Override
            public void onFail(TxtMsg chapterInfoMsg) {
                showToast("" + chapterInfoMsg);

            }

            @Override
            public void onMessage(String message) {

            }
        });
        readerView.setOnPageEndMoveListener(new TxtReaderView.PageEndMoveListener() {
            @Override
            public void onPageEndMove() {
            }
        });
        readerView.setOnPageEdgeListener(new PageEdgeListener() {
            @Override
            public void onReachStart() {
            }

            @Override
            public void onReachEnd() {
                //追加内容
                turnPage();
            }
        });
        //自动启动
        readerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoPlay && !ReadAloudService.isRunning) {
                    handleMediaButton("mediaBtnPlay");
                }

            }
        }, 1000);
    }


    /**
     * Takes one of three paths. A page parked in pendingState is handed to onHtml and nothing else
     * happens. With the sentinel click, a host script or the built-in script runs in the page.
     * Otherwise the WebView is pointed at nextTarget. An empty pendingState means no page is
     * waiting, so the loading views are shown first.
     */
    private void turnPage() {
        try {

            if (!TextUtils.isEmpty(pendingState) && !TextUtils.equals(pendingState, "waityjinput")) {
                onHtml(pendingState);
                return;
            }
            if (TextUtils.isEmpty(pendingState))
                this.setMenuVisible(true);

            // For click, the page is expected to change in place. The host nextScript path
            // schedules no re-read here.
            if (TextUtils.equals(nextTarget, "click")) {
                if (!TextUtils.isEmpty(nextScript)) {
                    webView.evaluateJavascript("javascript:" + nextScript, null);
                } else {
                    // The built-in next-page script is evaluated in the page. 700 ms later, the
                    // HTML is read back and passed to onHtml.
                    String iframePreFunc = "function(p,a,c,k,e,r){e=function(c){return c.toString(a)};if(!''.replace(/^/,String)){while(c--)r[e(c)]=k[c]||e(c);k=[function(e){return r[e]}];e=function(){return'\\\\w+'};c=1};while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+e(c)+'\\\\b','g'),k[c]);return p}";
                    String z1022 = "l h(a){2(3){j}2(a.4&&a.4.e>0){5 b=p;n(5 c=0;c<a.4.e;c++){2(a.4[c].f.g(k)!=-1){h(a.4[c]);b=7}}2(!b){8.9(a);8.9(\"u\");3=7;a.o()}}q{2(a.f.g(k)!=-1){8.9(a);8.9(\"s\");3=7;a.o()}}}l m(a){j 7}5 k=\"下一\";5 d=[\"r\",\"a\",\"y\",\"t\"];3=p;n(5 i=0;i<d.e;i++){v.w(d[i]).x((6)=>{2(3){j}2(6.f.g(k)!=-1&&m(6)){h(6)}})}";
                    webView.evaluateJavascript("javascript:eval(" + iframePreFunc + "('" + z1022 + "',35,35,'" + "||if|stoptag|children|var|item|true|console|log||||arr_dom|length|outerText|indexOf|bianliziji||return||function|isElementInViewport|for|click|false|else|button|111|div|222|document|querySelectorAll|forEach|span" + "'.split('|'),0,{}))", null);


                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webTitle = webView.getTitle();
                            webView.evaluateJavascript("javascript:" +
                                            "var txt=document.getElementsByTagName('html')[0].outerHTML;" +
                                            "JSInterface.html(txt);",
                                    null);
                        }
                    }, 700);
                }
            } else {
                // JSONObject.quote turns nextTarget into a quoted JavaScript string with its
                // quotes and backslashes escaped. The load that follows ends in onPageFinished and
                // so in onHtml.
                webView.evaluateJavascript("javascript:window.location=" + JSONObject.quote("" + nextTarget), null);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Syncs the menu with the reader's stored config: text size, bar colours, the bold and
     * page-switch buttons, and the switch mode itself. Codes are 1 cover, 2 translate and 3 shear;
     * other values leave the mode alone. When the text has chapters, a fresh ChapterList is built
     * whose items jump to a chapter's first paragraph. Otherwise the chapter menu label is hidden.
     */
    protected void updateReaderSettings() {

        if (readerView.getTxtReaderContext().getFileMsg() != null)
            bookTitle = readerView.getTxtReaderContext().getFileMsg().fileName;

        //字体大小显示
        menuViews.textSizeView.setText(readerView.getTextSize() + "");
        //背景色
        topBar.setBackgroundColor(readerView.getBackgroundColor());
        bottomBar.setBackgroundColor(readerView.getBackgroundColor());
        //字体设置
        updateBoldButton(readerView.getTxtReaderContext().getTxtConfig().bold);
        //翻页样式设置
        updatePageSwitchButtons(readerView.getTxtReaderContext().getTxtConfig().pageSwitchMode);
        //翻页效果
        int pageswtichcode = readerView.getTxtReaderContext().getTxtConfig().pageSwitchMode;
        if (pageswtichcode == 2) {//平移
            readerView.setPageSwitchByTranslate();
        } else if (pageswtichcode == 1) {//覆盖
            readerView.setPageSwitchByCover();
        } else if (pageswtichcode == 3) {
            readerView.setPageSwitchByShear();
        }
        //目录列表
        if (readerView.getChapters() != null && readerView.getChapters().size() > 0) {
            //实例化目录列表并设置目录列表样式
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(dm);
            // The list fills the screen below the top bar. Example: a 2340-pixel screen with a
            // 150-pixel bar gives a list 2190 pixels tall.
            int height = dm.heightPixels - topBar.getHeight();

            chapterList = new ChapterList(
                    this, height, readerView.getChapters(), readerView.getTxtReaderContext().getParagraphData().getCharNum());
            chapterList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Chapter bean = (Chapter) chapterList.getAdapter().getItem(position);
                    chapterList.dismiss();
                    readerView.loadFromProgress(bean.getStartParagraphIndex(), 0);
                }
            });
        } else {//暂未有章节信息
            hideViews(chapterMenuLabel);
        }

    }

    /**
     * settingText opens both menus and the cover. The helpers below attach the reader and menu
     * listeners, and they run again on every initViews.
     */
    protected void bindMenuListeners() {
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViews(menuTop, menuBottom, coverView);
            }
        });
        bindMenuTouch();
        bindSeekBar();
        bindCenterClick();
        bindPageChangeListener();
        bindSelectionListeners();
        bindStyleButtons();
        bindPageButtons();
    }

    private void bindPageButtons() {

        // true selects the previous chapter, false the next.
        menuViews.preChapterView.setOnClickListener(new PageTurnClickListener(true));
        menuViews.nextChapterView.setOnClickListener(new PageTurnClickListener(false));


        // Text size steps by 2 per tap, within TxtConfig's limits.
        menuViews.textSizeAddView.setOnClickListener(new TextSizeClickListener(true));
        menuViews.textSizeDelView.setOnClickListener(new TextSizeClickListener(false));


        menuViews.boldView.setOnClickListener(new BoldToggleClickListener());

        // The mode numbers match those read back in updateReaderSettings and
        // updatePageSwitchButtons.
        menuViews.translateModeView.setOnClickListener(new PageSwitchClickListener(2));
        menuViews.coverModeView.setOnClickListener(new PageSwitchClickListener(1));
        menuViews.shearModeView.setOnClickListener(new PageSwitchClickListener(3));

    }

    protected void bindStyleButtons() {
        // Each button pairs a resource background colour with the text colour at the same index in
        // styleColors.
        menuViews.style1View.setOnClickListener(new StyleClickListener(ContextCompat.getColor(this, R.color.hwtxtreader_stylecolor1), styleColors[0]));
        menuViews.style2View.setOnClickListener(new StyleClickListener(ContextCompat.getColor(this, R.color.hwtxtreader_stylecolor2), styleColors[1]));
        menuViews.style3View.setOnClickListener(new StyleClickListener(ContextCompat.getColor(this, R.color.hwtxtreader_stylecolor3), styleColors[2]));
        menuViews.style4View.setOnClickListener(new StyleClickListener(ContextCompat.getColor(this, R.color.hwtxtreader_stylecolor4), styleColors[3]));
        menuViews.style5View.setOnClickListener(new StyleClickListener(ContextCompat.getColor(this, R.color.hwtxtreader_stylecolor5), styleColors[4]));
    }

    protected void bindSelectionListeners() {
        // Selecting reports the text to showSelection, which stores it for copy and search.
        readerView.setOnTextSelectListener(new TextSelectListener() {
            @Override
            public void onSelectRange(TxtChar firstSelectedChar, TxtChar lastSelectedChar) {

            }

            @Override
            public void onSelecting(String currentChar) {
                showSelection(currentChar);
            }

            @Override
            public void onSelected(String currentChar) {
                showSelection(currentChar);
            }
        });

        // The slider shows the clipboard bar with the current selection, and hides it when
        // released.
        readerView.setOnSliderListener(new SliderListener() {
            @Override
            public void onSliderMove(TxtChar txtChar) {

            }

            @Override
            public void onShowSlider(String currentSelectedText) {
                showSelection(currentSelectedText);
                showViews(clipboardView);

            }

            @Override
            public void onReleaseSlider() {
                hideViews(clipboardView);
            }
        });

    }

    protected void bindPageChangeListener() {

        // progress is a fraction of the whole text. Example: 0.4567 gives c = 456, the label
        // 45.6%, and a seek bar value of 45.
        readerView.setPageChangeListener(new PageChangeListener() {
            @Override
            public void onPageChanged(float progress) {


                int c = (int) (1000 * progress);
                progressText.setText((float) c / 10 + "%");
                menuViews.seekBar.setProgress((int) (progress * 100));

                //当前阅读的章节
                Chapter currentChapter = readerView.getCurrentChapter();
                if (currentChapter != null) {
                    chapterTitleTop.setText(("" + currentChapter.getTitle()).trim());
                } else {
                    chapterTitleTop.setText("无章节");
                }
            }
        });
    }

    protected void bindCenterClick() {
        // A centre tap opens the menus through settingText. An outer tap while the bottom menu is
        // visible is consumed the same way. Otherwise false leaves the tap to the reader.
        readerView.setOnCenterAreaClickListener(new CenterAreaClickListener() {
            @Override
            public boolean onCenterClick(float widthPercentInView) {
                settingText.performClick();
                return true;
            }

            @Override
            public boolean onOutSideCenterClick(float widthPercentInView) {

                if (menuBottom.getVisibility() == View.VISIBLE) {
                    settingText.performClick();
                    return true;
                }

                return false;
            }


        });
    }


    /**
     * The menus consume every touch so taps do not reach the reader beneath them. Touching the
     * cover hides the menus and the chapter hint.
     */
    protected void bindMenuTouch() {
        //防止点击穿透
        menuTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        menuBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //点击其余区域收起
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideViews(menuTop, menuBottom, coverView, chapterMsgView);
                return true;
            }
        });
        // Toggles the chapter list below the top bar, and marks the current chapter 300 ms after
        // showing it. Without chapters, chapterList is null and the tap does nothing.
        View.OnClickListener chapterMsgShowClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterList != null) {
                    if (!chapterList.isShowing()) {
                        chapterList.showAsDropDown(topBar);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                //当前阅读的章节
                                Chapter currentChapter = readerView.getCurrentChapter();
                                if (currentChapter != null) {
                                    chapterList.setCurrentIndex(currentChapter.getIndex());
                                    chapterList.notifyDataSetChanged();
                                }


                            }
                        }, 300);
                    } else {
                        chapterList.dismiss();
                    }
                }
            }
        };

        chapterTitleTop.setOnClickListener(chapterMsgShowClick);
        chapterMenuLabel.setOnClickListener(chapterMsgShowClick);
        menuTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterList.isShowing()) {
                    chapterList.dismiss();
                }
            }
        });
    }

    /**
     * Dragging previews the chapter under the thumb through jumpToProgress without moving the
     * reader. The reader jumps only on ACTION_UP, via loadFromPercent with the bar value. The
     * touch listener returns false so the bar still handles the drag itself.
     */
    protected void bindSeekBar() {
        menuViews.seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int act = event.getAction();
                if (act == MotionEvent.ACTION_UP) {
                    readerView.loadFromPercent(menuViews.seekBar.getProgress());
                    hideViews(chapterMsgView);
                }
                return false;
            }
        });
        menuViews.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                if (fromUser) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            jumpToProgress(progress);
                        }
                    });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //收起章节进度提示
                hideViews(chapterMsgView);
            }
        });
    }

    /**
     * Shows the chapter that the bar percentage falls in, and that chapter's start as a share of
     * all characters, capped at 100%. Example: a start index of 5,000 in 20,000 chars shows 25%.
     * It needs chapterList, so a book without chapters shows nothing.
     */
    private void jumpToProgress(int progress) {
        if (readerView == null || chapterList == null) {
            return;
        }
        Chapter mapSeekBeans = readerView.getChapterFromProgress(progress);
        if (mapSeekBeans != null) {
            //计算百分比
            float percent = ((float) mapSeekBeans.getStartIndex()) / ((float) chapterList.getAllCharNum());
            if (percent > 1) {
                percent = 1;
            }
            //显示百分比
            showViews(chapterMsgView);
            chapterNameView.setText(mapSeekBeans.getTitle());
            chapterProgressView.setText((int) (percent * 100) + "%");
        }
    }

    protected TextView selectedText;


    /**
     * Stores the text for copy and search and shows its character count.
     */
    private void showSelection(String currentChar) {
        selectedString = currentChar;
        selectedText.setText("选中" + ((currentChar + "").length()) + "个文字");
    }


    /**
     * Picks the selected or normal bold icon. A null argument would fail when unboxed.
     */
    private void updateBoldButton(Boolean isBold) {
        int resid = R.drawable.ic_bold_normal;
        if (isBold)
            resid = R.drawable.ic_bold_selected;
        menuViews.boldView.setBackgroundDrawable(getResources().getDrawable(resid));
    }

    /**
     * Highlights one of three buttons. Values other than 1 to 3 leave all backgrounds as they are.
     */
    private void updatePageSwitchButtons(int pageSwitchMode) {

        if (pageSwitchMode == 1) {
            menuViews.translateModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
            menuViews.coverModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_selected);
            menuViews.shearModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
        } else if (pageSwitchMode == 2) {
            menuViews.translateModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_selected);
            menuViews.coverModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
            menuViews.shearModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
        } else if (pageSwitchMode == 3) {
            menuViews.translateModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
            menuViews.coverModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
            menuViews.shearModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_selected);
        }
    }

    protected void setTitleText(String title) {
        menuViews.titleView.setText("" + title);
    }

    protected void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }


    /**
     * Cancels the previous toast, so quick repeats replace each other instead of queueing.
     */
    protected void showToast(final String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Posts the current page URL to the home screen first, whatever the user picks next. While
     * reading aloud, OK finishes and cancel moves the task to the back instead. Otherwise the
     * shelf is checked on a pool thread and the dialog is built on the UI thread. A book already
     * on the shelf is updated at once. A new book is added only if the user confirms, and either
     * button then finishes.
     */
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, currentPageUrl));

        if (ReadAloudService.isRunning) {
            MessageDialog.show(ReadFullscreenActivity.this, getResources().getString(R.string.tip), getString(R.string.sure_quit_play)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    finish();
                    return false;
                }
            }).setCancelButton(R.string.back_play).setOkButton(R.string.sure).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    moveTaskToBack(true);
                    return false;
                }
            });
        } else {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    boolean isInBookshelf = isInBookshelf();

                    if (isInBookshelf) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog.show(ReadFullscreenActivity.this, getResources().getString(R.string.tip), getString(R.string.quit_read_msg)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        finish();
                                        return false;
                                    }
                                }).setCancelButton(getString(R.string.back_runing)).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        moveTaskToBack(true);
                                        return false;
                                    }
                                });
                                saveToBookshelf();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MessageDialog.show(ReadFullscreenActivity.this, getResources().getString(R.string.tip), getString(R.string.quit_read)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            saveToBookshelf();
                                            finish();
                                            return false;
                                        }
                                    }).setCancelButton(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            finish();
                                            return false;
                                        }
                                    }).setCancelButton(R.string.quit);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }


                }
            });
        }


    }


    /**
     * Parses the shelf JSON from preferences with Gson and looks for an entry whose url equals
     * bookUrl. An empty preference counts as an empty shelf. It reads preferences, so
     * onBackPressed calls it from a pool thread.
     */
    private boolean isInBookshelf() {


        com.google.gson.Gson gson = BrowserConfig.getInstance().getGson();
        String bookshelfjson = UserPreferences.getString("bookshelf", "");
        ArrayList<BookShelf> bookShelves;
        if (!TextUtils.isEmpty(bookshelfjson)) {
            bookShelves = gson.fromJson(bookshelfjson, new TypeToken<ArrayList<BookShelf>>() {
            }.getType());
        } else {
            bookShelves = new ArrayList<>();
        }

        for (int i = 0; i < bookShelves.size(); i++) {
            if (TextUtils.equals(bookShelves.get(i).getUrl(), bookUrl)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Runs on a pool thread and does nothing until a page URL is known. An entry whose url equals
     * bookUrl is moved to the front with the latest page URL, time and title. Otherwise a new
     * entry goes to the front. Both paths insert at index 0, so the shelf stays newest-first.
     */
    private void saveToBookshelf() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(bookPageUrl))
                    return;
                com.google.gson.Gson gson = BrowserConfig.getInstance().getGson();
                String bookshelfjson = UserPreferences.getString("bookshelf", "");
                ArrayList<BookShelf> bookShelves;
                if (!TextUtils.isEmpty(bookshelfjson)) {
                    bookShelves = gson.fromJson(bookshelfjson, new TypeToken<ArrayList<BookShelf>>() {
                    }.getType());
                } else {
                    bookShelves = new ArrayList<>();
                }

                for (int i = 0; i < bookShelves.size(); i++) {
                    if (TextUtils.equals(bookShelves.get(i).getUrl(), bookUrl)) {
                        BookShelf bookShelf = bookShelves.get(i);
                        bookShelf.setUrl(bookPageUrl);
                        bookShelf.setTime(System.currentTimeMillis());
                        bookShelf.setTitle(bookName);

                        bookShelves.remove(i);
                        bookShelves.add(0, bookShelf);
                        UserPreferences.putString("bookshelf", gson.toJson(bookShelves));
                        ToastUtils.show(getString(R.string.update_book_success));
                        return;
                    }
                }

                BookShelf bookShelf = new BookShelf();
                bookShelf.setTitle(bookName);
                bookShelf.setTime(System.currentTimeMillis());
                bookShelf.setUrl(bookPageUrl);

                bookShelves.add(0, bookShelf);
                UserPreferences.putString("bookshelf", gson.toJson(bookShelves));
                ToastUtils.show(getString(R.string.add_book_success));
            }
        });


    }

    /**
     * finishAndRemoveTask also removes the task from recents, so every finish here does that too,
     * including from the dialog buttons.
     */
    @Override
    public void finish() {

        finishAndRemoveTask();
    }

    protected String bookPath = null;
    protected String bookTitle = null;

    /**
     * Bound from the layout as a click handler. It copies through ClipboardManager.setText, then
     * clears the selection and hides the bar whether or not anything was copied.
     */
    public void onCopyText(View v) {

        if (!TextUtils.isEmpty(selectedString)) {
            showToast("已经复制到粘贴板");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(selectedString + "");
        }
        showSelection("");
        readerView.releaseSelectedState();

        hideViews(clipboardView);
    }

    /**
     * Sends the selected text to the home screen as its target, launches it, then clears the
     * selection and hides the bar.
     */
    public void onSearchText(View v) {
        if (!TextUtils.isEmpty(selectedString)) {
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, selectedString));
            ActivityLauncher.startMainActivityWithUrl(activityRef, "");
        }
        showSelection("");
        readerView.releaseSelectedState();
        hideViews(clipboardView);
    }

    /**
     * Stops speech and unregisters from EventBus on every call, but the progress save and the
     * deferred cleanup run once. The cleanup waits 300 ms. It then clears the reader text, drops
     * pending handler work, dismisses and destroys the chapter list and drops menuViews.
     */
    protected void releaseResources() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        BaseApplication.getAppContext().removeActivity(this);
        ReadAloudService.stop(this);
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (!released) {
            released = true;

            if (readerView != null) {
                readerView.saveProgress();
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (readerView != null)
                        readerView.getTxtReaderContext().clear();
                    if (handler != null)
                        handler.removeCallbacksAndMessages(null);
                    if (chapterList != null) {
                        if (chapterList.isShowing()) {
                            chapterList.dismiss();
                        }
                        chapterList.onDestroy();
                        chapterList = null;
                    }
                    menuViews = null;
                }
            }, 300);

        }
    }

    /**
     * Holder for the menu views, filled by initViews. releaseResources nulls it 300 ms after
     * cleanup starts.
     */
    protected class MenuViews {
        public TextView titleView;
        public TextView subTitleView;
        public TextView preChapterView, nextChapterView;
        public SeekBar seekBar;
        public View textSizeDelView, textSizeAddView;
        public TextView textSizeView;
        public View boldView, coverModeView, shearModeView, translateModeView;
        public TextView alwaysLightView;
        public View readersView;
        public View style1View, style2View, style3View, style4View, style5View;
    }


    /**
     * Applies a background and text colour pair to the reader and paints both bars with the
     * background colour.
     */
    private class StyleClickListener implements View.OnClickListener {

        private int bgColor;
        private int textColor;

        public StyleClickListener(int bgColor, int textColor) {
            this.bgColor = bgColor;
            this.textColor = textColor;
        }

        @Override
        public void onClick(View v) {
            try {
                readerView.setStyle(bgColor, textColor);
                topBar.setBackgroundColor(bgColor);
                bottomBar.setBackgroundColor(bgColor);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Steps the text size by 2. A step past MAX_TEXT_SIZE or MIN_TEXT_SIZE is ignored, so at one
     * below the maximum an increase does nothing.
     */
    private class TextSizeClickListener implements View.OnClickListener {
        private Boolean increase;

        public TextSizeClickListener(Boolean increase) {
            this.increase = increase;
        }

        @Override
        public void onClick(View v) {
            try {
                int curTextSize = readerView.getTextSize();
                if (increase) {
                    if (curTextSize + 2 <= TxtConfig.MAX_TEXT_SIZE) {
                        readerView.setTextSize(curTextSize + 2);
                        menuViews.textSizeView.setText((curTextSize + 2) + "");
                    }
                } else {
                    if (curTextSize - 2 >= TxtConfig.MIN_TEXT_SIZE) {
                        readerView.setTextSize(curTextSize - 2);
                        menuViews.textSizeView.setText((curTextSize - 2) + "");
                    }
                }
            } catch (Exception e) {

            }

        }
    }


    /**
     * true jumps to the previous chapter, false to the next.
     */
    private class PageTurnClickListener implements View.OnClickListener {
        private Boolean increase;

        public PageTurnClickListener(Boolean increase) {
            this.increase = increase;
        }

        @Override
        public void onClick(View v) {
            if (increase) {
                readerView.jumpToPreChapter();
            } else {
                readerView.jumpToNextChapter();
            }
        }
    }

    /**
     * Sets the reader's page-switch mode and highlights its button: 1 cover, 2 translate, 3 shear.
     */
    private class PageSwitchClickListener implements View.OnClickListener {
        private int mode;

        public PageSwitchClickListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            if (mode == 1) {
                readerView.setPageSwitchByCover();
            } else if (mode == 2) {
                readerView.setPageSwitchByTranslate();
            }
            if (mode == 3) {
                readerView.setPageSwitchByShear();
            }
            updatePageSwitchButtons(mode);
        }
    }

    /**
     * Flips bold based on the reader's own config, so the button always follows the reader rather
     * than a local flag.
     */
    private class BoldToggleClickListener implements View.OnClickListener {

        public BoldToggleClickListener() {
        }

        @Override
        public void onClick(View v) {
            Boolean isBold = readerView.getTxtReaderContext().getTxtConfig().bold;
            readerView.setTextBold(!isBold);
            updateBoldButton(!isBold);
        }
    }


}
