/*
 * Turns a web novel page into a paged text reader. The book URL is loaded in a hidden WebView, and
 * each page's HTML comes back through a JavaScript bridge into parseChapterContent. That method
 * pulls out the title, body text and next link, using rules for the site or built-in fallback
 * selectors, and feeds the text to a TxtReaderView. Startup first requests the site's rules over
 * HTTP; the WebView is set up only after that request returns or fails. Pages are chained: once a
 * page is shown, the next one is fetched straight away and parked in loadState until the reader
 * reaches the bottom edge. Read-aloud runs through ReadAloudService and EventBus status events,
 * and leaving the screen can save the last page to a bookshelf stored as JSON in preferences.
 */
package com.norvanex.modulefunc.activitys;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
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

import com.bifan.txtreaderlib.main.ReaderConfig;
import com.bifan.txtreaderlib.main.TxtReaderView;
import com.bifan.txtreaderlib.read.ReadAloudService;
import com.bifan.txtreaderlib.ui.ChapterList;
import com.bifan.txtreaderlib.utils.readUtil.analyzeRule.AnalyzeRule;
import com.bifan.txtreaderlib.utils.readUtil.webBook.Book;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.beans.BookShelf;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.syswebview.SysWebView;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import adrule.AdRuleManager;

import config.ApiUrls;

import dialog.TextShowDialog;

import history.AddHistoryTask;

import intercept.EmptyResponse;

import jsbridge.HtmlJsInterface;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import prefs.UserPreference;

import readerapi.CenterAreaClickListener;
import readerapi.Chapter;
import readerapi.LoadListener;
import readerapi.PageChangeListener;
import readerapi.PageEdgeListener;
import readerapi.SliderListener;
import readerapi.TextSelectListener;

import readermodel.CharPosition;
import readermodel.LoadError;

import ttsevent.ReadAloudEvent;
import ttsevent.TtsAlertEvent;
import ttsevent.TtsStatusEvent;

import utils.BrowserUtil;
import utils.DialogUtil;
import utils.GsonHelper;
import app.util.ToastUtils;
import utils.UrlUtil;

public class ReadFullscreenActivity extends AppCompatActivity implements HtmlJsInterface.HtmlCallback {
    /**
     * Set to this in onCreate and again in openReader. Used as the Context for dialogs, the JS
     * bridge, history tasks and browser calls made from inner classes.
     */
    private ReadFullscreenActivity activity;
    private ImageView playButton;
    private TextView timeView;
    private View clockView, loadingView;
    private boolean chapterDirty;
    /**
     * Mirrors the last status from a TtsStatusEvent. onMediaButton resets it to STOP whenever the
     * service is not running, so an old PLAY value cannot turn a play tap into a stop.
     */
    private ReadAloudEvent.Status ttsState = ReadAloudEvent.Status.STOP;
    /**
     * Despite the names, startCharIndex and endCharIndex hold paragraph indexes: the first
     * paragraph of the page being spoken and the paragraph count at the time. playOffset is the
     * character index where startCharIndex begins, and it is added to offsets reported by the
     * service.
     */
    private int startCharIndex, endCharIndex, playOffset;
    /**
     * Comes from the "play" intent extra. When true, showTextContent starts reading aloud one
     * second after the text is loaded, unless the service is already running.
     */
    private boolean autoPlay;

    protected View
            topBar, bottomBar, chapterMsgView;
    protected TextView chapterNameView, chapterProgressView, progressText, chapterTitleView;
    protected TextView settingText;
    protected TextView selectedTextView;
    protected View selectionBar;
    private PowerManager.WakeLock wakeLock;
    protected TxtReaderView readerView;
    protected View menuTop, menuBottom, coverView;
    protected TextView chapterMenuText;
    protected String selectedText;
    /**
     * Created on the UI thread as a field initializer, so every delayed re-capture and
     * chapter-list update posted here runs on the main thread. releaseResources clears its queue.
     */
    protected Handler handler = new Handler();
    protected ReadMenuHolder menuViews = new ReadMenuHolder();

    /**
     * Text colors that bindStyleButtons pairs, by index, with the five style background colors
     * from resources.
     */
    private final int[] themeColors = new int[]{Color.parseColor("#4a453a"), Color.parseColor("#505550"),
            Color.parseColor("#453e33"), Color.parseColor("#8f8e88"), Color.parseColor("#27576c")};
    private View nextButton;
    /**
     * Holds either the URL of the next page or chapter from the last parsed page, or the literal
     * "click". "click" means no link was found, so advanceToNextPage must run a script in the page
     * instead of navigating.
     */
    private String nextLink;
    /**
     * contentRule, nextPageRule, titleRule, nextJs, prevJs and nextChapterRule are filled per host
     * by fetchBookRules. They are null when the request fails. They are filled in order, so a
     * missing JSON key leaves that rule and every later one null.
     */
    private String contentRule;
    private String nextPageRule;
    private String titleRule;
    private String nextJs;
    private String prevJs;
    private String lastContent;
    /**
     * HTML of the last page that yielded content. parseChapterContent drops a delivery equal to
     * it, so repeated captures of the same page are not appended twice.
     */
    private String lastRuleContent = "";
    protected String lastContentKey = null;
    protected String currentChapterId = null;
    /**
     * All text handed to the reader so far. Empty means nothing has been shown yet, and that
     * decides between showTextContent and appendText.
     */
    private String bufferedText = "";
    /**
     * True at start and after a page with no next-page link, so the next parsed page is treated as
     * the start of a new run and gets the label prefixed to its title.
     */
    private boolean firstPage = true;
    private SysWebView webView;
    private String pageTitle;
    private String webTitle = "";
    private String userAgent;
    private String baseUrl = "";
    private String currentPageUrl = "";
    private Toast toast;
    private String currentHost = "";
    private String bookUrl;
    private String nextChapterRule;
    private String downloadUrl;
    private TextView downloadView;
    protected ChapterList chapterList;
    /**
     * Three states: null means idle, "waityjinput" means a prefetch of the next page is in flight,
     * and any other value is prefetched HTML waiting to be shown when the reader asks for the next
     * page.
     */
    private String loadState;
    private View webContainer;
    /**
     * Counts consecutive captures that produced no content. When it is above 2,
     * parseChapterContent swaps contentRule for whole-body text.
     */
    private double retryCount = 0;

