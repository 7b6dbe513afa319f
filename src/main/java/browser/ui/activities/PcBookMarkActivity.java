/*
 * Shows bookmarks synced from other devices: a horizontal bar of device cards with a search card
 * at its end, and a list of rows below. onCreate starts two loaders. loadCachedBookmarks rebuilds
 * the bar and lists from saved preferences. fetchBookmarks asks CloudApiClient for the device
 * list, can prepend an entry read from a local bookmarks file, and downloads and caches each
 * device's bookmark JSON. Lists are kept in bookmarksByMd5 under each device's md5, and every
 * change to the shown rows goes through showBookmarks, which sorts by the saved sort type and
 * swaps the adapter's rows on the UI thread. Folder taps push levels into backStack, back pops
 * them, and the scroll listener and ShowListTask save and restore each level's scroll offset.
 */
package browser.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import browser.ui.activities.settle.base.SimpleListActivity;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.example.modulewebExposed.views.WebPreviewPopup;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.beans.HuLianListBean;
import com.norvanex.modulebase.beans.MenuItem;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.views.Float3Menu;
import com.norvanex.modulebase.views.WrapContentLinearLayoutManager;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.adapters.BookmarkAdapter;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.SyncUploader;
import com.norvanex.modulefunc.utils.ViewHelper;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.view.BookmarkEditDialog;
import com.norvanex.moduleuser.utils.BookmarkUtils;

import custom.FirefoxCacheChecker;

import dao.BookmarkDao;
import app.database.dao.LauncherIconDao;

import org.greenrobot.eventbus.EventBus;

import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;

