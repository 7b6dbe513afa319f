/*
 * Shows a pull-to-load list of news results for the subscriptions stored under
 * PrefsUtil.DINGYUE_KEY, optionally topped by a horizontal strip of header videos. The
 * subscription string read in onCreate is kept in a field and compared again in onResume, so
 * coming back with a changed value clears the list and reloads from page 0. Pages come from
 * NewsManager.loadNews and are appended on the UI thread, and each non-empty delivery re-arms the
 * pull-up listener that advances the page. A bottom menu opens history or subscriptions,
 * refreshes, or toggles the header strip through the "riyaov" preference, while NewsManager is
 * paused, resumed and destroyed with the activity.
 */
package com.norvanex.modulenews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.utils.PrefsUtil;
import com.example.modulewebExposed.adapters.HeaderVideoAdapter;
import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.api.NewsApi;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulebase.views.pullListView.PulmListView;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.managers.NewsManager;
import com.norvanex.modulemovie.ui.likedouyin.TikTokActivity;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulewebbase.interfaces.VideoListOpener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.browser.ShortcutHelper;
import app.util.ActivityLauncher;
import app.util.BitmapUtils;

public class NewListsActivity extends BaseActivity implements VideoListOpener {

    private PulmListView listView;
    private YjSearchAdapter adapter;
    private Context context;
    /**
     * Backing list shared with the adapter; it is cleared and appended in place, so every change
     * is followed by notifyDataSetChanged.
     */
    private List<YjSearchResultBean> results = new ArrayList<>();
    /**
     * Zero-based page index passed to NewsManager.loadNews; reset to 0 before a fresh load and
     * incremented only by the pull-up listener.
     */
    private int page = 0;
    private TextView emptyDingyueView;
    private View emptyView;
    /**
     * Last subscription string seen under PrefsUtil.DINGYUE_KEY; onResume compares the stored
     * preference against it to detect edits made on the subscription screen.
     */
    private String subscriptions;
    /**
     * Non-null only while a header strip has been built and attached to listView; the menu toggle
     * uses this to decide whether to remove or build one.
     */
    private RecyclerView headerRecyclerView;
    private boolean showHeader = true;
    public static String extraUrlKey = "extra_url";

    private ImageView backButton;
    private HeaderVideoAdapter headerAdapter;



    @Override
    protected void onPause() {
        // Pauses the shared NewsManager bound to this context before the base class handles the
        // pause.
        NewsManager.getInstance().with(context).pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // TextUtils.equals compares content, so an unchanged subscription string skips the reload;
        // for example, adding one subscription in NewsDingyueActivity appends a marker, the
        // strings differ and the branch runs.
        if (!TextUtils.equals(PrefsUtil.getString(PrefsUtil.DINGYUE_KEY, ""), subscriptions)) {
            subscriptions = PrefsUtil.getString(PrefsUtil.DINGYUE_KEY, "");
            // The old rows belong to the previous subscription set, so they are dropped and the
            // adapter told before any new page arrives.
            results.clear();
            adapter.notifyDataSetChanged();
            // An empty subscription string shows the prompt that opens the subscription screen
            // instead of starting a load.
            if (TextUtils.isEmpty(subscriptions))
                emptyDingyueView.setVisibility(View.VISIBLE);
            else {
                emptyDingyueView.setVisibility(View.GONE);
                page = 0;
                // Passes reload=true, unlike the initial and menu-triggered loads which pass
                // false; what the flag changes is decided inside NewsManager.
                loadResults(true);
            }
        }
        NewsManager.getInstance().with(context).resume();
        super.onResume();
    }

