/*
 * Shows a full-screen vertical feed of videos, one per page, with a single shared player moved
 * into whichever page is selected. onCreate builds the player and controller, then loads the first
 * list on a pool thread. That list is either one passed in the intent, or a batch from the
 * recommend feed or a keyword search. Every batch passes through fetchVideosPage, which blocks on
 * an HTTP request and splices product items into the list at random gaps while keeping startIndex
 * on the same video. showVideoList wires the adapter and ViewPagerLayoutManager once; its page
 * callbacks drive playVideo, and reaching the last items triggers loadNextPage.
 */
package com.norvanex.modulemovie.ui.likedouyin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.moduledatabase.prefs.PrefsStore;
import com.example.modulewebExposed.video.VideoFeedApi;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.AddNewDownloadTaskEvent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulemovie.R;
import com.norvanex.modulenetrequest.NetConfig;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.moduleplayer.sysplayer.IjkVideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import app.browser.DownloadDialog;
import app.image.ImageLoader;
import app.util.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewManager;

/**
 * <pre>
 * @Desc 抖音主页面
 * </pre>
 */
public class TikTokActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TikTokAdapter adapter;
    private TikTokController controller;
    /**
     * One player instance serves every page; playVideo re-parents it into the selected page's
     * container, and the lifecycle methods pause, resume and release it.
     */
    private IjkVideoView    videoView;
    private ViewPagerLayoutManager layoutManager;
    /**
     * Last page handed to playVideo by onInitComplete or onPageSelected; onPageSelected compares
     * against it to skip repeated selections.
     */
    private int currentPosition;
    /**
     * Set to this activity in onCreate; code casts it to Activity and AppCompatActivity, so it
     * must remain the activity itself.
     */
    private Context context;
    /**
     * Per-day counter, loaded in onCreate as the stored value plus one, incremented each time
     * onPageSelected nears the list end and saved under the key built from startOfDay.
     */
    int sessionCount = 0;


    /**
     * Returns the epoch millisecond at which the current local day began, by subtracting the time
     * elapsed since local midnight. getRawOffset excludes daylight saving, so only the standard
     * offset is applied. Example with offset 28,800,000 and currentTime 100,000,000: (28,800,000 +
     * 100,000,000) % 86,400,000 = 42,400,000, so the result is 57,600,000, which is local
     * midnight.
     */
    public long startOfDay(long currentTime) {

        long oneDayTime = 24 * 60 * 60 * 1000;

        return (currentTime - (TimeZone.getDefault().getRawOffset() + currentTime) % (oneDayTime));

    }

    /**
     * Fetches the next page of product videos and inserts them into mResultLists in place,
     * returning that same list. The HTTP call is blocking, so callers must be off the main thread;
     * synchronized keeps concurrent calls from racing on page, contentOffset and startIndex. On an
     * IO error, a non-200 status or an empty body the list comes back unchanged.
     */
    private synchronized ArrayList<YjSearchResultBean> fetchVideosPage(ArrayList<YjSearchResultBean> mResultLists) {
        // Advances the page counter and persists page + 1 under "vgood", which onCreate reads back
        // as the starting page on a later launch.
        page = page + 1;
        PrefsStore.putInt("vgood", page + 1);

        // A connect or read timeout surfaces as IOException and is caught below, leaving the list
        // unchanged.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url("https://api.zhetaoke.com:10001/api/api_videos.ashx?appkey=YOUR_APP_KEY&page=" + page + "&page_size=5&sort=new")
                .build();
        Call call = client.newCall(request);
        Response response = null;

        try {
            response = call.execute();
            String body = response.body().string();
            if (!TextUtils.isEmpty(body)) {
                // Plain text check of the status before parsing; any other status skips the whole
                // batch.
                if (body.contains("\"status\":200")) {
                    try {
                        JSONObject jsonObject = new JSONObject(body);
                        JSONArray jsonArray = jsonObject.getJSONArray("content");
                        // Insertion restarts at the head of the list for each batch, overwriting
                        // the field's initial value before it is used.
                        contentOffset = 0;

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Gap before the next inserted item: Math.random() is in [0, 1), so
                            // this is 2, 3, 4 or 5.
                            int radmom = (int) (Math.random() * 4.0 + 2.0);

                            JSONObject o = jsonArray.getJSONObject(i);
                            String title = o.getString("title");
                            String zhibo_url = o.getString("zhibo_url");
                            String quanhou_jiage = o.getString("quanhou_jiage");
                            String pict_url = o.getString("pict_url");
                            String coupon_info_money = o.getString("coupon_info_money");
                            String shopIcon = o.getString("shopIcon");
                            String shop_title = o.getString("shop_title");
                            String tao_id = o.getString("tao_id");
                            String user_type = o.getString("user_type");
                            // The value is discarded, but getString throws if "size" is absent;
                            // that, like any missing key above, ends the loop in the catch and
                            // keeps the items already inserted.
                            o.getString("size");

                            YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                            yjSearchResultBean.setTitle(title);
                            yjSearchResultBean.setBottom(shop_title);
                            yjSearchResultBean.setIcon(shopIcon);
                            yjSearchResultBean.setImgurl(pict_url);
                            yjSearchResultBean.setUrl(zhibo_url);
                            yjSearchResultBean.setType(quanhou_jiage);
                            // The icon ends up holding user_type in place of shopIcon; playVideo
                            // compares it with "0" and "1" to pick the title badge.
                            yjSearchResultBean.setIcon(user_type);
                            yjSearchResultBean.setIntroduction(coupon_info_money);
                            yjSearchResultBean.setDirectUrl(tao_id);
                            // Weight 99 marks this entry as a product; playVideo fills and shows
                            // the goods panel only for that weight.
                            yjSearchResultBean.setWeight(99);

                            // An insertion at or before the start position pushes the starting
                            // video down one slot, so startIndex follows it. Example: startIndex
                            // 3, contentOffset 0, gap 3 inserts at 3 and startIndex becomes 4.
                            if (contentOffset + radmom <= startIndex) {
                                startIndex++;
                            }
                            // Items go only strictly inside the current list; once the next slot
                            // reaches the end the item is dropped. Example: size 10, offset 7, gap
                            // 3 gives 10, which is not below 10, so nothing is added.
                            if (contentOffset + radmom < mResultLists.size()) {
                                mResultLists.add(contentOffset + radmom, yjSearchResultBean);
                                contentOffset += radmom;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return mResultLists;

    }


    /**
     * Position the pager opens at, from the INDEX extra; fetchVideosPage shifts it whenever an
     * item is inserted ahead of it.
     */
    private int startIndex = 0;
    /**
     * Search page sent with the keyword; starts at POSITION + 1 and loadNextPage increments it
     * before each further search.
     */
    private int keyPage;

    private ArrayList<YjSearchResultBean> videos = new ArrayList<>();

    /**
     * -1 until the first video plays; onInitComplete starts playback only while it is still -1, so
     * later child attachments do not restart at startIndex.
     */
    private int playingPosition = -1;
    Handler handler = new Handler();

    /**
     * Runs on a pool thread from onCreate. Copies any list passed as VIDEOSLIST, then either
     * fetches a first batch (keyword search when KEY is set, the recommend feed otherwise) or
     * splices products into the passed list and shows it. A missing POSITION extra gives keyPage
     * 0.
     */
    private void loadInitialVideos() {
        ArrayList<YjSearchResultBean> passed = (ArrayList<YjSearchResultBean>) getIntent().getSerializableExtra("VIDEOSLIST");
        if (passed != null) {
            videos.addAll(passed);
        }
        startIndex = getIntent().getIntExtra("INDEX", 0);
        keyPage = getIntent().getIntExtra("POSITION", -1) + 1;
        searchKey = getIntent().getStringExtra("KEY");
        if (videos == null || videos.size() <= 0) {
            if (TextUtils.isEmpty(searchKey))
                loadMoreVideos();
            else loadVideosByKey();
        } else {
            // Blocking network call, which is acceptable here only because this method runs off
            // the main thread.
            videos = fetchVideosPage(videos);
            showVideoList();
        }

    }

    /**
     * Feed mode sends no page number from here; search mode advances keyPage first so the next
     * search asks for the following page.
     */
    private void loadNextPage() {
        if (TextUtils.isEmpty(searchKey))
            loadMoreVideos();
        else {
            keyPage++;
            loadVideosByKey();
        }
    }

    /**
     * Requests recommended videos; the callback's list goes through fetchVideosPage on a pool
     * thread because that call blocks, and the merged result is appended to videos and shown on
     * the UI thread. An empty result leaves the list untouched.
     */
    public void loadMoreVideos() {
        VideoFeedApi.getInstance().loadRecommend(new VideoFeedApi.VideoListCallback() {
            @Override
            public void onResult(ArrayList<YjSearchResultBean> cookie) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<YjSearchResultBean> result = fetchVideosPage(cookie);
                        if (result.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videos.addAll(result);
                                    showVideoList();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    private String searchKey;

    /**
     * Same flow as loadMoreVideos, but searches searchKey at keyPage, sent as a string.
     */
    public void loadVideosByKey() {
        VideoFeedApi.getInstance().search(searchKey, keyPage + "", new VideoFeedApi.VideoListCallback() {
            @Override
            public void onResult(ArrayList<YjSearchResultBean> cookie) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<YjSearchResultBean> result = fetchVideosPage(cookie);
                        if (result.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    videos.addAll(result);
                                    showVideoList();
                                }
                            });
                        }
                    }
                });
            }
        });
    }


    /**
     * Posts to the UI thread so pool threads can call it. The first call creates the adapter over
     * videos, installs the pager layout manager and its listener and scrolls to startIndex; later
     * calls only notify the adapter of appended items.
     */
    public void showVideoList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (adapter == null) {
                    adapter = new TikTokAdapter(videos, context);
                    layoutManager = new ViewPagerLayoutManager(TikTokActivity.this.context, RecyclerView.VERTICAL);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                    layoutManager.scrollToPosition(startIndex);
                    layoutManager.setOnViewPagerListener(new PageChangeListener() {
                        @Override
                        public void onInitComplete() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Fires on each attach that leaves a single child, so this
                                    // guard stops playback from restarting at startIndex after the
                                    // first video has played.
                                    if (playingPosition == -1) {
                                        recyclerView.scrollToPosition(startIndex);
                                        playVideo(startIndex);
                                        currentPosition = startIndex;
                                    }
                                }
                            });
                        }

                        @Override
                        public void onPageRelease(boolean isNext, int position) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The shared player is paused and released whenever any page
                                    // leaves the screen; playVideo starts it again inside the new
                                    // page.
                                    if (videoView != null) {
                                        videoView.pause();
                                        videoView.release();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onPageSelected(int position, boolean isBottom) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Delegates to the activity's method, which filters repeats
                                    // and triggers paging.
                                    TikTokActivity.this.onPageSelected(position);
                                }
                            });
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    private long lastClickTime = 0;

    /**
     * Binds the controller's overlay to the item at position, then moves the shared player into
     * that page and starts it. Past the loaded list it shows a wait dialog and returns.
     * getChildAt(0) relies on the pager having exactly one child laid out, as full-page items
     * give. Nothing is bound once the activity is finishing.
     */
    private void playVideo(final int position) {
        if (position >= videos.size()) {
            WaitDialog.show((AppCompatActivity) context, "加载中，请等待")
                    .show();
            TipDialog.dismiss(1000);
            return;
        }
        playingPosition = position;
        View itemView = recyclerView.getChildAt(0);
        FrameLayout container = itemView.findViewById(R.id.container);
        if (context != null && !((Activity) context).isFinishing()) {
            Glide.with(context)
                    .load(videos.get(position).getImgurl())
                    .into(controller.getThumb());
            // Click listeners capture position, so each tap acts on the item bound by this call.
            controller.getiv_download().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadVideo(videos.get(position).getUrl(), videos.get(position).getTitle() + ".mp4");
                }
            });
            ImageLoader.getInstance().loadUrl(TikTokActivity.this, videos.get(position).getIcon(), controller.getmIv_top(), 20);
            controller.getmIv_top().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the item's directUrl in a full-screen web view; for inserted products
                    // that value is the tao_id field.
                    FullScreenDialog.show((AppCompatActivity) context,
                            R.layout.layout_full_webview,
                            new FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(FullScreenDialog dialog, View v) {

                                    SysWebView webView = v.findViewById(R.id.webView);
                                    webView.loadUrl(videos.get(position).getDirectUrl());
                                }
                            })
                            .setOkButton(R.string.close)

                            .setTitle(context.getString(R.string.see_origin));
                }
            });
            controller.getmTv_intro().setText(videos.get(position).getTitle());
            controller.getmTv_head().setText(videos.get(position).getBottom());

            controller.getmTv_origin().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FullScreenDialog.show((AppCompatActivity) context,
                            R.layout.layout_full_webview,
                            new FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(FullScreenDialog dialog, View v) {

                                    SysWebView webView = v.findViewById(R.id.webView);
                                    webView.loadUrl(videos.get(position).getDirectUrl());
                                }
                            })
                            .setOkButton(R.string.close)
                            .setTitle(getString(R.string.see_origin));
                }
            });

            controller.getmTv_comment().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FullScreenDialog.show((AppCompatActivity) context,
                            R.layout.layout_full_webview,
                            new FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(FullScreenDialog dialog, View v) {

                                    SysWebView webView = v.findViewById(R.id.webView);
                                    webView.loadUrl("https://gw.service.example/videoservice.html");
                                }
                            })
                            .setOkButton(R.string.close)
                            .setTitle(context.getString(R.string.service_intro));

                }
            });

            // Only product entries (weight 99 from fetchVideosPage) fill and show the goods panel;
            // all others hide it with INVISIBLE, which keeps its space in the layout.
            if (videos.get(position).getWeight() == 99) {
                try {
                    Glide.with(this)
                            .load(videos.get(position).getImgurl())
                            .into(controller.getmIv_good_img());
                    controller.getmTv_goods_title()
                            .setText(videos.get(position).getTitle());
                    // Icon "0" or "1" selects one of two badge drawables, drawn 50 by 50 px over
                    // the one-character placeholder put in front of the title; any other value
                    // shows the plain title.
                    if (TextUtils.equals(videos.get(position).getIcon(), "0")) {
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.tm);
                        drawable.setBounds(0, 0, 50, 50);
                        SpannableString spanText = new SpannableString("图" + videos.get(position).getTitle());
                        spanText.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        controller.getmTv_goods_title().setText(spanText);
                    } else if (TextUtils.equals(videos.get(position).getIcon(), "1")) {
                        Drawable drawable = context.getResources().getDrawable(R.mipmap.tb);
                        drawable.setBounds(0, 0, 50, 50);
                        SpannableString spanText = new SpannableString("图" + videos.get(position).getTitle());
                        spanText.setSpan(new ImageSpan(drawable), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        controller.getmTv_goods_title().setText(spanText);
                    } else {
                        controller.getmTv_goods_title().setCompoundDrawables(null, null, null, null);
                        controller.getmTv_goods_title()
                                .setText(videos.get(position).getTitle());
                    }
                    controller.getmTv_goods_money()
                            .setText(videos.get(position).getType());
                    // The original price is the coupon amount plus the after-coupon price.
                    // Example: type "20" and introduction "5" give 25.0, shown as "￥25.0". A
                    // non-numeric value throws NumberFormatException, caught below, leaving the
                    // panel partly filled.
                    float v = Float.valueOf(videos.get(position).getIntroduction())
                            + Float.valueOf(videos.get(position).getType());
                    controller.getTv_goods_oldmoney()
                            .setText("￥" + v);
                    controller.getGoods_off_prise()
                            .setText("券" + videos.get(position).getIntroduction());
                    // The goods panel carries the title for product entries, so the intro line is
                    // emptied.
                    controller.getmTv_intro().setText("");

                    controller.getmCl_goods().setVisibility(View.VISIBLE);
                    controller.getmCl_goods().clearAnimation();
                    controller.getmTv_goods_title().clearAnimation();
                    controller.getmTv_goods_money().clearAnimation();
                    controller.getmIv_good_img().clearAnimation();
                    controller.getmCl_goods().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A sticky post lets a HomeActivityEvent subscriber that registers
                            // later still receive the goods URL, built from NetConfig's goods base
                            // plus the item's directUrl.
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp",
                                    NetConfig.getGoodsUrl() + videos.get(position).getDirectUrl()));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                controller.getmCl_goods().setVisibility(View.INVISIBLE);

            // A View can have only one parent, so the player is removed from the previous page's
            // FrameLayout before being added here; addView would otherwise throw.
            View v = videoView.getParent() instanceof View ? (View) videoView.getParent() : null;
            if (v instanceof FrameLayout) {
                ((FrameLayout) v).removeView(videoView);
            }

            container.addView(videoView);
            videoView.setUrl(videos.get(position).getUrl());
            videoView.start();
        }
    }


    /**
     * Insertion cursor for fetchVideosPage, reset to 0 at the start of each parsed batch.
     */
    private int contentOffset = 2;
    /**
     * Last product page requested; seeded from "vgood" in onCreate and advanced by
     * fetchVideosPage.
     */
    private int page = 0;

    /**
     * Ignores a repeat of the current page, plays the new one, and when the selection is within
     * the last two items bumps and saves sessionCount under today's key and loads the next page.
     * Example: with 10 videos, position 8 triggers loading (8 > 7) and position 7 does not.
     */
    private void onPageSelected(int position) {
        if (currentPosition == position) return;

        playVideo(position);
        currentPosition = position;
        if (position > videos.size() - 3) {
            sessionCount++;
            PrefsStore.putInt("XSP:" + startOfDay(System.currentTimeMillis()), sessionCount);
            loadNextPage();
        }

    }


    /**
     * Order matters: context and PrefsStore.init come before any preference read, setContentView
     * before findViewById, and the player, controller and recyclerView are all set up before the
     * pool thread starts loading, since showVideoList and playVideo use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        context = this;
        PrefsStore.init(this);
        if (actionBar != null) {
            actionBar.setTitle("抖音");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        page = PrefsStore.getInt("vgood", 0);
        setContentView(R.layout.activity_tiktok);
        VideoViewManager.instance().setPlayOnMobileNetwork(true);
        setupImmersiveStatusBar();
        videoView = new IjkVideoView(this);
        videoView.setPlayerFactory(AndroidMediaPlayerFactory.create());
        // Looping is off so that playback completion fires and the listener below can advance to
        // the next video.
        videoView.setLooping(false);
        controller = new TikTokController(this);
        controller.addDefaultControlComponent();
        videoView.setScreenScaleType(5);
        videoView.setVideoController(controller);
        //播放完成后滑到下一条并播放
        videoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
                // On completion, smooth-scrolls to the next page and a second later selects it
                // directly; currentPosition + 1 is read when the delayed task runs, not when it is
                // posted.
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    layoutManager.smoothScrollToPosition(recyclerView, null, currentPosition + 1);
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onPageSelected(currentPosition + 1);
                        }
                    }, 1000);
                }
            }
        });
        recyclerView = findViewById(R.id.rv);
        // Today's stored count, keyed by the local day start, plus one becomes this session's
        // count.
        int read = PrefsStore.getInt("XSP:" + startOfDay(System.currentTimeMillis()), 0);
        sessionCount = read + 1;
        // Loading runs off the main thread because fetchVideosPage blocks on the network.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                loadInitialVideos();
            }
        });
    }

    /**
     * Without storage permission it only requests it and returns, so the user has to tap download
     * again. Otherwise the download dialog gets the URL, the file name and the storage root. Its
     * callback is skipped if the activity is finishing, and otherwise posts through EventBus
     * either an empty-field toast or a new download task plus a success toast.
     */
    public void downloadVideo(String url, String nameStr) {
        String rootPath = FileUtils.getRootPath();
        if (!FileUtils.hasStoragePermission(this, 0)) {
            FileUtils.requestStoragePermission(848461, this);
            return;
        }
        DownloadDialog.getInstance(context).setupDownload(url, nameStr,
                rootPath, "", new DownloadDialog.DownloadCallback() {
                    @Override
                    public void onDownload(String url, String path, String name) {

                        if (((Activity) context).isFinishing())
                            return;
                        if (TextUtils.isEmpty(name)
                                || TextUtils.isEmpty(url)
                                || TextUtils.isEmpty(path)) {
                            EventBus.getDefault().post(new ShowToastMessageEvent("不能为空"));

                        } else {
                            EventBus.getDefault().post(new AddNewDownloadTaskEvent(name, url, path, "null"));
                            EventBus.getDefault().post(new ShowToastMessageEvent(TikTokActivity.this

                                    .getResources().getString(R.string.download_task_added_successfully)));
                        }

                    }
                }, 0);
    }


    /**
     * From API 21, zeroes only the top system window inset so content draws under the status bar,
     * and makes the status bar transparent; requestApplyInsets makes the listener take effect
     * right away.
     */
    private void setupImmersiveStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setOnApplyWindowInsetsListener((v, insets) -> {
                WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                return defaultInsets.replaceSystemWindowInsets(
                        defaultInsets.getSystemWindowInsetLeft(),
                        0,
                        defaultInsets.getSystemWindowInsetRight(),
                        defaultInsets.getSystemWindowInsetBottom()
                );
            });
            ViewCompat.requestApplyInsets(decorView);

            getWindow().setStatusBarColor(
                    ContextCompat.getColor(this, android.R.color.transparent)
            );
        }
    }

    /**
     * The shared player follows the activity lifecycle: paused here, resumed in onResume, released
     * in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    protected void onDestroy() {
        videoView.release();
        super.onDestroy();
    }
}