    /**
     * Parses the bookshelf JSON from preferences on every call, so it runs on a pool thread from
     * onBackPressed. An entry matches when its stored url equals bookUrl. saveToBookshelf stores
     * lastPageUrl as that url, so the match holds when the book was opened from that stored
     * address.
     */
    private boolean isInBookshelf() {
        Gson gson = GsonHelper.getInstance().getGson();
        String bookshelfStr = UserPreference.getString("bookshelf", "");
        ArrayList<BookShelf> bookShelves;
        if (!TextUtils.isEmpty(bookshelfStr)) {
            bookShelves = gson.fromJson(bookshelfStr, new TypeToken<ArrayList<BookShelf>>() {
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
     * Finds every view and wires its listener, then calls bindAllListeners. onCreate calls it
     * before setLoadingVisible and acquireWakeLock, which use nextButton, loadingView and
     * menuViews.lightView. onNewIntent calls it again, which replaces the listeners on the same
     * views.
     */
    private void bindViews() {
        chapterMsgView  = findViewById(R.id.activity_hwtxtplay_chapter_msg);
        chapterNameView  = (TextView) findViewById(R.id.chapter_name);
        chapterProgressView   = (TextView) findViewById(R.id.chapter_progress);
        topBar  = findViewById(R.id.activity_hwtxtplay_top);
        bottomBar  = findViewById(R.id.activity_hwtxtplay_bottom);
        readerView  = (TxtReaderView) findViewById(R.id.activity_hwtxtplay_readerView);
        // Both next buttons request the next page the same way the bottom-edge listener does.
        findViewById(R.id.tv_zjpj2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceToNextPage();
            }
        });
        nextButton=findViewById(R.id.tv_zjpj);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceToNextPage();
            }
        });
        loadingView=findViewById(R.id.loading);
        webContainer=findViewById(R.id.ll_web);
        // Shows the WebView container over the reader so the source page can be seen directly.
        // btn_hide below hides it again.
        findViewById(R.id.activity_origin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webContainer.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btn_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webContainer.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.iv_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the hidden page. onPageFinished then captures it again, and the
                // duplicate-content check in parseChapterContent drops the result if it has
                // already been shown.
                if (webView!=null)
                    webView.reload();
            }
        });
        downloadView=findViewById(R.id.tv_download);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target address travels in the HomeActivityEvent. The openUrl call itself is
                // given an empty string.
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, downloadUrl));
                BrowserUtil.openUrl(activity, "");
            }
        });

        chapterTitleView = (TextView) findViewById(R.id.activity_hwtxtplay_chaptername);
        chapterMenuText = (TextView) findViewById(R.id.activity_hwtxtplay_chapter_menutext);
        progressText = (TextView) findViewById(R.id.activity_hwtxtplay_progress_text);
        settingText = (TextView) findViewById(R.id.activity_hwtxtplay_setting_text);
        menuTop = findViewById(R.id.activity_hwtxtplay_menu_top);
        menuBottom = findViewById(R.id.activity_hwtxtplay_menu_bottom);
        coverView = findViewById(R.id.activity_hwtxtplay_cover);
        selectionBar = findViewById(R.id.activity_hwtxtplay_Clipboar);
        selectedTextView = (TextView) findViewById(R.id.activity_hwtxtplay_selected_text);
        menuViews.menuTitle = ((TextView) findViewById(R.id.txtreader_menu_title));
        menuViews.menuTitleSub = ((TextView) findViewById(R.id.txtreader_menu_title_sub));
        // This sub-title shows the URL of each finished page (set in onPageFinished). Tapping the
        // sub2 view opens that text in a dialog.
        menuViews.menuTitleSub.setVisibility(View.VISIBLE);
        findViewById(R.id.txtreader_menu_title_sub2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextShowDialog textDialog = new TextShowDialog(activity, menuViews.menuTitleSub.getText().toString());
                textDialog.init();
                textDialog.show();
                textDialog.setTip(getString(R.string.book_tip2));
            }
        });

        timeView=findViewById(R.id.tv_time);

        menuViews.readersView = findViewById(R.id.hsv_readers);
        menuViews.chapterPrevView  = ((TextView) findViewById(R.id.txtreadr_menu_chapter_pre));
        menuViews.chapterNextView  = ((TextView) findViewById(R.id.txtreadr_menu_chapter_next));
        menuViews.progressSeekBar  = ((SeekBar) findViewById(R.id.txtreadr_menu_seekbar));
        menuViews.textSizeDelView = findViewById(R.id.txtreadr_menu_textsize_del);
        menuViews.textSizeValue   = ((TextView) findViewById(R.id.txtreadr_menu_textsize));
        menuViews.textSizeAddView = findViewById(R.id.txtreadr_menu_textsize_add);
        menuViews.boldView        = findViewById(R.id.txtreadr_menu_textsetting1_bold);
        menuViews.coverModeView   = findViewById(R.id.txtreadr_menu_textsetting2_cover);
        menuViews.shearModeView  = findViewById(R.id.txtreadr_menu_textsetting2_shear);

        menuViews.translateModeView = findViewById(R.id.txtreadr_menu_textsetting2_translate);
        menuViews.lightView = ((TextView) findViewById(R.id.txtreadr_menu_alway_light));

        menuViews.lightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKeepLight(!isKeepLightEnabled());
            }
        });
        playButton=findViewById(R.id.iv_read);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches send the same play command. onMediaButton decides between starting
                // and stopping from ttsState.
                if (!ReadAloudService.isRunning) {
                    onMediaButton("mediaBtnPlay");
                } else {
                    onMediaButton("mediaBtnPlay");
                }
            }
        });
        clockView=findViewById(R.id.iv_clock);
        clockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReadAloudService.setTimer(activity, 10);
            }
        });
        findViewById(R.id.tv_changeread).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Opens the system text-to-speech settings screen in a new task.
                intent.setAction(Settings.ACTION_TTS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_getread).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserUtil.openUrl(activity, ApiUrls.getBaseUrl()+"read.html");
            }
        });
        AppCompatSeekBar speedControl = findViewById(R.id.acs_speed);
        // The slider starts at the saved "speechRate" from the CONFIG preferences, with 33 as the
        // default.
        speedControl.setProgress(BaseApplication.getInstance().getSharedPreferences("CONFIG", 0).getInt("speechRate", 33));
        // A running read-aloud session is paused and resumed once as soon as the views are bound.
        if (ReadAloudService.isRunning) {
            ReadAloudService.pause(this);
            ReadAloudService.resume(this);
        }
        speedControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The rate is written only when the thumb is released, not on every progress
                // change. A running session is then paused and resumed.
                BaseApplication.getInstance().getSharedPreferences("CONFIG", 0).edit().putInt("speechRate", seekBar.getProgress()).apply();
                if (ReadAloudService.isRunning) {
                    ReadAloudService.pause(ReadFullscreenActivity.this);
                    ReadAloudService.resume(ReadFullscreenActivity.this);
                }
            }
        });
        menuViews.styleView1 = findViewById(R.id.hwtxtreader_menu_style1);
        menuViews.styleView2 = findViewById(R.id.hwtxtreader_menu_style2);
        menuViews.styleView3 = findViewById(R.id.hwtxtreader_menu_style3);
        menuViews.styleView4 = findViewById(R.id.hwtxtreader_menu_style4);
        menuViews.styleView5 = findViewById(R.id.hwtxtreader_menu_style5);

        // Must run last, because the listeners it installs use the menuViews fields and views
        // found above.
        bindAllListeners();
    }

    private boolean isKeepLightEnabled() {
        // The keep-screen-on choice is stored under "readlight" and is off by default.
        return UserPreference.getBoolean("readlight", false);
    }

    /**
     * Creates the wake lock only once and makes it non-reference-counted, so a single release
     * undoes any number of acquire calls made by onResume or setKeepLight. Nothing happens, and
     * the label is left as it is, when the setting is off.
     */
    private void acquireWakeLock() {
        UserPreference.init(this);
        if (isKeepLightEnabled()) {
            if (null == wakeLock) {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire();
            menuViews.lightView.setBackgroundResource(R.drawable.ignore_yellowline);
            menuViews.lightView.setText("关闭常亮");
        }
    }

    /**
     * Reached only from the fetchBookRules callbacks, through runOnUiThread, so the rule fields
     * are already set when the WebView starts loading.
     */
    private void openReader() {
        activity = this;
        setupWebView();
    }

    /**
     * Requests the rule set for the host of bookUrl. If bookUrl is null or malformed, new URL
     * throws before any request is made, openReader is never called, and the loading view stays
     * up.
     */
    private void fetchBookRules() {
        userAgent = getIntent().getStringExtra("ua");
        try {
            URL url = new URL(bookUrl);
            String host=url.getHost();
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(ApiUrls.getBookRuleUrl()+host)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openReader();
                        }
                    });
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {


                    // Runs on the OkHttp callback thread. The rules are reset before parsing, so a
                    // fetch started from onNewIntent cannot keep the previous site's rules.
                    String resp = response.body().string();
                    contentRule = null;
                    nextPageRule = null;
                    nextChapterRule = null;
                    titleRule = null;
                    nextJs = null;
                    prevJs = null;
                    if (!TextUtils.isEmpty(resp)){
                        try {
                            JSONObject downloadJsonObject=new JSONObject(resp);
                            // The value is discarded, but getString throws when "name" is absent.
                            // That jumps to the catch before any rule is set.
                            downloadJsonObject.getString("name");
                            contentRule = downloadJsonObject.getString("content");
                            nextPageRule = downloadJsonObject.getString("ntpage");
                            nextChapterRule = downloadJsonObject.getString("ntcha");
                            titleRule = downloadJsonObject.getString("titler");
                            nextJs = downloadJsonObject.getString("nextjs");
                            prevJs = downloadJsonObject.getString("prejs");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                    // openReader runs after every response, even an empty or unparsable one, so
                    // the page still loads and the fallback selectors are used.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openReader();

                        }
                    });
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Failure is ignored. On success, downloadUrl is set on the callback thread, and the download
     * view is shown with the server-supplied name only when the url is non-empty.
     */
    private void fetchDownloadInfo() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(ApiUrls.getDownloadInfoUrl())
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {


                String resp = response.body().string();
                if (!TextUtils.isEmpty(resp)){
                    try {
                        JSONObject downloadJsonObject=new JSONObject(resp);
                        String name = downloadJsonObject.getString("name");
                        downloadUrl = downloadJsonObject.getString("url");
                        if (!TextUtils.isEmpty(downloadUrl)){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    downloadView.setVisibility(View.VISIBLE);
                                    downloadView.setText(name);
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


    /**
     * While loading, the WebView container is visible along with the spinner and next button.
     * Hiding uses GONE for the container, but INVISIBLE for the others so they keep their layout
     * space.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            nextButton.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            webContainer.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            webContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the page to bufferedText after a newline and reloads the whole buffer.
     * parseChapterContent calls it only while the buffer is empty, so in practice it loads the
     * first page. Later pages go through appendText.
     */
    private void showTextContent(String finalContent) {
        bufferedText +="\n"+ finalContent;
        readerView.loadText(bufferedText, new LoadListener() {
            @Override
            public void onSuccess() {
                // Settings are applied only after a successful load, because the chapter list,
                // text size and page-switch mode come from the loaded reader context.
                setPageTitle("雨见阅读模式");
                applyReaderSettings();
                setLoadingVisible(false);
            }

            @Override
            public void onMessage(String content) {

            }

            @Override
            public void onFail(LoadError errorType) {
                showToast(errorType + "");
            }
        });
        readerView.setOnPageEndMoveListener(new TxtReaderView.OnPageEndMoveListener() {
            @Override
            public void onPageEndMove() {
            }
        });
        readerView.setOnPageEdgeListener(new PageEdgeListener() {
            @Override
            public void onTopEdge() {
            }

            @Override
            public void onBottomEdge() {
                // Reaching the bottom edge pulls in the next page. This is how the text grows as
                // the user reads.
                advanceToNextPage();
            }
        });
        // Autoplay fires 1000 ms after loadText is called, whether the load succeeds or not, and
        // only if the service is not already running.
        readerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoPlay){
                    if (!ReadAloudService.isRunning) {
                        onMediaButton("mediaBtnPlay");
                    }
                }
            }
        }, 1000);
    }

    /**
     * Registers the bridge as "JSInterface" so the injected scripts can call html() with the page
     * source, which reaches parseChapterContent. Network images are blocked. baseUrl holds the
     * book's domain for link filtering; if it cannot be derived, it stays empty.
     */
    private void setupWebView() {
        webView=findViewById(R.id.web);
        HtmlJsInterface jsBridge = new HtmlJsInterface(activity);
        webView.addJavascriptInterface(jsBridge, "JSInterface");
        if (!TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }

        webView.getSettings().setBlockNetworkImage(true);
        try {
            baseUrl = UrlUtil.getDomain(bookUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView.loadUrl(bookUrl);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                try {
                    pageTitle = webView.getTitle();
                    if (menuViews.menuTitleSub!=null)
                        menuViews.menuTitleSub.setText(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // With no site content rule, short anchors that lack the next-page text are
                    // removed, along with buttons that lack it. This keeps navigation clutter out
                    // of the fallback body extraction while keeping the next links that
                    // advanceToNextPage needs.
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
                            "}", value -> {

                });
                    // Without prevJs, images are removed and the full HTML is sent through the
                    // bridge at once. With prevJs, that script runs first and the capture waits
                    // 500 ms for its effect.
                    if (TextUtils.isEmpty(prevJs)) {
                        view.evaluateJavascript("javascript:" +
                                "var imgs=document.querySelectorAll(\"img\");" +
                                "for(var i=0;i<imgs.length;i++){" +
                                "imgs[i].remove();" +
                                "}" +
                                "var txt=document.getElementsByTagName('html')[0].outerHTML;" +
                                "JSInterface.html(txt);", null);
                    } else {
                        view.evaluateJavascript(prevJs, null);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.evaluateJavascript("javascript:" +
                                        "var txt=document.getElementsByTagName('html')[0].outerHTML;" +
                                        "JSInterface.html(txt);", null);
                            }
                        }, 500);
                    }
                    // Updated on every finished page, including pages fetched ahead, so it always
                    // points at the newest page loaded in the WebView.
                    lastPageUrl=url;
                }catch (Exception e){
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                try {
                    // Recorded as soon as loading starts. The ad check uses it as the page
                    // context, parseChapterContent uses it as the book URL for rule resolution,
                    // and onBackPressed posts it.
                    currentPageUrl = url;
                    URL hostURL = new URL(currentPageUrl);
                    currentHost = hostURL.getHost();
                }catch (Exception e){
                    e.printStackTrace();
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                try {
                    String url = request.getUrl().toString();
                    // Blocked sub-requests get an empty response. Any exception while checking
                    // falls through to normal loading.
                    if (AdRuleManager.getInstance().shouldBlock(currentPageUrl, currentHost, url)) {
                        return EmptyResponse.create();
                    }
                }catch (Exception e) {
                }

                return super.shouldInterceptRequest(view, request);
            }

            // Returning true cancels the navigation. An http or https link loads only when its
            // domain and baseUrl contain one another: with baseUrl "book.com", "m.book.com" loads
            // and "ads.net" is cancelled. Other schemes are always cancelled, and if getDomain
            // throws, isOn stays true and the link is cancelled.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // only links within the book's own domain may load
                boolean isOn = true;
                try {
                    if (request.getUrl().toString().startsWith("http")){
                        String host = UrlUtil.getDomain(request.getUrl().toString());
                        if (!host.contains(baseUrl)&&!baseUrl.contains(host))
                            return true;
                        isOn = false;
                    } else
                        isOn = true;
                }catch (Exception e){
                    e.printStackTrace();
                }

                return isOn;
            }



        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Kept as a fallback title when the rules yield none, and used for the bookshelf
                // title and the spoken title.
                webTitle = title;
                super.onReceivedTitle(view, title);

            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // All alert, confirm and prompt dialogs from the hidden page are cancelled and
                // reported as handled, so none ever appear.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.cancel();
                return true;
            }
        });
    }


    /**
     * If a prefetched page is parked in loadState, it is parsed at once with no network wait.
     * Otherwise the spinner is shown only when idle, not while a prefetch is already pending, and
     * the next page is requested, either by running a script for "click" or by navigating to
     * nextLink.
     */
    private void advanceToNextPage() {
        try {
            // loadState holds a page already received while "waityjinput" was set
            if (!TextUtils.isEmpty(loadState) && !TextUtils.equals(loadState, "waityjinput")) {
                // loadState still holds the HTML here, so parseChapterContent does not treat it as
                // the waiting marker; it parses the page and then resets loadState itself.
                parseChapterContent(loadState);
            } else {
                if (TextUtils.isEmpty(loadState))
                    setLoadingVisible(true);
                if (TextUtils.equals(nextLink, "click")) {
                    if (!TextUtils.isEmpty(nextJs)) {
                        // With a site nextJs, only the script is run. The capture then comes from
                        // onPageFinished if the script navigates.
                        webView.evaluateJavascript("javascript:" + nextJs, null);
                    } else {
                        // Without a site nextJs, a fixed packed script is run in the page. The
                        // HTML is captured after 700 ms rather than waiting for a page load.
                        webView.evaluateJavascript("javascript:eval(function(p,a,c,k,e,r){e=function(c){return c.toString(a)};if(!''.replace(/^/,String)){while(c--)r[e(c)]=k[c]||e(c);k=[function(e){return r[e]}];e=function(){return'\\\\w+'};c=1};while(c--)if(k[c])p=p.replace(new RegExp('\\\\b'+e(c)+'\\\\b','g'),k[c]);return p}('l h(a){2(3){j}2(a.4&&a.4.e>0){5 b=p;n(5 c=0;c<a.4.e;c++){2(a.4[c].f.g(k)!=-1){h(a.4[c]);b=7}}2(!b){8.9(a);8.9(\"u\");3=7;a.o()}}q{2(a.f.g(k)!=-1){8.9(a);8.9(\"s\");3=7;a.o()}}}l m(a){j 7}5 k=\"\u4e0b\u4e00\";5 d=[\"r\",\"a\",\"y\",\"t\"];3=p;n(5 i=0;i<d.e;i++){v.w(d[i]).x((6)=>{2(3){j}2(6.f.g(k)!=-1&&m(6)){h(6)}})}',35,35,'||if|stoptag|children|var|item|true|console|log||||arr_dom|length|outerText|indexOf|bianliziji||return||function|isElementInViewport|for|click|false|else|button|111|div|222|document|querySelectorAll|forEach|span'.split('|'),0,{}))", null);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageTitle = webView.getTitle();
                                webView.evaluateJavascript("javascript:" +
                                        "var txt=document.getElementsByTagName('html')[0].outerHTML;" +
                                        "JSInterface.html(txt);", null);
                            }
                        }, 700);
                    }

                } else {
                    // JSONObject.quote wraps and escapes the link, so quotes or backslashes in the
                    // URL cannot break the injected statement.
                    webView.evaluateJavascript("javascript:" +
                            "window.location=" + JSONObject.quote(nextLink), null);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public synchronized void parseChapterContent(String finalContent) {
        if (TextUtils.equals(lastRuleContent, finalContent))
            return;
        // While a prefetch is pending, the arriving HTML is only parked. It is shown when
        // advanceToNextPage runs next.
        if (TextUtils.equals("waityjinput", loadState)) {
            loadState = finalContent;
            return;
        }
        List<String> next;
        String title;
        String content;
        Book book = new Book();
        book.setBookUrl(currentPageUrl);
        AnalyzeRule analyzeRule = new AnalyzeRule(book);
        analyzeRule.setContent(finalContent);
        // The branch depends on titleRule alone. Without it, a fixed list of selectors is tried in
        // order, ending with all body text, and the page title is used. With it, the site's
        // content, title and next-page rules are used.
        if (TextUtils.isEmpty(titleRule)) {
            content = analyzeRule.getString("class.content@text");
            if (TextUtils.isEmpty(content))
                content = analyzeRule.getString("id.content@text");
            if (TextUtils.isEmpty(content))
                content = analyzeRule.getString("id.chaptercontent@html");
            if (TextUtils.isEmpty(content))
                content = analyzeRule.getString("class.chaptercontent@html");
            if (TextUtils.isEmpty(content))
                content = analyzeRule.getString("class.nr_nr@html");
            if (TextUtils.isEmpty(content))
                content = analyzeRule.getString("tag.body@text");
            title = pageTitle;
            // The second argument to getStringList is passed as true in every call here, and the
            // first link found is later used as the next address.
            next = analyzeRule.getStringList("text.下一页@href", true);
            if (next.isEmpty())
                next = analyzeRule.getStringList("text.下页@href", true);
        } else {
            content = analyzeRule.getString(contentRule);
            title = analyzeRule.getString(titleRule);
            // A title rule can return several lines, and only the last one is kept, trimmed. For
            // example, "Book Name\n Chapter 5 " becomes "Chapter 5".
            String[] titles = title.split("\n");
            if (titles.length > 0) {
                title = titles[titles.length - 1].trim();
            }
            next = analyzeRule.getStringList(nextPageRule, true);
        }
        if (TextUtils.isEmpty(title))
            title = webTitle;

        // Empty content triggers a fresh capture after 700 ms. With counts 0, 1 and 2, the page is
        // re-captured three times. On the fourth empty result the count is 3, so contentRule
        // becomes body text and the count resets to 0, then increments to 1. That swap only
        // matters when titleRule is set.
        if (TextUtils.isEmpty(content)) {
            if (retryCount > 2) {
                contentRule = "tag.body@text";
                retryCount = 0;
            }
            retryCount++;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageTitle = webView.getTitle();
                    webView.evaluateJavascript("javascript:" +
                            "var txt=document.getElementsByTagName('html')[0].outerHTML;" +
                            "JSInterface.html(txt);", null);
                }
            }, 700);
            return;
        }
        // Recorded only after content is found, so the retries above can deliver the same HTML
        // again without being dropped as duplicates.
        lastRuleContent = finalContent;
        // Every page is stored as its title line followed by its body. The first page of a run
        // also gets a fixed label prefixed to its title.
        if (firstPage||TextUtils.isEmpty(bufferedText)) {
            title = "雨见阅读：" + title;
            content = title + "\n" + content;
            firstPage = false;
        } else {
            content = title + "\n" + content;
        }
        // No next-page link means the chapter has ended. firstPage is set so the next page starts
        // a new run, and the next-chapter rule, or the default link texts, supplies the link.
        if (next ==null||next.size() == 0) {
            firstPage = true;
            next = analyzeRule.getStringList(TextUtils.isEmpty(nextChapterRule) ? "text.下一章@href" : nextChapterRule, true);
            if (next.isEmpty())
                next = analyzeRule.getStringList("text.下章@href", true);
        }
        if (next.size() > 0) {
            nextLink = next.get(0);
        } else {
            // With no link of any kind, the next advance runs a script in the page instead of
            // navigating.
            nextLink = "click";
        }

        lastContent = content;
        String finalTitle = title;
        // Recording history reads webView.getUrl(), so it is posted to the UI thread. It is
        // recorded only when privacy mode is 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseApplication.getAppConfig().getPrivacyMode() == 0)
                    new Thread(new AddHistoryTask(activity,
                            finalTitle, webView.getUrl(), webView.getUrl())).start();
            }
        });
        if (TextUtils.isEmpty(bufferedText))
            showTextContent(content);
        else {
            String chapterText = content;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Later pages are appended to the reader's existing text instead of reloading
                    // it, and the spinner is hidden right away without waiting for the append to
                    // finish.
                    readerView.appendText(chapterText, new LoadListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onMessage(String content) {
                        }

                        @Override
                        public void onFail(LoadError errorType) {
                        }
                    });
                    setLoadingVisible(false);
                }
            });
        }
        // Marks a prefetch in flight and starts it at once. For example: page 1 is shown and page
        // 2 is requested, page 2's HTML arrives and is parked, the user reaches the bottom edge,
        // page 2 is shown, and page 3 is requested.
        loadState="waityjinput";
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Recorded before advanceToNextPage navigates away, so a bookshelf save points at
                // the page just shown, not the one being fetched.
                lastPageUrl=webView.getUrl();
                lastPageTitle=webTitle;
                advanceToNextPage();
            }
        });
    }

    /**
     * Brings the menu in line with the loaded reader's config: text size, bar colors, bold state
     * and the page-switch mode (1 cover, 2 translate, 3 shear). A chapter list is built only when
     * the text has chapters; otherwise the chapter menu entry is hidden.
     */
    protected void applyReaderSettings() {
        if (readerView.getTxtReaderContext().getFileInfo() != null) {
            currentChapterId = readerView.getTxtReaderContext().getFileInfo().id;
        }

        menuViews.textSizeValue.setText(
                readerView.getTextSize() + "");

        topBar.setBackgroundColor(readerView.getBackgroundColor());
        bottomBar.setBackgroundColor(readerView.getBackgroundColor());

        Boolean isBold = readerView.getTxtReaderContext().getConfig().bold;
        updateBoldIcon(isBold);
        selectPageMode(readerView.getTxtReaderContext().getConfig().pageSwitchType);

        int styleMode =readerView.getTxtReaderContext().getConfig().pageSwitchType;
        if(styleMode==2){
            readerView.setPageSwitchByTranslate();
        }else if(styleMode==1){
            readerView.setPageSwitchByCover();
        }else if(styleMode==3){
            readerView.setPageSwitchByShear();
        }

        if (readerView.getChapters() != null && readerView.getChapters().size() > 0) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // The popup fills the screen below the top bar. For example, a 2400 px screen with a
            // 150 px bar gives a height of 2250.
            int popHeight = outMetrics.heightPixels - topBar.getHeight();

            chapterList = new ChapterList(this, popHeight,
                    readerView.getChapters(),
                    readerView.getTxtReaderContext().getParagraphData().getCharNum());

            chapterList.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Chapter chapter = (Chapter) chapterList.getAdapter().getItem(i);
                    chapterList.dismiss();
                    // Jumps to the first paragraph of the chosen chapter, at offset 0.
                    readerView.loadFromParagraph(chapter.getStartParagraphIndex(), 0);
                }
            });
        } else {
            hideViews(chapterMenuText);
        }
    }

    protected void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    protected void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * PAUSE plus play calls speakChapter, which starts again from the current page rather than
     * resuming. PLAY plus play stops the service and hides the playback controls. NEXT ignores the
     * button. Any other state starts speaking.
     */
    public void onMediaButton(String btn) {
        if (!ReadAloudService.isRunning) {
            ttsState = ReadAloudEvent.Status.STOP;
        }
        switch (ttsState) {
            case PAUSE:
                switch (btn) {
                    case "mediaBtnPlay":
                        speakChapter();
                        break;
                }
                break;
            case PLAY:
                switch (btn) {
                    case "mediaBtnPlay":
                        ReadAloudService.stop(this);
                        playButton.setImageResource(R.drawable.book_read);
                        timeView.setVisibility(View.GONE);
                        clockView.setVisibility(View.GONE);
                        menuViews.readersView.setVisibility(View.GONE);
                        break;
                }
                break;
            case NEXT:
                break;
            default:
                speakChapter();
                break;
        }
    }

    /**
     * settingText is the single way to open the menus; the center-tap handlers reach it through
     * performClick.
     */
    protected void bindAllListeners() {
        settingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViews(menuTop, menuBottom, coverView);
            }
        });
        bindMenuToggles();
        bindSeekBar();
        bindCenterClick();
        bindPageChange();
        bindTextSelection();
        bindStyleButtons();
        bindMenuActions();
    }

    protected void bindMenuToggles() {
        menuTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 拦截所有点击事件
            }
        });
        menuBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // 拦截所有点击事件
            }
        });
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the dim cover closes both menus and the chapter preview, and consumes
                // the touch.
                hideViews(menuTop, menuBottom, coverView, chapterMsgView);
                return true;
            }
        });

        // 章节选择列表
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterList != null) {
                    if (!chapterList.isShowing()) {
                        chapterList.showAsDropDown(topBar);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Chapter curC = readerView.getCurrentChapter();
                                if (curC != null) {
                                    chapterList.setCurrentIndex(curC.getIndex());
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
        chapterTitleView.setOnClickListener(listener);
        chapterMenuText.setOnClickListener(listener);

        menuTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterList.isShowing()) {
                    chapterList.dismiss();
                }
            }
        });
    }

    protected void bindSeekBar() {
        menuViews.progressSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger up, the reader jumps to the bar's 0–100 value. Returning false lets
                // the SeekBar still process the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    readerView.jumpToProgress(menuViews.progressSeekBar.getProgress());
                    hideViews(chapterMsgView);
                }
                return false;
            }
        });
        menuViews.progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
                // Only user drags update the chapter preview, so progress set by onProgress does
                // not show it.
                if (fromUser) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateSeekProgress(progress);
                        }
                    });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideViews(chapterMsgView);
            }
        });
    }


    protected void bindCenterClick() {
        readerView.setOnCenterAreaClickListener(new CenterAreaClickListener() {
            @Override
            public boolean onOutsideCenterClick(float percent) {
                // While the menu is open, any tap outside the center is consumed by running the
                // settings click again. That only re-shows the menus, so pages cannot be turned
                // while the menu is up.
                if (menuBottom.getVisibility() == View.VISIBLE) {
                    settingText.performClick();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onCenterClick(float percent) {
                settingText.performClick();
                return true;
            }
        });
    }

    protected void bindPageChange() {
        readerView.setPageChangeListener(new PageChangeListener() {
            @Override
            public void onProgress(float precent) {
                // precent is a fraction from 0 to 1. For example, 0.4567 gives p = 456, shown as
                // "45.6%", and sets the bar to 45.
                int p = ((int) (precent * 1000));
                progressText.setText((p / 10f) + "%");
                menuViews.progressSeekBar.setProgress((int) (precent * 100));

                Chapter currentChapter = readerView.getCurrentChapter();
                if (null != currentChapter) {
                    chapterTitleView.setText(
                            (currentChapter.getTitle() + "").trim());
                } else {
                    chapterTitleView.setText("无章节");
                }
            }
        });
    }

    protected void bindTextSelection() {
        readerView.setOnTextSelectListener(new TextSelectListener() {
            @Override
            public void onTextChanging(String selectedText) {
                // Each selection update refreshes the character count and stores the text for copy
                // and search.
                showSelectedCount(selectedText);
            }

            @Override
            public void onTextSelected(String selectedText) {
                showSelectedCount(selectedText);
            }

            @Override
            public void onSelectionChanged(CharPosition charPos, CharPosition charPos1) {
            }
        });

        readerView.setOnSliderListener(new SliderListener() {
            @Override
            public void onShowSlider(String selectedText) {
                showSelectedCount(selectedText);
                // The copy/search bar appears while a selection slider is shown and hides when it
                // is released.
                showViews(selectionBar);
            }

            @Override
            public void onReleaseSlider() {
                hideViews(selectionBar);
            }

            @Override
            public void onMoveSlider(CharPosition currentPos) {
            }
        });
    }

    protected void bindStyleButtons() {
        // Each style sets a background from resources together with the text color at the same
        // index in themeColors.
        menuViews.styleView1.setOnClickListener(new ThemeColorListener(ContextCompat.getColor(this, R.color.hwtxtreader_stylecolor1), themeColors[0]));
        menuViews.styleView2.setOnClickListener(new ThemeColorListener(ContextCompat.getColor(this, R.color.hwtxtreader_stylecolor2), themeColors[1]));
        menuViews.styleView3.setOnClickListener(new ThemeColorListener(ContextCompat.getColor(this, R.color.hwtxtreader_stylecolor3), themeColors[2]));
        menuViews.styleView4.setOnClickListener(new ThemeColorListener(ContextCompat.getColor(this, R.color.hwtxtreader_stylecolor4), themeColors[3]));
        menuViews.styleView5.setOnClickListener(new ThemeColorListener(ContextCompat.getColor(this, R.color.hwtxtreader_stylecolor5), themeColors[4]));
    }

    protected void bindMenuActions() {
        // Chapter jumps, text size steps and page-switch modes are wired here. The mode numbers
        // match those read back in applyReaderSettings.
        menuViews.chapterPrevView.setOnClickListener(new PageTurnListener(true));
        menuViews.chapterNextView.setOnClickListener(new PageTurnListener(false));
        menuViews.textSizeAddView.setOnClickListener(new TextSizeListener(true));
        menuViews.textSizeDelView.setOnClickListener(new TextSizeListener(false));
        menuViews.boldView.setOnClickListener(new BoldToggleListener());
        menuViews.translateModeView.setOnClickListener(new ReadModeListener(2));
        menuViews.coverModeView.setOnClickListener(new ReadModeListener(1));
        menuViews.shearModeView.setOnClickListener(new ReadModeListener(3));
    }

    protected void showToast(String message) {
        // The previous toast is cancelled, so quick messages replace one another instead of
        // queuing.
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Progress is saved at once. The reader context, the handler queue, the chapter list and
     * menuViews are released 300 ms later. The destroyed flag makes that part run only once.
     */
    protected void releaseResources() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        BaseApplication.getInstance().removeActivity(this);
        ReadAloudService.stop(activity);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (!destroyed) {
            destroyed = true;
            if (readerView != null) {
                readerView.saveProgress();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (readerView != null) {
                        readerView.getTxtReaderContext().clear();
                    }

                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }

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

    @Override
    public void onBackPressed() {
        // The current page URL is sent to the home activity before any exit dialog appears.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, currentPageUrl));
        // While reading aloud, the user chooses between quitting and sending the task to the
        // background, so playback can continue.
        if (ReadAloudService.isRunning) {
            MessageDialog.show(activity, getResources().getString(R.string.tip), getString(R.string.sure_quit_play)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    finish();
                    return false;
                }
            }).setCancelButton(R.string.back_play).setOkButton(R.string.sure).
                    setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            moveTaskToBack(true);
                            return false;
                        }
                    });
        } else {
            // The bookshelf check parses preferences, so it runs on a pool thread, and dialogs are
            // posted back to the UI thread.
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    if (isInBookshelf()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog.show(activity, getResources().getString(R.string.tip), getString(R.string.quit_read_msg)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        finish();
                                        return false;
                                    }
                                }).setCancelButton(getString(R.string.back_runing))
                                        .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v) {
                                                moveTaskToBack(true);
                                                return false;
                                            }
                                        });
                                // When the book is already on the shelf, its entry is updated with
                                // the last page as soon as the dialog opens, whichever button is
                                // chosen.
                                saveToBookshelf();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    MessageDialog.show(activity, getResources().getString(R.string.tip), getString(R.string.quit_read)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            // When the book is not on the shelf, OK saves it and
                                            // then finishes, while the other button only finishes.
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
                                }catch (Exception e) {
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
     * Gathers the text from the first paragraph of the current page through the last loaded
     * paragraph, and sends it to the service as one block. An empty result sends nothing.
     * Exceptions, for example when no page is laid out yet, are swallowed.
     */
    private void speakChapter() {
        try {
            chapterDirty = false;
            startCharIndex = readerView.getTxtReaderContext().getPageData().getCurrentPage().getFirstChar().paragraphIndex;
            // The character index where the starting paragraph begins. onTtsAloudEvent adds it to
            // reported offsets to map them back to reader positions.
            playOffset = readerView.getTxtReaderContext().getParagraphData().getParagraphStartCharIndex(startCharIndex);
            endCharIndex = readerView.getTxtReaderContext().getParagraphData().getParagraphNum();
            String content = "";
            for (int i = startCharIndex; i < endCharIndex; i++) {
                content += readerView.getTxtReaderContext().getParagraphData().getParagraph(i);
            }
            String pageName = readerView.getCurrentFirstLines().toString();
            String title = readerView.getCurrentChapter() != null ? readerView.getCurrentChapter().getTitle() : webTitle;
            if (!TextUtils.isEmpty(content)) {
                ReadAloudService.play(this, false, content, pageName, title, false, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The choice is saved first, so acquireWakeLock sees it as on. The lock is released, and the
     * label reset, only if a lock exists.
     */
    private void setKeepLight(boolean open) {
        UserPreference.putBoolean("readlight", open);
        if (open) {
            acquireWakeLock();
        } else {
            if (null != wakeLock) {
                wakeLock.release();
                wakeLock = null;
                menuViews.lightView.setBackgroundResource(R.drawable.ignore_lightapp_white_line);
                menuViews.lightView.setText("开启常亮");
            }
        }
    }

    /**
     * Takes a View so it can serve as a click handler. The selection is cleared and the bar hidden
     * even when nothing was selected.
     */
    public void onCopyText(View view) {
        if (!TextUtils.isEmpty(selectedText)) {
            showToast("已经复制到粘贴板");
            ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cmb.setText("" + selectedText);
        }
        showSelectedCount("");
        readerView.clearSelection();
        hideViews(selectionBar);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_read_fullscreen);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        BaseApplication.getInstance().addActivity(this);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // On API 28 and later, content is allowed to extend into the display cutout along the
        // short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // The extras are read before fetchBookRules, which needs bookUrl.
        autoPlay=getIntent().getBooleanExtra("play", false);
        bookUrl = getIntent().getStringExtra("url");
        fetchBookRules();
        fetchDownloadInfo();
        bindViews();
        setLoadingVisible(true);
        acquireWakeLock();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys turn pages only when the service is not running. When it is running, the
        // VOLUME_UP case falls through to VOLUME_DOWN, whose check fails too, so super handles the
        // key and volume works as usual.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!ReadAloudService.isRunning) {
                    readerView.turnPrevPage();
                    return true;
                }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!ReadAloudService.isRunning) {
                    readerView.turnNextPage();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new non-empty URL that differs from the current one restarts loading: the text buffer,
        // parked page and reader context are cleared, and the rules are fetched again. The same
        // URL only updates autoPlay.
        String bookUrlNew = intent.getStringExtra("url");
        autoPlay=intent.getBooleanExtra("play", false);
        if (!TextUtils.isEmpty(bookUrlNew)&&!TextUtils.equals(bookUrl,bookUrlNew)) {
            bookUrl=bookUrlNew;
            bufferedText="";
            loadState=null;
            readerView.getTxtReaderContext().clear();
            fetchBookRules();
            bindViews();
            setLoadingVisible(true);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Screen keep-on is dropped while paused and taken again on resume, and only when the
        // setting is on and a lock exists.
        if (isKeepLightEnabled() && wakeLock != null)
            wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isKeepLightEnabled() && wakeLock != null)
            wakeLock.acquire();

    }

    public void onSearchText(View view) {
        if (!TextUtils.isEmpty(selectedText)) {
            // The selected text is sent as a TOURL event, in the same way as the download link.
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, selectedText));
            BrowserUtil.openUrl(activity, "");
        }
        showSelectedCount("");
        readerView.clearSelection();
        hideViews(selectionBar);
    }

    @Override
    public void finish() {
        // Every finish call in the dialogs also removes the task from recents.
        finishAndRemoveTask();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void setPageTitle(String title) {
        menuViews.menuTitle.setText("" + title);
    }

    /**
     * Runs on a pool thread and does nothing until some page has finished loading. An entry
     * matching bookUrl is updated with the last page URL, title and time, then moved to the front;
     * otherwise a new entry is put at the front. The list is then saved back as JSON.
     */
    private void saveToBookshelf() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(lastPageUrl))
                    return;
                Gson gson = GsonHelper.getInstance().getGson();
                String bookshelfStr = UserPreference.getString("bookshelf", "");
                ArrayList<BookShelf> bookShelves;
                if (!TextUtils.isEmpty(bookshelfStr)) {
                    bookShelves = gson.fromJson(bookshelfStr, new TypeToken<ArrayList<BookShelf>>() {
                    }.getType());
                } else {
                    bookShelves = new ArrayList<>();
                }
                boolean isExist = false;
                for (int i = 0; i < bookShelves.size(); i++) {
                    if (TextUtils.equals(bookShelves.get(i).getUrl(), bookUrl)) {
                        isExist = true;

                        BookShelf bookShelf = bookShelves.get(i);
                        bookShelf.setUrl(lastPageUrl);
                        bookShelf.setTime(System.currentTimeMillis());
                        bookShelf.setTitle(lastPageTitle);
                        bookShelves.remove(i);
                        bookShelves.add(0, bookShelf);

                        UserPreference.putString("bookshelf", gson.toJson(bookShelves));
                        ToastUtils.show(getString(R.string.update_book_success));
                        break;
                    }
                }
                if (!isExist) {
                    BookShelf bookShelf = new BookShelf();
                    bookShelf.setTitle(lastPageTitle);
                    bookShelf.setTime(System.currentTimeMillis());
                    bookShelf.setUrl(lastPageUrl);
                    bookShelves.add(0, bookShelf);

                    UserPreference.putString("bookshelf", gson.toJson(bookShelves));
                    ToastUtils.show(getString(R.string.add_book_success));
                }
            }
        });
    }

    /**
     * Applies a background and text color pair to the reader and gives both bars the same
     * background. Errors are printed and the tap has no effect.
     */
    private class ThemeColorListener implements View.OnClickListener {
        public ThemeColorListener(int color, int textColor) {
            this.color = color;
            this.textColor = textColor;
        }

        private int color;
        private int textColor;

        @Override
        public void onClick(View v) {
            try {
                readerView.setStyle(color, textColor);

                topBar.setBackgroundColor(color);
                bottomBar.setBackgroundColor(color);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Groups the menu views found in bindViews. releaseResources sets the holder to null after a
     * delay.
     */
    protected class ReadMenuHolder {
        public TextView menuTitle;
        public TextView menuTitleSub;
        public TextView chapterPrevView;
        public TextView chapterNextView;
        public SeekBar progressSeekBar;
        public View textSizeDelView;
        public View textSizeAddView;
        public TextView textSizeValue;
        public View boldView;
        public View coverModeView;
        public View shearModeView;
        public View translateModeView;
        public TextView lightView;
        public View readersView;
        public View styleView1;
        public View styleView2;
        public View styleView3;
        public View styleView4;
        public View styleView5;
    }

    /**
     * Moves between chapters of the text already loaded into the reader.
     */
    private class PageTurnListener implements View.OnClickListener {
        private Boolean isPrevious;

        public PageTurnListener(Boolean isPrevious) {
            this.isPrevious = isPrevious;
        }

        @Override
        public void onClick(View v) {
            if (isPrevious) {
                readerView.jumpToPreChapter();
            } else {
                readerView.jumpToNextChapter();
            }
        }
    }

    /**
     * Steps the size by 2 within the ReaderConfig limits. For example, 20 becomes 22 if that is
     * within the maximum; a step outside the range changes nothing. Exceptions are ignored.
     */
    private class TextSizeListener implements View.OnClickListener {
        public TextSizeListener(Boolean isAdd) {
            this.isIncrease = isAdd;
        }

        private Boolean isIncrease;

        @Override
        public void onClick(View v) {
            try {
                int textSize = readerView.getTextSize();
                if (isIncrease) {
                    textSize += 2;
                    if (textSize <= ReaderConfig.MAX_TEXT_SIZE) {
                        readerView.setTextSize(textSize);
                        menuViews.textSizeValue.setText(textSize + "");
                    }
                } else {
                    textSize -= 2;
                    if (textSize >= ReaderConfig.MIN_TEXT_SIZE) {
                        readerView.setTextSize(textSize);
                        menuViews.textSizeValue.setText(textSize + "");
                    }
                }
            }catch (Exception ignore) {
            }
        }
    }

    private class BoldToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the current flag from the reader's config, so the toggle follows the reader's
            // state rather than a copy kept here.
            Boolean isBold = readerView.getTxtReaderContext().getConfig().bold;
            readerView.setTextBold(!isBold);
            updateBoldIcon(!isBold);
        }
    }

    private class ReadModeListener implements View.OnClickListener {

        private int styleMode;

        public ReadModeListener(int index) {
            this.styleMode = index;
        }

        @Override
        public void onClick(View v) {
            // 1 is cover, 2 is translate and 3 is shear, the same numbers that applyReaderSettings
            // reads from the config.
            if (styleMode == 1) {
                readerView.setPageSwitchByCover();
            } else if (styleMode == 2) {
                readerView.setPageSwitchByTranslate();
            }
            if (styleMode == 3) {
                readerView.setPageSwitchByShear();
            }

            selectPageMode(styleMode);
        }
    }

    /**
     * Highlights the button for the given mode. Any value other than 1, 2 or 3 leaves the
     * backgrounds as they are.
     */
    private void selectPageMode(int mode) {
        if (mode == 2) {
            menuViews.translateModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_selected);
            menuViews.coverModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
            menuViews.shearModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
        } else if (mode == 1) {
            menuViews.translateModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
            menuViews.coverModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_selected);
            menuViews.shearModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
        } else if (mode == 3) {
            menuViews.translateModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
            menuViews.coverModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_unselected);
            menuViews.shearModeView.setBackgroundResource(R.drawable.shape_menu_textsetting_selected);
        }
    }

    private void showSelectedCount(String selectedText) {
        // The count shown is the String length, in UTF-16 units, of the text received.
        selectedTextView.setText("选中" + (selectedText + "").length() + "个文字");
        this.selectedText = selectedText;
    }

    /**
     * Shows the chapter under the thumb, with its start as a share of all characters, capped at 1.
     * For example, a chapter starting at character 25000 of 100000 shows "25%".
     */
    private void updateSeekProgress(int progress) {
        if (readerView == null || chapterList == null) {
            return;
        }
        Chapter chapter = readerView.getChapterAtProgress(progress);
        if (chapter != null) {
            float percent = chapter.getStartIndex() * 1.0f / chapterList.getAllCharNum();
            if (percent > 1f) {
                percent = 1f;
            }
            showViews(chapterMsgView);
            chapterNameView.setText(chapter.getTitle());
            chapterProgressView.setText(((int) (percent * 100f)) + "%");
        }
    }

    /**
     * Written by onPageFinished and by parseChapterContent, and read by saveToBookshelf. An empty
     * lastPageUrl means nothing has finished loading yet.
     */
    String lastPageUrl="",lastPageTitle="";

    private void updateBoldIcon(Boolean isBold) {
        int resId = isBold ? R.drawable.ic_bold_selected : R.drawable.ic_bold_normal;
        menuViews.boldView.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    /**
     * Set by releaseResources so its cleanup runs only once.
     */
    protected boolean destroyed = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTtsAloudEvent(ReadAloudEvent event) {
        switch (event.getType()) {
            case "ERROR_TIP":
                // The confirm action opens the read help page and puts the play controls back in
                // the stopped state.
                DialogUtil.showConfirm(this, -1,
                        com.bifan.txtreaderlib.R.string.tip, com.bifan.txtreaderlib.R.string.no_tts_download, new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                BrowserUtil.openUrl(ReadFullscreenActivity.this, ApiUrls.getBaseUrl()+"read.html");
                                playButton.setImageResource(R.drawable.book_read);
                                timeView.setVisibility(View.GONE);
                                clockView.setVisibility(View.GONE);
                                menuViews.readersView.setVisibility(View.GONE);
                                return false;
                            }
                        });

                break;
            case "READ_ALOUD_START":
                // The service reports an offset within the spoken block. Adding playOffset turns
                // it into an absolute character index, and the reader scrolls to the paragraph
                // before the one holding it, clamped at 0. For example, offset 300 with playOffset
                // 1200 gives character 1500; if that is paragraph 14, the reader scrolls to 13.
                int count = readerView.getTxtReaderContext().getParagraphData().findParagraphIndex(event.getValue() + playOffset);
                count=count-1;
                if (count<0)
                    count=0;
                readerView.scrollToParagraph(count);
                break;
            case "AUDIO_DUR":

                break;
            case "AUDIO_SIZE":

                break;
            case "READ_ALOUD_END":

                break;
            case "READ_ALOUD_NUMBER":

                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTtsEvent(TtsStatusEvent event) {
        // The status is kept, so onMediaButton can decide between play and stop.
        ttsState = event.getStatus();
        switch (ttsState) {
            case PLAY:
                playButton.setImageResource(R.drawable.ic_pause_outline_24dp);
                timeView.setVisibility(View.VISIBLE);
                clockView.setVisibility(View.VISIBLE);
                try {
                    // The view is looked up again here because releaseResources can set menuViews
                    // fields to null.
                    menuViews.readersView = findViewById(R.id.hsv_readers);
                    menuViews.readersView.setVisibility(View.VISIBLE);
                }catch (Exception ignore) {
                }

                break;
            // When the last block has finished and more paragraphs have been appended since then,
            // the new range is spoken next. For example, endCharIndex 40 and 65 paragraphs now
            // gives paragraphs 40 to 64. With no new paragraphs, nothing is queued.
            case NEXT:
                int nextIndex = readerView.getTxtReaderContext().getParagraphData().getParagraphNum();
                if (nextIndex > endCharIndex) {
                    startCharIndex = endCharIndex;
                    playOffset = readerView.getTxtReaderContext().getParagraphData().getParagraphStartCharIndex(startCharIndex);
                    endCharIndex = nextIndex;

                    String content = "";
                    for (int i = startCharIndex; i < endCharIndex; i++) {
                        content += readerView.getTxtReaderContext().getParagraphData().getParagraph(i);
                    }
                    String pageName = readerView.getCurrentFirstLines().toString();
                    String title = readerView.getCurrentChapter() != null ? readerView.getCurrentChapter().getTitle() : webTitle;
                    if (!TextUtils.isEmpty(content)) {
                        ReadAloudService.play(this, false, content, pageName, title, false, 2);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTtsAlertEvent(TtsAlertEvent event) {
        throw null;
    }
}