    /**
     * Static helper so the empty prompt and the menu can both open the subscription screen from a
     * given context.
     */
    public static void openDingyue(Context context) {
        Intent intent = new Intent(context, NewsDingyueActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.context = this;
        super.onCreate(savedInstanceState);
        // PrefsUtil is initialised before the getString and getBoolean calls below and in
        // onResume.
        PrefsUtil.init(this);


        setContentView(R.layout.activity_new_list);
        listView = (PulmListView) findViewById(R.id.mylist);

        NewsManager.getInstance().with(context).resume();
        emptyDingyueView = findViewById(R.id.tv_empty_dingyue);
        emptyDingyueView.setOnClickListener(v -> openDingyue(context));
        emptyView = findViewById(R.id.tv_empty);
        findViewById(R.id.iv_more).setOnClickListener(v -> {
            // Header-strip state captured when the menu opens; both the fourth label and the
            // toggle in case 3 use this snapshot.
            boolean show = PrefsUtil.getBoolean("riyaov", true);
            BottomMenu.show((AppCompatActivity) context, new String[]{getString(R.string.see_collect), getString(R.string.dingyuemore), getString(R.string.refresh), show ? getString(R.string.close_video) :
                    getString(R.string.open_video)}, new OnMenuItemClickListener() {
                @Override
                public void onClick(String text, int index) {
                    // Indices follow the label array order: 0 history, 1 subscriptions, 2 refresh,
                    // 3 header toggle.
                    switch (index) {
                        case 0:
                            startActivity(new Intent(context, NewsHistoryActivity.class));
                            break;
                        case 1:
                            openDingyue(context);
                            break;
                        case 2:
                            // Refresh empties the list and restarts from page 0 with reload=false.
                            results.clear();
                            adapter.notifyDataSetChanged();
                            page = 0;
                            NewListsActivity.this.loadResults(false);
                            break;
                        case 3:
                            // Stores the inverse of the snapshot, so the next opening of the menu
                            // shows the opposite label.
                            PrefsUtil.putBoolean("riyaov", !show);
                            if (show) {
                                // The null check covers a strip that has not arrived yet; nulling
                                // the field after removal lets a later toggle build a new one.
                                if (headerRecyclerView != null) {
                                    listView.removeHeaderView(headerRecyclerView);
                                    headerRecyclerView = null;
                                }
                            } else {
                                // Building only when the field is null avoids attaching a second
                                // strip over an existing one.
                                if (headerRecyclerView == null)
                                    loadHeaderLists();
                            }

                            break;
                    }
                }
            }).setTitle(R.string.more);
        });
        // The adapter works on results directly; of these callbacks only item open, open in new
        // tab and shortcut creation do anything.
        adapter = new YjSearchAdapter(context, results, new YjSearchAdapter.SearchCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onItemOpen(String url) {
                ActivityLauncher.startMainActivityWithUrl(context, url);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onItemRemoved(int index) {

            }

            @Override
            public void onOpenInNewTab(String url) {
                // Hands the URL to the default EventBus as a TOURLADDTAB HomeActivityEvent for
                // whichever subscriber opens new tabs.
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
            }

            @Override
            public void onCreateShortcut(String uri) {
                // The app's own launcher icon is turned into a Bitmap for the shortcut icon, and
                // the URI serves as both target and label.
                Bitmap logo = BitmapUtils.drawableToBitmap(getApplicationInfo().loadIcon(getPackageManager()));
                ShortcutHelper.createShortcut(NewListsActivity.this, uri, logo, uri, "cn.vellanex.MainActivity");
            }

            @Override
            public void onMoreClicked() {

            }

            @Override
            public void onClearAll() {

            }

            @Override
            public void onRefreshList() {

            }

            @Override
            public void onProgress(int progress) {

            }
        }, new YjSearchAdapter.SubscribeListener() {
            @Override
            public void onUnsubscribe(String data, int pos) {

            }

            @Override
            public void onSubscribe(String data, int pos) {

            }
        });

        listView.setAdapter(adapter);
        // The wait dialog is closed by the first page or header-video delivery, or by the
        // TipDialog.dismiss that the next line schedules after 5000 ms.
        WaitDialog.show((AppCompatActivity) context, "loading");
        TipDialog.dismiss(5000);
        // Initial snapshot that onResume compares against.
        subscriptions = PrefsUtil.getString(PrefsUtil.DINGYUE_KEY, "");
        if (TextUtils.isEmpty(subscriptions))
            emptyDingyueView.setVisibility(View.VISIBLE);
        else {
            // With no subscriptions no load starts, so the list stays empty behind the prompt.
            loadResults(false);
        }

        // "riyaov" defaults to true, so the header strip loads unless the menu toggle has turned
        // it off.
        if (PrefsUtil.getBoolean("riyaov", true)) {
            loadHeaderLists();
        }
        backButton = findViewById(R.id.iv_back);
        // Goes through the overridden finish below, so the back button also removes the task.
        backButton.setOnClickListener(v -> finish());

    }


    /**
     * Fetches header videos asynchronously and, on the UI thread, wraps them in a new horizontal
     * RecyclerView added as a list header; each call replaces headerRecyclerView and headerAdapter
     * with fresh instances.
     */
    private void loadHeaderLists() {
        NewsApi.getInstance().loadHeaderVideos(new NewsApi.VideoListCallback() {
            @Override
            public void onVideosLoaded(ArrayList<YjSearchResultBean> resultBeans) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Header videos can arrive before the first news page, so this delivery
                        // also closes the loading dialog.
                        TipDialog.dismiss();
                        headerRecyclerView = new RecyclerView(context);
                        // 创建横向线性布局管理器
                        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
                        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

                        // 设置布局管理器
                        headerRecyclerView.setLayoutManager(layoutManager);
                        headerAdapter = new HeaderVideoAdapter(resultBeans, context);
                        headerRecyclerView.setAdapter(headerAdapter);
                        // The strip is added through PulmListView.addHeaderView, placing it above
                        // the news rows.
                        listView.addHeaderView(headerRecyclerView);
                    }
                });

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the NewsManager bound to this context before the base class tears down.
        NewsManager.getInstance().with(context).destroy();
        super.onDestroy();
    }

