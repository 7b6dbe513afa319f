/*
 * Video feed screen built on the same NewV2View flow as NewsV2Activity. It has its own agreement
 * flag (VIDEOXIEYI), its own cache key (DSPV2LOCALCACHE) and its own fetch (fetchHotNews). The
 * view is switched to video mode with its bar hidden before data arrives. Fetched and cached lists
 * are merged by id, saved back and passed to the view on the UI thread while it is alive. When
 * onNewsLoaded reports a new list, it is cached and the view is rebuilt. Back presses only close
 * the side web view or leave the screen.
 */
package com.norvanex.modulenews;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.example.modulewebExposed.FullScreenAcitivity;
import com.example.modulewebExposed.views.NewV2View;
import com.example.modulewebExposed.views.NewV2ViewHelper;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulefunc.beans.NewsV2Bean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.util.ArrayList;

import app.util.BrowserConfig;
import app.prefs.BookmarkPrefs;

public class XspV2Activity extends FullScreenAcitivity {

    NewV2View newsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsv2);
        // Colors the status bar nightgray. The first argument's meaning rests in
        // FullScreenAcitivity.
        applyStatusBar(false, getResources().getColor(com.norvanex.modulebase.R.color.nightgray));
        boolean isXieyi = BookmarkPrefs.getBoolean("VIDEOXIEYI", false);
        if (!isXieyi) {
            // The dialog is not cancelable. Agree stores VIDEOXIEYI so it is not asked again, and
            // Deny finishes the activity. Loading below starts regardless.
            MessageDialog.show(this, R.string.tip, R.string.dsp_xy, R.string.agree_this, R.string.deny)
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            BookmarkPrefs.setBoolean("VIDEOXIEYI", true);
                            return false;
                        }
                    })
                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            finish();
                            return false;
                        }
                    }).setCancelable(false);
        }
        loadNews();
    }

    private boolean isViewAlive() {
        return newsView != null && !isFinishing() && !isDestroyed();
    }

    private void loadNews() {
        ViewGroup group = findViewById(R.id.rl);
        newsView = new NewV2View(group, this, new NewV2View.ActionListener() {
            @Override
            public void onTabChanged(int index) {
                newsView.selectPage(index);
            }

            @Override
            public void onPageSwitched(int index) {
            }

            @Override
            public void onClick() {
                NewV2ViewHelper.attachListener(this);
            }

            @Override
            public void onWebOpened(NewV2View view) {
                NewV2ViewHelper.detachListener(this, view);
            }

            @Override
            public void onBeforeOpen(NewV2View view) {
                NewV2ViewHelper.refreshListener(this, view);
            }

            @Override
            public void onNewsLoaded(ArrayList<NewsV2Bean> list) {
                // Caches the reported list, releases the current view and calls loadNews again,
                // which builds a new view in video mode and fetches again.
                BookmarkPrefs.setString("DSPV2LOCALCACHE", BrowserConfig.getInstance().getGson().toJson(list));
                if (newsView != null) {
                    newsView.release();
                    newsView = null;
                }
                loadNews();
            }

        });
        // Configured before the fetch so the data lands in a view that is already in video mode
        // with its bar hidden.
        newsView.setVideoMode(true);
        newsView.hideBar();
        CloudApiClient.getInstance().fetchHotNews(new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<NewsV2Bean> listFromWeb = (ArrayList<NewsV2Bean>) data;
                String json = BookmarkPrefs.getString("DSPV2LOCALCACHE", "");
                ArrayList<NewsV2Bean> listFromCache = null;
                if (!TextUtils.isEmpty(json)) {
                    // A non-empty cache is parsed directly. An empty cache means the web list is
                    // used as the cache.
                    listFromCache = BrowserConfig.getInstance().getGson().fromJson(json, new TypeToken<ArrayList<NewsV2Bean>>() {
                    }.getType());
                } else {
                    listFromCache = listFromWeb;
                }
                // Merges by id: a cached entry with the same id takes the web entry's name, url
                // and icon, and that web entry is marked added. Web entries without a match are
                // not appended. Entries with id 0 stay in the list.
                for (NewsV2Bean newsV2Bean2 : listFromWeb) {
                    int id = newsV2Bean2.getId();
                    for (NewsV2Bean newsV2Bean1 : listFromCache) {
                        if (newsV2Bean1.getId() == id) {
                            newsV2Bean1.setName(newsV2Bean2.getName());
                            newsV2Bean1.setUrl(newsV2Bean2.getUrl());
                            newsV2Bean1.setIcon(newsV2Bean2.getIcon());
                            newsV2Bean2.setAdded(true);
                            break;
                        }
                    }
                }
                // Every cached entry leaves marked not added. When cache and web are the same
                // list, this clears the flags set just above.
                for (NewsV2Bean newsV2Bean1 : listFromCache) {
                    newsV2Bean1.setAdded(false);
                }
                // The merged list overwrites the cache, so the next launch starts from it.
                BookmarkPrefs.setString("DSPV2LOCALCACHE", BrowserConfig.getInstance().getGson().toJson(listFromCache));
                final ArrayList<NewsV2Bean> finalListFromCache = listFromCache;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update when the view was released or the activity is closing
                        // before this ran.
                        if (!isViewAlive()) return;
                        newsView.setData(finalListFromCache, listFromWeb);
                    }
                });
            }

            @Override
            public void onFailure2() {

            }

            @Override
            public void onFailureMessage(String msg) {
                ViewHelper.apply(this, msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Release happens before super.onDestroy, and the field is nulled so that late callbacks
        // fail the isViewAlive check.
        if (newsView != null) {
            newsView.release();
            newsView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (newsView != null) {
            newsView.refreshActive();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (newsView != null) {
            newsView.pauseAll();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // An open side web view consumes the press. Otherwise the activity closes, without
        // stepping back through page history.
        if (newsView.closeRightWeb()) return;
        super.onBackPressed();
    }
}
