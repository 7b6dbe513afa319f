/*
 * News screen that builds a NewV2View in the rl container and fills it with a list fetched through
 * CloudApiClient, merged with a copy cached in BookmarkPrefs. On first use an agreement dialog
 * must be accepted, or the activity finishes, but loading starts either way. The fetch callback
 * merges both lists, saves the merged cache and hands both lists to the view on the UI thread if
 * the view is still alive. When the view reports its list through onNewsLoaded, that list becomes
 * the cache and the view is rebuilt from scratch. Resume, pause and destroy are forwarded to the
 * view.
 */
package com.norvanex.modulenews;

import android.os.Build;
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
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.NewsV2Bean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.ViewHelper;

import java.util.ArrayList;

import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.prefs.BookmarkPrefs;

public class NewsV2Activity extends FullScreenAcitivity {

    NewV2View newsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme must be set before super.onCreate. Night mode applies only on API 33 and
            // above on devices that support it, and any exception keeps the default theme.
            if (DeviceUtils.supportsNightTheme(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (BaseApplication.getAppContext().isNightMode()) {
                    setTheme(R.style.AppThemeNight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsv2);
        boolean isXieyi = BookmarkPrefs.getBoolean("NEWSXIEYI", false);
        // The dialog cannot be dismissed by cancelling. Agree stores NEWSXIEYI so the dialog is
        // not shown again, and Deny finishes the activity.
        if (!isXieyi) {
            MessageDialog.show(this, R.string.tip, R.string.riyao_xieyi, R.string.agree_this, R.string.deny)
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            BookmarkPrefs.setBoolean("NEWSXIEYI", true);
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
        // Runs while the dialog is still showing, so the list loads behind it.
        loadNews();
    }

    /**
     * The fetch answers asynchronously, so by then the view may have been released or the activity
     * may be finishing.
     */
    private boolean isViewAlive() {
        return newsView != null && !isFinishing() && !isDestroyed();
    }

    private void loadNews() {
        ViewGroup group = findViewById(R.id.rl);
        // Each call replaces newsView. Inside the callbacks, this refers to the listener, not to
        // the activity.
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
                // Saves the view's list as the new cache, releases the current view and calls
                // loadNews again. That builds a fresh view and fetches again, so the next merge
                // starts from this list.
                BookmarkPrefs.setString("NEWV2LOCALCACHEv2", BrowserConfig.getInstance().getGson().toJson(list));
                if (newsView != null) {
                    newsView.release();
                    newsView = null;
                }
                loadNews();
            }

        });
        CloudApiClient.getInstance().fetchNewsList(new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<NewsV2Bean> listFromWeb = (ArrayList<NewsV2Bean>) data;
                String json = BookmarkPrefs.getString("NEWV2LOCALCACHEv2", "");
                ArrayList<NewsV2Bean> listFromCache = null;
                if (!TextUtils.isEmpty(json)) {
                    try {
                        listFromCache = BrowserConfig.getInstance().getGson().fromJson(json, new TypeToken<ArrayList<NewsV2Bean>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If the stored JSON fails to parse or parses to null, the web list also
                    // serves as the cache.
                    if (listFromCache == null) listFromCache = listFromWeb;
                } else {
                    listFromCache = listFromWeb;
                }
                // Example: web [1 "A", 3] and cache [0, 1 "old", 2]. Cached entry 1 is renamed "A"
                // and web entry 1 is marked added, while web entry 3 keeps its flag and is not
                // appended. After the steps below, the cache is [1 "A", 2] with every entry marked
                // not added.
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
                // When the cache is the web list itself, this also clears the added flags set just
                // above.
                for (NewsV2Bean newsV2Bean1 : listFromCache) {
                    newsV2Bean1.setAdded(false);
                }
                // Removes only the first entry with id 0. The break ends the for-each right after
                // the removal, because continuing over the changed ArrayList would throw
                // ConcurrentModificationException.
                for (NewsV2Bean newsV2Bean1 : listFromCache) {
                    if (newsV2Bean1.getId() == 0) {
                        listFromCache.remove(newsV2Bean1);
                        break;
                    }
                }
                BookmarkPrefs.setString("NEWV2LOCALCACHEv2", BrowserConfig.getInstance().getGson().toJson(listFromCache));
                final ArrayList<NewsV2Bean> finalListFromCache = listFromCache;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update when the view was released or the activity is closing
                        // before this runnable ran.
                        if (!isViewAlive()) return;
                        newsView.setData(finalListFromCache, listFromWeb);
                    }
                });
                return;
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
    protected void onResume() {
        // newsView is null after onDestroy or during the rebuild in onNewsLoaded, hence the checks
        // here and below.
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
    protected void onDestroy() {
        if (newsView != null) {
            newsView.release();
            newsView = null;
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // A closed side web view consumes the back press. Otherwise, a page that can go back
        // steps back in its history instead of leaving.
        if (newsView.closeRightWeb()) return;
        if (newsView.canGoBack()) {
            newsView.goBack();
        } else {
            super.onBackPressed();
        }
    }

}