    /**
     * Overridden so closing this screen by any route calls finishAndRemoveTask, removing its task
     * from the recent-tasks list.
     */
    @Override
    public void finish() {
        finishAndRemoveTask();
    }

    /**
     * Asks NewsManager for the current page and applies the delivery on the UI thread, passing
     * reload through unchanged; a null delivery is ignored.
     */
    private void loadResults(boolean reload) {
        NewsManager.getInstance().with(context).loadNews(page, new NewsManager.NewsCallback() {
            @Override
            public void onNewsLoaded(ArrayList<YjSearchResultBean> addResults) {
                if (addResults != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TipDialog.dismiss();
                            listView.onFinishLoading2(false, false);
                            // The empty view appears only when both this page and the whole list
                            // are empty; for example, page 3 returning 0 items while results holds
                            // 40 takes the else branch, adds nothing and keeps the rows.
                            if (addResults.size() == 0 && results.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                results.addAll(addResults);
                                adapter.notifyDataSetChanged();
                                // Setting the listener only here means pull-up loading is inactive
                                // until a first non-empty result, and it is replaced on each such
                                // delivery.
                                listView.setOnPullUpLoadMoreListener(new PulmListView.OnPullUpLoadMoreListener() {
                                    @Override
                                    public void onLoadMore() {
                                        // The next page is requested only while NewsManager has
                                        // fewer than 4 running tasks; with 4 or more the pull is
                                        // ignored and page is not advanced.
                                        if (NewsManager.getInstance().with(context).runningTasks.size() < 4) {
                                            page++;
                                            loadResults(false);
                                        }

                                    }
                                });
                            }


                        }
                    });
                }
            }
        }, reload);
    }

    /**
     * Opens TikTokActivity with the list as extras: INDEX is the tapped position and POSITION
     * carries the page argument.
     */
    @Override
    public void openVideoList(ArrayList<YjSearchResultBean> resultBeans, int index, int page, String wd, ArrayList<YjSearchResultBean> goodslists) {
        Intent intent = new Intent(context, TikTokActivity.class);
        intent.putExtra("VIDEOSLIST", resultBeans);
        intent.putExtra("INDEX", index);
        intent.putExtra("POSITION", page);
        // KEY is added only for non-empty wd and GOODSLIST only for a non-null list, so the
        // receiver finds neither extra otherwise.
        if (!TextUtils.isEmpty(wd)) {
            intent.putExtra("KEY", wd);
        }
        if (goodslists != null) {
            intent.putExtra("GOODSLIST", goodslists);
        }
        context.startActivity(intent);

    }

}