import app.util.ActivityLauncher;
import app.util.AppUtils;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.HashUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.WebUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PcBookMarkActivity extends SimpleListActivity implements BookmarkAdapter.BookmarkListener {

    /**
     * Scroll container of the device bar; highlightItem and the search menu entry scroll it to
     * either end.
     */
    private HorizontalScrollView topScrollView;
    /**
     * Device entries from the cloud or the cache; entry i matches card i in itemViews, and the
     * local-file entry, when added, sits at index 0.
     */
    private List<HuLianListBean.DataBean> dataList;
    RecyclerView recyclerView;
    private EditText searchEdit;
    /**
     * Flat union of every device's top-level rows, built on the first search and reused
     * afterwards; searches walk it recursively.
     */
    private ArrayList<NewBookmarkBean> allBookmarks;
    /**
     * Scroll offset per list level, keyed by the parentId of the first row shown; written by the
     * scroll listener and read by ShowListTask when going back.
     */
    WeakHashMap<String, Integer> scrollOffsets = new WeakHashMap<>();
    /**
     * Selectable card views in bar order; populateTopBar always appends the search card last, so
     * its index equals the number of device entries.
     */
    ArrayList<View> itemViews = new ArrayList<>();
    private ArrayList<NewBookmarkBean> firefoxBookmarks;
    /**
     * True while rows are being swapped, so the scroll listener does not record offsets caused by
     * the swap itself; BookmarkListUpdater sets it and ShowListTask clears it.
     */
    boolean skipScrollRecord;
    /**
     * Bookmark list per device md5, written from the cache, the local file and downloads, and read
     * by card clicks, sorting, search and merge.
     */
    HashMap<String, ArrayList<NewBookmarkBean>> bookmarksByMd5 = new HashMap<>();
    /**
     * Index of the highlighted card; where a device is needed it also indexes dataList.
     */
    int selectedIndex = 0;
    /**
     * Tells ShowListTask whether to restore the saved offset of the level being shown (true) or to
     * jump to the top (false).
     */
    boolean inBackNavigation = false;

    BookmarkAdapter bookmarkAdapter;
    /**
     * The activity itself, set first in onCreate and used wherever a Context or AppCompatActivity
     * is needed.
     */
    Context context5;
    /**
     * Maps a child level's rows to the rows of the level above. ArrayList keys compare by content,
     * so a lookup with the adapter's current list finds an entry whenever its rows equal, in the
     * same order, the rows saved as the key.
     */
    HashMap<ArrayList<NewBookmarkBean>, ArrayList<NewBookmarkBean>> backStack = new HashMap<>();
    private WebPreviewPopup webPreviewPopup;
    /**
     * Raw screen point of the last touch-down on the list, used to place the long-press menu.
     */
    private Point touchPoint;
    /**
     * Long-press menu, created on first use and reused.
     */
    Float3Menu popupMenu;
    /**
     * Row inside topScrollView that holds the cards.
     */
    private LinearLayout topLayout;


    /**
     * Rebuilds the bar: one card per entry, then the search card. Each device card highlights
     * itself and shows that device's stored list; a device with no list yet shows an empty list,
     * because showBookmarks treats null as empty.
     */
    private synchronized void populateTopBar(List<HuLianListBean.DataBean> items) {
        if (topLayout.getChildCount() > 0)
            topLayout.removeAllViews();
        itemViews.clear();

        for (HuLianListBean.DataBean item : items) {
            String name = item.getName();
            int updatetime = item.getUpdatetime();

            View view = getLayoutInflater().inflate(R.layout.item_pc_book, null);

            LinearLayout itemLayout = view.findViewById(R.id.ll_view);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightItem(items.indexOf(item));
                    showBookmarks(bookmarksByMd5.get(item.getMd5()));
                }
            });

            itemViews.add(itemLayout);

            TextView tv_title = view.findViewById(R.id.tv_title);
            tv_title.setText(getString(R.string.device_name) + name);

            TextView tv_time = view.findViewById(R.id.tv_time);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // updatetime is in seconds; multiplying by 1000L makes the product a long, so
            // 3,000,000 s gives 3,000,000,000 ms instead of overflowing int.
            String updateDate = sdf.format(new Date(updatetime * 1000L));
            tv_time.setText(getString(R.string.update_at) + updateDate);

            topLayout.addView(view);
        }
        // The search card is appended after all device cards, so itemViews.indexOf(itemLayout)
        // gives its index, one past the last device.
        View view = getLayoutInflater().inflate(R.layout.item_search, null);
        LinearLayout itemLayout = view.findViewById(R.id.ll_view);
        itemViews.add(itemLayout);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightItem(itemViews.indexOf(itemLayout));
            }
        });
        searchEdit = view.findViewById(R.id.et_search);
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    highlightItem(itemViews.indexOf(itemLayout));
                }
            }
        });
        // Clearing the text runs no search, because afterTextChanged returns on an empty query, so
        // the rows shown stay as they were.
        View iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                KeyboardUtils.hideKeyboard(searchEdit);
            }
        });

        searchEdit.setTextColor(BaseApplication.getAppContext().isNightMode() ? Color.WHITE : Color.BLACK);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                final String query = s.toString();
                if (TextUtils.isEmpty(query)) {
                    return;
                }
                // The search walks the whole tree off the UI thread; showBookmarks then posts the
                // results back to it.
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        searchBookmarks(query);
                    }
                });
                iv_close.setVisibility(View.VISIBLE);
                highlightItem(itemViews.indexOf(itemLayout));
            }
        });
        topLayout.addView(view);
    }

    /**
     * On a worker thread, reads the last saved device list and each device's saved bookmark JSON,
     * fills the bar on the UI thread and shows the first device's list. Nothing happens when no
     * device list was saved.
     */
    private void loadCachedBookmarks() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                String cachedJson = BookmarkPrefs.getString(FeatureKeys.huLianBookMarkKey + "_type_1", "");
                if (!TextUtils.isEmpty(cachedJson)) {
                    Gson gson = BrowserConfig.getInstance().getGson();
                    HuLianListBean listBean = gson.fromJson(cachedJson, HuLianListBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread while the loop below keeps going on the
                            // worker.
                            dataList = listBean.getData();
                            populateTopBar(dataList != null ? dataList : new ArrayList<HuLianListBean.DataBean>());
                            if (dataList == null || dataList.size() == 0) {
                                ToastUtils.showGlobalToast(getString(R.string.no_pc_book_data));
                            }
                            highlightItem(0);
                        }
                    });

                    // A saved list without data still got an empty bar above; there are no device
                    // lists to load.
                    if (listBean.getData() == null) {
                        return;
                    }
                    boolean isFirstItem = false;
                    for (HuLianListBean.DataBean item : listBean.getData()) {
                        String md5 = item.getMd5();
                        String savedData = BookmarkPrefs.getString(FeatureKeys.huLianBookMarkKey + "_" + item.getName(), "");
                        // For a device with no saved JSON, fromJson gives null and
                        // unwrapSingleFolder catches the failure and returns an empty list; only
                        // the store into bookmarksByMd5 is skipped.
                        ArrayList<NewBookmarkBean> bookmarks = gson.fromJson(savedData, new TypeToken<ArrayList<NewBookmarkBean>>() {
                        }.getType());
                        ArrayList<NewBookmarkBean> unwrapped = unwrapSingleFolder(bookmarks);
                        if (!TextUtils.isEmpty(savedData)) {
                            bookmarksByMd5.put(md5, unwrapped);
                        }

                        // Only the first device's list is shown, even when empty, matching the
                        // card highlightItem(0) selects.
                        if (!isFirstItem) {
                            showBookmarks(unwrapped);
                            isFirstItem = true;
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the device list with SyncUploader.huLianToken, may prepend the local-file entry and
     * rebuilds the bar. Then each device either reuses a list already in bookmarksByMd5 or has its
     * list downloaded. Only index 0 is displayed; other lists are only stored for later card
     * clicks. API errors go to ViewHelper.apply, and download failures are dropped.
     */
    private void fetchBookmarks() {
        CloudApiClient.getInstance().fetchHuLianList(SyncUploader.huLianToken, "1", new CloudApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    HuLianListBean listBean = (HuLianListBean) result;

                    dataList = listBean.getData();


                    // The local entry is read from the bookmarks file under the data path, only
                    // when FirefoxCacheChecker reports it available and the file exists.
                    if (FirefoxCacheChecker.isAvailable()) {
                        File path = new File(FileUtils.getDataPath() + "/" + "bookmarks");
                        if (path.exists()) {
                            String content = FileUtils.readFile(path);
                            firefoxBookmarks = BrowserConfig.getInstance().getGson().fromJson(content, new TypeToken<ArrayList<NewBookmarkBean>>() {
                            }.getType());

                            HuLianListBean.DataBean firefoxBookBean = new HuLianListBean.DataBean();
                            firefoxBookBean.setName(getString(R.string.from_firefox));
                            // The entry has no server md5, so one is made from its display name to
                            // key bookmarksByMd5 like the others.
                            String md5 = HashUtils.md5(firefoxBookBean.getName());
                            firefoxBookBean.setMd5(md5);
                            // The sync time is stored in milliseconds; dividing by 1000 gives the
                            // seconds populateTopBar expects, e.g. 5,000 ms becomes 5.
                            int time = (int) (BookmarkPrefs.getLong("FIREFOXSYNCTIME", 0L) / 1000L);
                            firefoxBookBean.setUpdatetime(time);
                            // These rows are stored as parsed, without unwrapSingleFolder, and the
                            // key is present before the loop, so the loop shows them without a
                            // download.
                            bookmarksByMd5.put(md5, firefoxBookmarks);

                            firefoxBookBean.setFirefoxTabBean(new ArrayList<>());
                            // Inserted first so it gets the first card and is the list shown at
                            // index 0.
                            dataList.add(0, firefoxBookBean);
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populateTopBar(dataList);
                            highlightItem(0);
                        }
                    });

                    // index follows dataList order, so index 0 is the first card, the one
                    // highlightItem(0) selects.
                    int index = 0;
                    for (HuLianListBean.DataBean item : dataList) {

                        item.getFirefoxTabBean();

                        // Lists already present, the local-file entry or a device whose cached
                        // JSON loadCachedBookmarks has stored by now, are not downloaded again.
                        if (bookmarksByMd5.containsKey(item.getMd5())) {
                            ArrayList<NewBookmarkBean> bookmarks = bookmarksByMd5.get(item.getMd5());
                            if (index == 0) {
                                inBackNavigation = false;
                                showBookmarks(bookmarks);
                            }
                        } else {
                            String downloadUrl = item.getDownloadurl();
                            // Copy of index for the callback, which runs after the loop has moved
                            // on.
                            int finalIndex = index;
                            OkHttpClient client = new OkHttpClient().newBuilder()
                                    .build();
                            Request request = new Request.Builder()
                                    .url(downloadUrl)
                                    .method("GET", null)
                                    .build();
                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {

                                    String body = response.body().string();
                                    try {


                                        Gson gson = BrowserConfig.getInstance().getGson();
                                        ArrayList<NewBookmarkBean>
                                                bookmarks = gson.fromJson(body, new TypeToken<ArrayList<NewBookmarkBean>>() {
                                        }.getType());

                                        // The raw body is saved under the device name so
                                        // loadCachedBookmarks can rebuild this list next time.
                                        BookmarkPrefs.setString(FeatureKeys.huLianBookMarkKey + "_" + item.getName(), body);

                                        ArrayList<NewBookmarkBean> unwrapped = unwrapSingleFolder(bookmarks);
                                        bookmarksByMd5.put(item.getMd5(), unwrapped);

                                        // Only the first device's list is shown; later downloads
                                        // are only stored for card clicks.
                                        if (finalIndex == 0) {
                                            inBackNavigation = false;
                                            showBookmarks(unwrapped);
                                        } else {
                                            bookmarksByMd5.size();
                                        }
                                    } catch (Exception ignored) {

                                    }

                                }
                            });
                        }
                        index++;
                    }

                }
            }

            @Override
            public void onFailureMessage(final String message) {
                ViewHelper.apply(this, message);
            }

            @Override
            public void onFailure2() {

            }
        });
    }

    /**
     * Creates the preview popup on first use and keeps it for later previews.
     */
    private void initPopupView() {
        if (null == webPreviewPopup) {
            webPreviewPopup = new WebPreviewPopup(PcBookMarkActivity.this);
        }
    }

    /**
     * Strips single-entry wrappers: when the list has one entry, a titled entry is replaced by its
     * children and an untitled one is unwrapped again. E.g. [untitled root → [titled "Bar" → [a,
     * b]]] gives [a, b]. Lists with zero or several entries come back unchanged; a null list
     * throws inside and yields an empty list.
     */
    private ArrayList<NewBookmarkBean> unwrapSingleFolder(ArrayList<NewBookmarkBean> bookmarks) {
        try {
            if (bookmarks.size() == 1) {
                if (!TextUtils.isEmpty(bookmarks.get(0).getTitle())) {
                    return bookmarks.get(0).getChildren();
                } else {
                    return unwrapSingleFolder(bookmarks.get(0).getChildren());
                }
            }
            return bookmarks;

        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Appends to results every URL row whose lowercased URL or title contains query, descending
     * into rows without a URL (folders). Results are flat, so matches from different folders sit
     * side by side. query must already be lowercase; URLs and titles are lowercased per row.
     */
    private void filterBookmarks(String query, ArrayList<NewBookmarkBean> bookmarks, ArrayList<NewBookmarkBean> results) {
        for (NewBookmarkBean bean : bookmarks) {
            if (!TextUtils.isEmpty(bean.getUrl())) {
                // && binds tighter than ||, so a title match needs a non-empty title while a URL
                // match alone is enough.
                if (bean.getUrl().toLowerCase().contains(query) || (!TextUtils.isEmpty(bean.getTitle())) && bean.getTitle().toLowerCase().contains(query)) {
                    results.add(bean);
                }
            } else {
                if (bean.getChildren() != null && bean.getChildren().size() > 0) {
                    filterBookmarks(query.toLowerCase(), bean.getChildren(), results);
                }
            }

        }
    }


    /**
     * Sort type from prefs: 1 date ascending, 2 date descending, 3 title, 4 title descending; 0 or
     * any other value keeps the given order. Sorting works on a copy, so a list stored in
     * bookmarksByMd5 keeps its own order. The display is posted to the UI thread; when already
     * there, runOnUiThread runs it at once.
     */
    private void showBookmarks(ArrayList<NewBookmarkBean> bookmarks) {
        if (bookmarks == null) {
            bookmarks = new ArrayList<>();
        }
        int type = BookmarkPrefs.getInt("BOOKMARKSORTTYPEPC", 0);
        switch (type) {
            case 4:
                bookmarks = (ArrayList<NewBookmarkBean>) BookmarkUtils.sortByTitleDescending(new ArrayList<>(bookmarks));
                break;
            case 3:
                bookmarks = (ArrayList<NewBookmarkBean>) BookmarkUtils.sortByTitle(new ArrayList<>(bookmarks));
                break;
            case 2:
                bookmarks = (ArrayList<NewBookmarkBean>) BookmarkUtils.sortByDateDescending(new ArrayList<>(bookmarks));

                break;
            case 1:
                bookmarks = (ArrayList<NewBookmarkBean>) BookmarkUtils.sortByDateAscending(new ArrayList<>(bookmarks));
                break;
        }
        runOnUiThread(new BookmarkListUpdater(PcBookMarkActivity.this, bookmarks));

    }

    /**
     * Imports the given rows into local bookmarks under parent "0" and reports how many URL
     * bookmarks and folders were added. The wait dialog stays up until the result dialog replaces
     * it. With DeviceUtils.isEnabled the work runs through CombineBookmarksTask's chain; otherwise
     * one worker task counts, imports and recounts.
     */
    private void combineBookmarks(ArrayList<NewBookmarkBean> childArray) {
        WaitDialog.show((AppCompatActivity) context5, "wait...");
        if (DeviceUtils.isEnabled()) {
            GeekThreadPools.executeWithGeekThreadPool(new CombineBookmarksTask(PcBookMarkActivity.this, childArray));
            return;
        }

        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ArrayList<NewBookmarkBean> folders = BookmarkDao.listFolders();
                ArrayList<NewBookmarkBean> urls = BookmarkDao.listUrlBookmarks();

                // Counts taken before the import; e.g. 40 URL bookmarks before and 52 after
                // reports 12 added.
                int foldersBefore = folders.size();
                int urlsBefore = urls.size();
                BookmarkDao.importTree(toGeckoBeans(childArray), "0", true, folders, urls);

                folders = BookmarkDao.listFolders();
                urls = BookmarkDao.listUrlBookmarks();
                int foldersAfter = folders.size();
                int urlsAfter = urls.size();
                // combine_tip takes the URL bookmark count first and the folder count second.
                String tip = String.format(getString(R.string.combine_tip), urlsAfter - urlsBefore, foldersAfter - foldersBefore);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        MessageDialog.show((AppCompatActivity) context5, context5.getString(R.string.tip), tip);
                    }
                });
            }
        });
    }

    /**
     * Marks the card at position and scrolls the bar: position 0 scrolls to the start, the last
     * card (the search card) to the end, and any other position only takes focus off the search
     * box. The selected card gets the blue background and the rest gray; in night mode a title
     * turns white when selected and black otherwise, and the search card, which has no tv_title,
     * is skipped by the null checks.
     */
    private void highlightItem(int position) {
        if (itemViews != null) {
            selectedIndex = position;
            if (position == 0) {
                topScrollView.scrollTo(0, 0);
                if (searchEdit != null) {
                    searchEdit.clearFocus();
                    KeyboardUtils.hideKeyboard(searchEdit);
                }
            } else {
                if (position == itemViews.size() - 1) {
                    // 10000 px only needs to exceed the bar's width; HorizontalScrollView clamps
                    // scrollTo to its scroll range, so this lands at the end.
                    topScrollView.scrollTo(10000, 0);
                } else {
                    if (searchEdit != null) {
                        searchEdit.clearFocus();
                        KeyboardUtils.hideKeyboard(searchEdit);
                    }
                }
            }
            for (int i = 0; i < itemViews.size(); i++) {
                if (i == position) {
                    View view = itemViews.get(i);
                    view.setBackgroundResource(R.drawable.ignore_blue_line_small);
                    if (BaseApplication.getAppContext().isNightMode()) {
                        TextView tv_title = view.findViewById(R.id.tv_title);
                        if (tv_title != null)
                            tv_title.setTextColor(Color.WHITE);
                    }
                } else {
                    View view = itemViews.get(i);
                    view.setBackgroundResource(R.drawable.ignore_gray_small);
                    if (BaseApplication.getAppContext().isNightMode()) {
                        TextView tv_title = view.findViewById(R.id.tv_title);
                        if (tv_title != null)
                            tv_title.setTextColor(Color.BLACK);
                    }
                }
            }
        }
    }

    /**
     * Shows five sort options with the saved one marked. The chosen index is stored as the sort
     * type, so the menu order must match the cases in showBookmarks. The selected device's list is
     * then redrawn; when the search card is selected, selectedIndex equals dataList.size(), get
     * throws and is caught, and the new order applies at the next display.
     */
    private void showSortMenu() {
        int type = BookmarkPrefs.getInt("BOOKMARKSORTTYPEPC", 0);

        String[] arr = {
                getString(com.norvanex.moduleuser.R.string.sort_default),
                getString(com.norvanex.moduleuser.R.string.time_down),
                getString(com.norvanex.moduleuser.R.string.time_up),
                "0-9-a-z",
                "z-a-9-0"
        };

        BottomMenu.show((AppCompatActivity) context5, WebUtils.markCheckedOption(arr, type), new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                BookmarkPrefs.setInt("BOOKMARKSORTTYPEPC", index);
                try {
                    HuLianListBean.DataBean dataBean = dataList.get(selectedIndex);
                    highlightItem(selectedIndex);
                    showBookmarks(bookmarksByMd5.get(dataBean.getMd5()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setTitle(com.norvanex.moduleuser.R.string.sort_type);
    }

    /**
     * On the first search, allBookmarks is filled from every device's list in dataList order; a
     * device without a stored list makes addAll throw on null and is skipped. Later searches reuse
     * that union. Results pass through showBookmarks, so the sort type applies to them too.
     */
    private void searchBookmarks(String query) {
        if (allBookmarks == null) {
            allBookmarks = new ArrayList<>();
            for (HuLianListBean.DataBean item : dataList) {
                try {
                    ArrayList<NewBookmarkBean> bookmarks = bookmarksByMd5.get(item.getMd5());
                    allBookmarks.addAll(bookmarks);
                } catch (Exception ignored) {

                }

            }
        }

        ArrayList<NewBookmarkBean> results = new ArrayList<>();

        filterBookmarks(query.toLowerCase(), allBookmarks, results);


        showBookmarks(results);
    }

    /**
     * Converts rows to BookGeckoBean recursively, copying URL, title, parent id and id. Null input
     * gives an empty list, so rows with null children get empty child lists; a row whose
     * conversion throws is left out.
     */
    final ArrayList<BookGeckoBean> toGeckoBeans(ArrayList<NewBookmarkBean> childArray) {
        ArrayList<BookGeckoBean> tmp = new ArrayList<>();
        if (null != childArray) {
            for (NewBookmarkBean temp : childArray) {
                try {
                    BookGeckoBean geckoBean = new BookGeckoBean();
                    geckoBean.setUrl(temp.getUrl());
                    geckoBean.setChildren(toGeckoBeans(temp.getChildren()));
                    geckoBean.setTitle(temp.getTitle());
                    geckoBean.setParentId(temp.getParentId());
                    geckoBean.setId(temp.getId());
                    tmp.add(geckoBean);
                } catch (Exception e) {

                }
            }
        }
        return tmp;
    }

    @Override
    public void onDragStart(BookmarkAdapter.BookmarkViewHolder viewHolder) {

    }

    @Override
    public void onDragEnd(BookmarkAdapter.BookmarkViewHolder viewHolder) {

    }

    @Override
    public void onDirectLogin() {

    }

    /**
     * Builds the menu by row type: a URL row gets seven actions, a folder row only the merge
     * action, id 8. The menu reports a position in menuItems, which is mapped to its id, and the
     * id picks the action in handleMenuAction. The menu opens at touchPoint, recorded at the
     * touch-down of this press.
     */
    @Override
    public void onItemLongClick(int position) {
        if (popupMenu == null) {
            popupMenu = new Float3Menu((Activity) context5);
        }
        NewBookmarkBean bookmark = bookmarkAdapter.getBookmark(position);
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        if (!TextUtils.isEmpty(bookmark.getUrl())) {
            menuItems.add(new MenuItem(0, context5.getString(com.norvanex.moduleuser.R.string.Main_MenuOpenNewTab)));
            menuItems.add(new MenuItem(1, context5.getString(com.norvanex.moduleuser.R.string.Main_MenuCopyLinkUrl)));
            menuItems.add(new MenuItem(2, context5.getString(com.norvanex.moduleuser.R.string.Main_MenuShareLinkUrl)));
            menuItems.add(new MenuItem(5, context5.getString(com.norvanex.moduleuser.R.string.bookemark_input_adddesk)));
            menuItems.add(new MenuItem(20, context5.getString(com.norvanex.moduleuser.R.string.backopen)));
            menuItems.add(new MenuItem(6, context5.getString(com.norvanex.moduleuser.R.string.yulan)));
            menuItems.add(new MenuItem(7, context5.getString(com.norvanex.moduleuser.R.string.add_book)));
        } else {
            menuItems.add(new MenuItem(8, getString(R.string.download_book_doc)));
        }


        popupMenu.items(menuItems);
        popupMenu.show(touchPoint);
        // Set on every long press so the listener uses this press's menuItems and position.
        popupMenu.setOnItemClickListener(new Float3Menu.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int which) {
                handleMenuAction(menuItems.get(which).getId(), position);
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Rows without a URL are folders. The current rows are saved, as a copy, under the rows
        // shown for the child list, so back can restore them.
        NewBookmarkBean bookmark = bookmarkAdapter.getBookmark(position);
        if (TextUtils.isEmpty(bookmark.getUrl())) {
            ArrayList<NewBookmarkBean> previous = new ArrayList<>(bookmarkAdapter.getBookmarks());
            inBackNavigation = false;
            showBookmarks(bookmark.getChildren());
            // The key is read after showBookmarks because on the UI thread runOnUiThread runs the
            // update at once, so the adapter already holds the child rows in their sorted order;
            // back presses look up that same content.
            backStack.put(new ArrayList<>(bookmarkAdapter.getBookmarks()), previous);
        } else {
            // The URL travels in the event; the main activity is started with an empty URL.
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, bookmark.getUrl()));
            ActivityLauncher.startMainActivityWithUrl(context5, "");
        }
    }

    /**
     * Runs a long-press action by id: 0 opens in a new tab and switches to the main activity, 1
     * copies the URL, 2 shares title and URL, 5 inserts into the launcher icons, 6 previews in a
     * popup, 7 opens BookmarkEditDialog with URL, title and "0", 8 merges the folder into local
     * bookmarks, and 20 posts an open-in-background event without leaving.
     */
    protected void handleMenuAction(int itemId, int position) {
        NewBookmarkBean bookmark = bookmarkAdapter.getBookmark(position);
        switch (itemId) {
            case 0:
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, bookmark.getUrl()));
                ActivityLauncher.startMainActivityWithUrl(context5, "");
                break;
            case 1:
                if (null != bookmark)
                    AppUtils.copyText(context5, bookmark.getUrl(),
                            getString(com.norvanex.moduleuser.R.string.copyok));
                break;
            case 2:
                if (null != bookmark)
                    AppUtils.shareText((Activity) context5, bookmark.getTitle(),
                            bookmark.getUrl());
                break;
            case 5:
                LauncherIconDao.insertBookmarkWithRecord(bookmark.getTitle(), bookmark.getUrl());
                EventBus.getDefault().post(new UpdateGridFirstEvent());
                ToastUtils.showLongToastResource(context5, com.norvanex.moduleuser.R.string.addsuccess);
                break;
            case 6:
                initPopupView();
                webPreviewPopup.show(bookmark.getUrl());
                webPreviewPopup.collapseTags();
                break;
            case 7:
                BookmarkEditDialog editDialog = new BookmarkEditDialog((Activity) context5, bookmark.getUrl(),
                        bookmark.getTitle(), "0");
                editDialog.show();
                break;
            case 8:
                ArrayList<NewBookmarkBean> selection = new ArrayList<>();
                selection.add(bookmark);
                combineBookmarks(selection);
                break;
            case 20:
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.OPENINBACK, bookmark.getUrl()));
                break;
        }
    }

    /**
     * If the rows shown have a parent level in backStack, that level is shown with
     * inBackNavigation set so ShowListTask restores its scroll offset; otherwise the normal back
     * runs. Entries are never removed, so opening the same folder again overwrites the same key.
     */
    @Override
    public void onBackPressed() {
        if (bookmarkAdapter != null && backStack != null && backStack.get(bookmarkAdapter.getBookmarks()) != null) {
            inBackNavigation = true;
            showBookmarks(backStack.get(bookmarkAdapter.getBookmarks()));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, since the menus, dialogs and popup below all use context5.
        context5 = PcBookMarkActivity.this;
        header.setTitle(R.string.pc_bookmark);
        // The base class's list view is hidden and the RecyclerView is used instead.
        listView.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.lv_rvmain);
        recyclerView.setVisibility(View.VISIBLE);

        ImageView iv_more = findViewById(R.id.iv_more);
        iv_more.setVisibility(View.VISIBLE);
        iv_more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first entry's label reflects the current bookurls setting; choosing it
                // inverts the setting and refreshes the adapter.
                String urlToggleLabel = BookmarkPrefs.getBoolean("bookurls", false) ? getString(com.norvanex.moduleuser.R.string.hide_url) : getString(com.norvanex.moduleuser.R.string.show_url);
                String[] itemArray = new String[]{
                        urlToggleLabel, getString(R.string.search), getString(R.string.conbine_local_book), getString(com.norvanex.moduleuser.R.string.sort_type)};

                BottomMenu.show((AppCompatActivity) context5, itemArray,
                        new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int index) {
                                // Menu indices: 0 URL toggle, 1 search, 2 merge the selected
                                // device, 3 sort.
                                if (index == 0) {
                                    try {
                                        BookmarkPrefs.setBoolean("bookurls", !BookmarkPrefs.getBoolean("bookurls", false));
                                        bookmarkAdapter.refresh();
                                    } catch (Exception e) {

                                    }
                                } else {
                                    if (index == 1) {
                                        // Scroll to the end of the top bar, where the search box sits
                                        if (topScrollView != null) {
                                            topScrollView.scrollTo(10000, 0);
                                        }
                                    } else {
                                        if (index == 2) {
                                            if (dataList == null || dataList.isEmpty()) {
                                                return;
                                            }
                                            // A selection beyond dataList, as with the search
                                            // card, falls back to the first device; e.g. with 3
                                            // devices and the search card at index 3, the merge
                                            // uses device 0.
                                            int temp = selectedIndex < dataList.size() ? selectedIndex : 0;

                                            String name = dataList.get(temp).getName();
                                            String md5 = dataList.get(temp).getMd5();

                                            MessageDialog.show((AppCompatActivity) context5, context5.getString(R.string.tip), getString(R.string.download_tip_0) + name + getString(R.string.download_tip_1))
                                                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            // Read when OK is pressed, so a download that
                                                            // finished while the dialog was open is included; a
                                                            // device with no list passes null, which
                                                            // toGeckoBeans turns into an empty import.
                                                            ArrayList<NewBookmarkBean> childArray = bookmarksByMd5.get(md5);
                                                            combineBookmarks(childArray);
                                                            return false;
                                                        }
                                                    })
                                                    .setCancelButton(R.string.cancel)
                                                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            return false;
                                                        }
                                                    });

                                        } else {
                                            showSortMenu();
                                        }
                                    }
                                }
                            }
                        })
                        .setTitle(getString(R.string.pc_bookmark));
            }
        });
        if (BaseApplication.getAppContext().isNightMode())
            iv_more.setImageResource(com.norvanex.modulemain.R.drawable.more_white);

        topScrollView = findViewById(com.norvanex.modulemain.R.id.ll_topview);
        topLayout = findViewById(R.id.ll_topview_inner);
        findViewById(com.norvanex.modulemain.R.id.ll_topview).setVisibility(View.VISIBLE);


        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Only the position is recorded; returning false leaves every touch to the
                // RecyclerView.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (touchPoint == null)
                        touchPoint = new Point();
                    touchPoint.x = (int) e.getRawX();
                    touchPoint.y = (int) e.getRawY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                }
                return false;
            }


            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (bookmarkAdapter != null) {
                    List<NewBookmarkBean> bookmarks = bookmarkAdapter.getBookmarks();
                    // Offsets are recorded only for lists of more than five rows and not during a
                    // swap; the first row's parentId stands for the level. E.g. scrolling a 20-row
                    // folder to offset 800 stores 800 under that folder's parentId.
                    if (bookmarks.size() > 5)
                        if (!skipScrollRecord) {
                            scrollOffsets.put(bookmarks.get(0).getParentId(), recyclerView.computeVerticalScrollOffset());
                            bookmarks.get(0).getParentId();
                            recyclerView.computeVerticalScrollOffset();
                        }
                }
            }
        });
        // Mirrors onBackPressed but finishes the activity; an exception, such as a null adapter
        // before any list was shown, also finishes.
        header.setBackListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    if (backStack.get(bookmarkAdapter.getBookmarks()) != null) {
                        inBackNavigation = true;
                        showBookmarks(backStack.get(bookmarkAdapter.getBookmarks()));
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    finish();
                }
            }
        });

        // The cached load shows saved data while the fetch brings fresh lists; both start here
        // without waiting for each other and write the same fields.
        loadCachedBookmarks();
        fetchBookmarks();

    }

    /**
     * Replaces the rows on the UI thread. The first run creates the adapter with a copy of the
     * rows; later runs clear and refill the adapter's own list, so the list object it returns
     * stays the same across updates. A new layout manager is set each time, recording is paused,
     * and ShowListTask is posted 10 ms later to scroll and reveal the list.
     */
    static class BookmarkListUpdater implements Runnable {
        final PcBookMarkActivity activity;
        final ArrayList bookmarks;

        BookmarkListUpdater(final PcBookMarkActivity activity, final ArrayList bookmarks) {
            this.activity = activity;
            this.bookmarks = bookmarks;
        }

        @Override
        public void run() {
            try {
                TipDialog.dismiss();
                WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(activity.context, 1, false);
                activity.recyclerView.setLayoutManager(manager);
                PcBookMarkActivity activity = this.activity;
                BookmarkAdapter adapter = activity.bookmarkAdapter;
                if (adapter == null) {
                    activity.bookmarkAdapter = new BookmarkAdapter(activity, activity, new ArrayList(bookmarks));
                    activity.recyclerView.setAdapter(activity.bookmarkAdapter);
                } else {
                    List list = adapter.getBookmarks();
                    list.clear();
                    list.addAll(bookmarks);
                    // The list is hidden while the data is swapped; the task posted
                    // 10 ms later is expected to show it again.
                    activity.recyclerView.setVisibility(View.INVISIBLE);
                    activity.bookmarkAdapter.notifyDataSetChanged();
                }
                // Set before posting so the layout and scroll the swap causes are not recorded as
                // the new level's offset.
                activity.skipScrollRecord = true;
                BaseApplication.getAppContext().getHandler().postDelayed(new ShowListTask(this), 10L);
            } catch (Exception e) {
            }
        }

        /**
         * Shows the list again once the swapped rows are laid out. Going back a level scrolls to
         * the offset recorded for that level; scroll recording resumes afterwards.
         */
        static class ShowListTask implements Runnable {
            final BookmarkListUpdater updater;

            ShowListTask(final BookmarkListUpdater updater) {
                this.updater = updater;
            }

            @Override
            public void run() {
                PcBookMarkActivity activity = updater.activity;
                // An empty list has no first row whose parentId could key an offset, so it starts
                // at the top.
                if (activity.inBackNavigation && !updater.bookmarks.isEmpty()) {
                    Integer offset = activity.scrollOffsets.get(((NewBookmarkBean) updater.bookmarks.get(0)).getParentId());
                    if (offset != null) {
                        // scrollBy moves by the difference from where the list sits now; e.g. a
                        // saved 800 and a current 120 gives scrollBy(0, 680).
                        activity.recyclerView.scrollBy(0, offset - activity.recyclerView.computeVerticalScrollOffset());
                    }
                } else {
                    // New levels, device switches and search results start at the top.
                    activity.recyclerView.scrollToPosition(0);
                }
                activity.recyclerView.setVisibility(View.VISIBLE);
                activity.skipScrollRecord = false;
            }
        }
    }

    /**
     * Four-step chain: counting on a worker, the import on the UI thread in MergeBookmarksTask,
     * recounting on a worker in ShowCombineTipTask, then TipDialogTask shows the result on the UI
     * thread. Each step holds the one before it to reach the activity, the rows and the counts
     * taken before the import.
     */
    static class CombineBookmarksTask implements Runnable {
        final PcBookMarkActivity activity;
        final ArrayList bookmarks;

        CombineBookmarksTask(final PcBookMarkActivity activity, final ArrayList bookmarks) {
            this.activity = activity;
            this.bookmarks = bookmarks;
        }

        @Override
        public void run() {
            ArrayList<NewBookmarkBean> folders = BookmarkDao.listFolders();
            ArrayList<NewBookmarkBean> urlBookmarks = BookmarkDao.listUrlBookmarks();
            int folderCount = folders.size();
            int urlCount = urlBookmarks.size();
            // The counts taken before the import travel through the chain to compute the
            // difference.
            activity.runOnUiThread(new MergeBookmarksTask(this, folders, urlBookmarks, urlCount, folderCount));
        }

        static class MergeBookmarksTask implements Runnable {
            final CombineBookmarksTask listener;
            final ArrayList folders;
            final ArrayList urlBookmarks;
            final int urlCount;
            final int folderCount;

            MergeBookmarksTask(final CombineBookmarksTask listener, final ArrayList folders, final ArrayList urlBookmarks, final int urlCount, final int folderCount) {
                this.listener = listener;
                this.folders = folders;
                this.urlBookmarks = urlBookmarks;
                this.urlCount = urlCount;
                this.folderCount = folderCount;
            }

            @Override
            public void run() {
                CombineBookmarksTask combineTask = listener;
                // The folder and URL lists read in the first step are passed along with the
                // converted tree.
                BookmarkDao.importTree(combineTask.activity.toGeckoBeans(combineTask.bookmarks), "0", true, folders, urlBookmarks);
                GeekThreadPools.executeWithGeekThreadPool(new ShowCombineTipTask(this));
            }

            static class ShowCombineTipTask implements Runnable {
                final MergeBookmarksTask mergeTask;

                ShowCombineTipTask(final MergeBookmarksTask mergeTask) {
                    this.mergeTask = mergeTask;
                }

                @Override
                public void run() {
                    ArrayList<NewBookmarkBean> folders = BookmarkDao.listFolders();
                    ArrayList<NewBookmarkBean> urlBookmarks = BookmarkDao.listUrlBookmarks();
                    // E.g. 3 folders before the import and 5 now reports 2 folders added.
                    int folderCount = folders.size();
                    int urlCount = urlBookmarks.size();
                    // counts added by the merge
                    String message = String.format(mergeTask.listener.activity.getString(R.string.combine_tip),
                            Integer.valueOf(urlCount - mergeTask.urlCount), Integer.valueOf(folderCount - mergeTask.folderCount));
                    mergeTask.listener.activity.runOnUiThread(new TipDialogTask(this, message));
                }

                /** Closes the wait dialog and shows how many bookmarks and folders the merge added. */
                static class TipDialogTask implements Runnable {
                    final ShowCombineTipTask tipTask;
                    final String message;

                    TipDialogTask(final ShowCombineTipTask tipTask, final String message) {
                        this.tipTask = tipTask;
                        this.message = message;
                    }

                    @Override
                    public void run() {
                        PcBookMarkActivity activity = tipTask.mergeTask.listener.activity;
                        TipDialog.dismiss();
                        MessageDialog.show(activity, activity.getString(R.string.tip), message);
                    }
                }
            }
        }
    }
}
