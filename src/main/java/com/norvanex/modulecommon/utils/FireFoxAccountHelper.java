/*
 * Connects the app's local browser data to a sync account wrapper, AccountManagerUtil, held by one
 * shared static instance. Most instance methods forward to that wrapper and do nothing when it was
 * never created. Incoming sync results flow the other way: syncTab and syncBookmark write remote
 * tabs and bookmarks as JSON files in the sync cache directory. syncDevice stores an id-to-name
 * map in preferences, which convertStringToMap later uses to label cached tabs, and syncHistory
 * merges remote visits into the local history database. Bookmark sync reconciles the local tree
 * with the remote mobile folder in both directions, matching folders by title and items by URL.
 */
package com.norvanex.modulecommon.utils;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sp.UserPreference;
import com.example.moduledatabase.sql.BookmarksProviderWrapper;
import com.example.moduledatabase.sql.NewBookmarksProviderWrapper;
import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.example.moduledatabase.sql.model.HistoryItem;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulebase.R;
import com.norvanex.modulebase.beans.FirefoxTabBean;
import com.norvanex.modulebase.beans.FirefoxTabHistoryBean;
import com.norvanex.modulebase.beans.HuLianListBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.utils.AppAllUseUtil;
import com.norvanex.modulebase.utils.FileUtil;
import com.norvanex.modulebase.utils.OsUtil;
import com.norvanex.modulebase.utils.UrlUtils;
import com.norvanex.modulecommon.utils.AccountManagerUtil.MyCallback;
import com.norvanex.modulecommon.utils.AccountManagerUtil.MyCallback2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mozilla.appservices.places.BookmarkRoot;
import mozilla.components.browser.storage.sync.SyncClient;
import mozilla.components.browser.storage.sync.Tab;
import mozilla.components.browser.storage.sync.TabEntry;
import mozilla.components.concept.storage.BookmarkNode;
import mozilla.components.concept.storage.BookmarkNodeType;
import mozilla.components.concept.storage.Login;
import mozilla.components.concept.storage.LoginEntry;
import mozilla.components.concept.storage.VisitInfo;
import mozilla.components.concept.sync.Device;
import mozilla.components.concept.sync.DeviceType;

import org.greenrobot.eventbus.EventBus;

public class FireFoxAccountHelper {
    /**
     * Stays null if the constructor throws before the wrapper is built, which is why nearly every
     * forwarding method checks it first.
     */
    private AccountManagerUtil mAccountManagerUtil = null;
    /**
     * Assigned by the constructor itself, so any direct construction replaces the instance
     * getInstance returns. destory resets it to null.
     */
    static FireFoxAccountHelper mInstance;
    /**
     * Receives the "syncTab" notification after the tabs file is written. addStatusCallBack sets
     * it and removeListen re-picks it.
     */
    private MyCallback mMcb;


    /**
     * The instance is published before any setup runs, so isInit reports true even if setup fails.
     * Setup order is wrapper (given the application context, not the activity), then initNet, then
     * initObserver with the activity. If initNet or initObserver throws, the wrapper stays
     * non-null but only partly set up, and the exception is only printed.
     */
    public FireFoxAccountHelper(AppCompatActivity mact) {
        mInstance = this;
        try {
            if (OsUtil.checkIsRainsee(mact))
                custom.OsUtil.reGisterFirefoxSo();
            mAccountManagerUtil = new AccountManagerUtil(BaseApplication.getAppContext());
            mAccountManagerUtil.initNet();
            mAccountManagerUtil.initObserver(mact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once an instance exists, the passed activity is ignored and the existing instance is
     * returned.
     */
    public static FireFoxAccountHelper getInstance(AppCompatActivity mact) {
        if (mInstance == null)
            mInstance = new FireFoxAccountHelper(mact);
        return mInstance;
    }

    public static boolean isInit() {
        return mInstance != null;
    }

    /**
     * Needs both a non-empty saved "FIREFOXCODE" preference and a live instance. isHaveLoginData
     * below checks only the preference.
     */
    public static boolean isEnable() {
        String cache = UserPreference.read("FIREFOXCODE", "");
        if (TextUtils.isEmpty(cache)) {
            return false;
        }
        return isInit();
    }

    public static boolean isHaveLoginData() {
        String cache = UserPreference.read("FIREFOXCODE", "");
        if (TextUtils.isEmpty(cache)) {
            return false;
        }
        return true;
    }

    /**
     * Any exception from closing is printed, including the one thrown when no instance exists. The
     * instance is cleared in every case, so the next getInstance builds a fresh one.
     */
    public static void destory() {
        try {
            mInstance.destory2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mInstance = null;
    }

    private void destory2() {
        mAccountManagerUtil.close();
    }

    /**
     * Each history item becomes its own Tab holding a single entry at active index 0, stamped with
     * the current time. For example, three items give three one-entry tabs. The whole list is
     * handed to the wrapper in one call.
     */
    public void saveTab(List<HistoryItem> historyItems) {
        try {
            if (mAccountManagerUtil != null) {
                List<Tab> arrayList = new ArrayList<>();
                for (HistoryItem s : historyItems) {
                    TabEntry mTab = new TabEntry(s.getTitle(), s.getUrl(), s.getFavicon());
                    List<TabEntry> mTabs = new ArrayList<>();
                    mTabs.add(mTab);
                    Tab tab = new Tab(mTabs, 0, System.currentTimeMillis());

                    arrayList.add(tab);
                }
                mAccountManagerUtil.saveTab((ArrayList) arrayList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void beginAuthentication(MyCallback myCallback) {
        if (mAccountManagerUtil != null) {
            mAccountManagerUtil.goLogin(myCallback);
        }
    }

    /**
     * Passes the code, state and action values unchanged to the wrapper's finishLogin.
     */
    public void finishLogin(String mCode, String state, String mAction) {
        if (mAccountManagerUtil != null) {
            mAccountManagerUtil.finishLogin(mCode, state, mAction);
        }
    }

    /**
     * There is no null check here: with no wrapper, the call throws and the exception is only
     * printed.
     */
    public void removeListen(MyCallback myCallback) {
        try {
            mAccountManagerUtil.removeListen(myCallback);
            ArrayList<MyCallback> cbs = mAccountManagerUtil.getCbListen();
            // Makes the most recently registered listener the target for syncTab notifications. An
            // empty list clears the target.
            if (cbs != null)
                mMcb = cbs.isEmpty() ? null : cbs.get(cbs.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The callback becomes the syncTab target even when no wrapper exists to register it with.
     */
    public void addStatusCallBack(MyCallback myCallback) {
        mMcb = myCallback;
        if (mAccountManagerUtil != null) {
            mAccountManagerUtil.addStatusCallBack(myCallback);
        }
    }

    public void syncNow() {
        if (mAccountManagerUtil != null) {
            mAccountManagerUtil.syncNow();
        }
    }

    public void refreshDevices() {
        if (mAccountManagerUtil != null) {
            mAccountManagerUtil.refreshDevices();
        }
    }

    /**
     * Remote tabs are re-keyed by client id and serialized with Gson. The file is overwritten on
     * each call, so it holds only the latest snapshot, which convertStringToMap reads back.
     */
    public void syncTab(Map<SyncClient, List<Tab>> list) {
        try {
            HashMap<String, List<Tab>> dataMap = new HashMap<>();
            for (Map.Entry<SyncClient, List<Tab>> entry : list.entrySet()) {
                SyncClient clentId = entry.getKey();
                List<Tab> value = entry.getValue();
                String key = clentId.getId();
                dataMap.put(key, value);
                HuLianListBean.DataBean dataBean = new HuLianListBean.DataBean();
                dataBean.setQiniukey(key);
            }
            String json = AppAllUseUtil.getInstance().getGson().toJson(dataMap);
            // The file is named "tabs" and sits in the sync cache directory, beside the
            // "bookmarks" file written by syncBookmark.
            File file = new File(FileUtil.getSyncCache() + "/" + "tabs");
            FileUtil.saveText(file, json);
            // Listeners are notified only after the write succeeds. If serializing or saving
            // throws, no "syncTab" call is made.
            if (mMcb != null)
                mMcb.onFunction("syncTab");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event is posted as sticky, so a subscriber that registers after this call still receives
     * the URL.
     */
    public void ReceivedTab(String url) {
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
    }

    /**
     * Reverses the syncTab file format and adds device names. It parses the client-id-to-tabs map,
     * then appends one DataBean per client whose id appears in the stored device map. The passed
     * bean is changed in place. Any parse failure is printed and leaves the bean as it was up to
     * that point.
     */
    public static void convertStringToMap(String json, HuLianListBean huLianListBean) {
        try {
            // 解析 JSON 字符串为 Map<String, List<Tab>>
            Gson gson = AppAllUseUtil.getInstance().getGson();
            java.lang.reflect.Type type = new TypeToken<Map<String, List<Tab>>>() {
            }.getType();
            Map<String, List<Tab>> map = gson.fromJson(json, type);

            // Creates the data list when absent and attaches it to the bean, so entries appended
            // below are visible to the caller.
            List<HuLianListBean.DataBean> dataBeans = huLianListBean.getData();
            if (dataBeans == null) {
                dataBeans = new ArrayList<>();
                huLianListBean.setData(dataBeans);
            }
            Map<String, String> devicesMap;
            // Reads the map written by syncDevice. If nothing is saved, the map is empty and every
            // client is skipped.
            String cache = UserPreference.read("SYNCDEVICEDATA", "");
            if (!TextUtils.isEmpty(cache)) {
                devicesMap = AppAllUseUtil.getInstance().getGson().fromJson(cache, new TypeToken<Map<String, String>>() {
                }.getType());
            } else {
                devicesMap = new HashMap<>();
            }
            for (Map.Entry<String, List<Tab>> entry : map.entrySet()) {
                String key = entry.getKey();
                List<Tab> value = entry.getValue();
                // Clients without a known device name are dropped entirely.
                if (devicesMap.containsKey(key)) {
                    String deviceName = devicesMap.get(key);
                    HuLianListBean.DataBean dataBean = new HuLianListBean.DataBean();
                    List<FirefoxTabBean> firefoxTabBeans = new ArrayList<>();
                    // Tracks the newest lastUsed across this client's tabs. Each tab also keeps
                    // its own value.
                    long lastUsed = 0;
                    for (Tab tab : value) {
                        List<TabEntry> historys = tab.getHistory();
                        FirefoxTabBean mFirefoxTabBean = new FirefoxTabBean();
                        // A tab's full navigation history is copied in order as title/URL pairs.
                        for (TabEntry entry2 : historys) {
                            String title = entry2.getTitle();
                            String url = entry2.getUrl();
                            FirefoxTabHistoryBean firefoxTabHistoryBean = new FirefoxTabHistoryBean(title, url);
                            mFirefoxTabBean.getFirefoxTabBean().add(firefoxTabHistoryBean);
                        }
                        long localLastUsed = tab.getLastUsed();
                        if (localLastUsed > lastUsed)
                            lastUsed = localLastUsed;
                        mFirefoxTabBean.setLatsUsed(localLastUsed);
                        firefoxTabBeans.add(mFirefoxTabBean);
                    }
                    long newLastUsed = lastUsed;
                    // 毫秒转为秒
                    newLastUsed = newLastUsed / 1000;
                    dataBean.setUpdatetime((int) newLastUsed);
                    dataBean.setFirefoxTabBean((ArrayList<FirefoxTabBean>) firefoxTabBeans);
                    dataBean.setName(deviceName);
                    dataBeans.add(dataBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The two steps are in separate try blocks, so a failure converting or uploading the logins
     * does not stop the local password sync.
     */
    public void syncPassWord(List<Login> list) {
        try {
            ArrayList<LoginEntry> loginEntries = custom.OsUtil.uploadPassWord(list);
            if (mAccountManagerUtil != null) {
                mAccountManagerUtil.addPw(loginEntries);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            custom.OsUtil.syncPassWord(list);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs on a pool thread, so it returns at once. It loads local history from sincetiem - 1
     * onward, inserts each remote visit that has no matching local row, and then saves
     * currentTimeMillis as the new sync marker.
     */
    public void syncHistory(List<VisitInfo> historyMetadataSince, long currentTimeMillis, long sincetiem) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    //查一下数据库 同步一下
                    Cursor mCursor = BookmarksProviderWrapper.getStockHistorySince(sincetiem - 1);
                    List<HistoryItem> remoteHistoryBeans = new ArrayList<>();
                    try {
                        while (mCursor.moveToNext()) {
                            // Each row is read in its own try block, so one bad row is skipped
                            // instead of ending the scan.
                            try {
                                String title = mCursor.getString(mCursor.getColumnIndex("TITLE"));
                                String url = mCursor.getString(mCursor.getColumnIndex("URL"));
                                long time = mCursor.getLong(mCursor.getColumnIndex("DATE"));
                                HistoryItem historyBeanTemp = new HistoryItem(-1L, title, url, "", time);
                                remoteHistoryBeans.add(historyBeanTemp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } finally {
                        if (mCursor != null)
                            mCursor.close();
                    }
                    for (VisitInfo sh : historyMetadataSince) {
                        boolean have = false;
                        String mtitle = sh.getTitle();
                        String murl = sh.getUrl();
                        boolean isNoTitle = false;
                        // A visit with an empty title is stored under its URL's host. For such
                        // visits, only the URL and time are compared.
                        if(TextUtils.isEmpty(mtitle)){
                            mtitle = UrlUtils.getHost(murl);
                            isNoTitle = true;
                        }
                        long updatedAt = sh.getVisitTime();
                        for (HistoryItem t : remoteHistoryBeans) {
                            String url = t.getUrl();
                            String title = t.getTitle();
                            long time = t.getData();
                            // A local row matches when its time is within 1000 ms of the visit and
                            // its URL (and title, when the visit had one) is equal. For example,
                            // visit 5000 against row 5800 differs by 800 and is compared; against
                            // row 6000 the difference is 1000, which is not below 1000, so the
                            // visit is inserted.
                            if (Math.abs(updatedAt - time) < 1000) {
                                if (TextUtils.equals(url, murl) && (isNoTitle || TextUtils.equals(title, mtitle))) {
                                    have = true;
                                }
                            }
                        }
                        if (!have) {
                            // The inserted row keeps the remote visit time rather than the current
                            // time.
                            BookmarksProviderWrapper.addHistory(mtitle, murl, murl, sh.getVisitTime());
                        }
                    }
                    // The marker is saved only if the whole merge finished without an exception,
                    // so a failed run leaves the previous marker in place.
                    UserPreference.save("FIREFOXSYCHISTORYDATA", currentTimeMillis);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Builds a device-id-to-label map and saves it as JSON under "SYNCDEVICEDATA", replacing the
     * previous map. Desktop devices get the suffix "${pc}" and every other type gets "${mobile}".
     * For example, a desktop named "Laptop" is stored as "Laptop${pc}".
     */
    public void syncDevice(List<Device> currentDevice) {
        try {
            HashMap<String, String> devicesMaps = new HashMap<>();
            for (Device s : currentDevice) {
                String id = s.getId();
                String display = s.getDisplayName();
                s.getLastAccessTime();
                DeviceType devicetype = s.getDeviceType();
                if (devicetype == DeviceType.DESKTOP) {
                    display += "${pc}";
                } else {
                    display += "${mobile}";
                }
                devicesMaps.put(id, display);
            }
            String json = AppAllUseUtil.getInstance().getGson().toJson(devicesMaps);
            UserPreference.save("SYNCDEVICEDATA", json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addHistory(String title, String url) {
        if (mAccountManagerUtil != null) {
            mAccountManagerUtil.addHistory(title, url);
        }
    }

    public void loginOut() {
        if (mAccountManagerUtil == null) {
            return;
        }
        mAccountManagerUtil.loginOut();
    }


    /**
     * Only the top-level child whose guid equals the mobile root is reconciled with local
     * bookmarks. Every top-level child, mobile included, is then converted and written to the
     * "bookmarks" cache file. That snapshot comes from the passed tree, not from a re-read after
     * reconciliation.
     */
    public void syncBookmark(BookmarkNode bookmarksRoot) {
        try {
            List<BookmarkNode> districts = bookmarksRoot.getChildren();
            ArrayList<BookmarkNode> arrayList = new ArrayList<>();
            for (BookmarkNode k : districts) {
                String id = k.getGuid();
                if (TextUtils.equals(id, BookmarkRoot.Mobile.getId())) {
                    //这个文件夹 要本地和云端同步
                    List<BookmarkNode> netData = k.getChildren();
                    uploadVellanexBook(netData);
                }
                arrayList.add(k);
            }
            ArrayList<NewBookmarkBean> newdoc = tranNewBookmarkBeanToBookGeckoBean(arrayList);
            File file = new File(FileUtil.getSyncCache() + "/" + "bookmarks");
            FileUtil.saveText(file, AppAllUseUtil.getInstance().getGson().toJson(newdoc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Within one list, each item's later siblings with an equal URL are deleted remotely by guid,
     * and folders are searched recursively. For example, in the list A, B, A2 where A2 has A's
     * URL, A2 is deleted. Equal URLs in different folders are not compared.
     */
    private void clearNetData(List<BookmarkNode> netData) {
        try {
            for (int i = 0; i < netData.size(); i++) {
                BookmarkNode netBean = netData.get(i);
                if (netBean.getType() == BookmarkNodeType.FOLDER) {
                    //是文件夹
                    clearNetData(netBean.getChildren());
                } else {
                    //是项目 删除后面重复网址的书签
                    for (int j = i + 1; j < netData.size(); j++) {
                        BookmarkNode netBean2 = netData.get(j);
                        if (TextUtils.equals(netBean2.getUrl(), netBean.getUrl())) {
                            mAccountManagerUtil.deleteBookmarkById(netBean2.getGuid());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Read and written only inside the synchronized uploadVellanexBook.
     */
    boolean isUploadBookRuning;

    /**
     * Order matters: local bookmarks under root "0" are pushed to the remote mobile folder first.
     * Remote entries are pulled down only when the local top level has fewer than 5 entries; for
     * example, 4 entries trigger the download and 5 skip it. Duplicates are cleaned last. download
     * and clearNetData both work on the tree as it was passed in.
     */
    private synchronized void uploadVellanexBook(List<BookmarkNode> netData) {
        try {
            // Re-entry guard. The flag is cleared on both the success and the failure path.
            if (isUploadBookRuning)
                return;
            isUploadBookRuning = true;
            ArrayList<BookGeckoBean> mTempTree = NewBookmarksProviderWrapper.buildChild("0");
            upload(netData, mTempTree, BookmarkRoot.Mobile.getId());
            if (mTempTree.size() < 5) {
                download(mTempTree, netData, "0");
            }

            clearNetData(netData);
            isUploadBookRuning = false;
        } catch (Exception e) {
            isUploadBookRuning = false;
            e.printStackTrace();
        }

    }

    /**
     * Walks the remote nodes at one level. A remote folder is matched to a local folder (an entry
     * with an empty URL) by title and merged recursively. An unmatched folder is created locally
     * and filled with all its children. A remote item is added unless some local entry at this
     * level has the same URL. index counts every remote node, so new entries keep their remote
     * position.
     */
    private void download(List<BookGeckoBean> mTempTree, List<BookmarkNode> netData, String parentId) {
        int index = 0;
        if (netData == null)
            return;
        try {
            for (BookmarkNode netBean : netData) {
                if (netBean.getType() == BookmarkNodeType.FOLDER) {
                    //是文件夹
                    boolean isSameFolder = false;
                    BookGeckoBean haveItem = null;
                    for (BookGeckoBean item : mTempTree) {
                        String url = item.getUrl();
                        // Entries with a URL are local items and never match a folder.
                        if (!TextUtils.isEmpty(url)) continue;
                        if (TextUtils.equals(netBean.getTitle(), item.getTitle())) {
                            isSameFolder = true;
                            haveItem = item;
                            break;
                        }
                    }

                    if (!isSameFolder) {
                        //没找到 添加到本地
                        int fid = NewBookmarksProviderWrapper.setAsBookmark(netBean.getTitle(), "", parentId, index);
                        // The new folder's numeric id becomes the parent id for its children. The
                        // empty local list means every child is added.
                        download(new ArrayList<>(), netBean.getChildren(), fid + "");
                    } else {
                        // A matched folder recurses into the existing local folder, using its id
                        // as the parent.
                        download(haveItem.getChildren(), netBean.getChildren(), haveItem.getId());
                    }
                } else if (netBean.getType() == BookmarkNodeType.ITEM) {
                    //是项目
                    boolean isSameItem = false;
                    for (BookGeckoBean item : mTempTree) {
                        if (TextUtils.equals(netBean.getUrl(), item.getUrl())) {
                            isSameItem = true;
                            break;
                        }
                    }
                    if (!isSameItem) {
                        NewBookmarksProviderWrapper.setAsBookmark(netBean.getTitle(), netBean.getUrl(), parentId, index);
                    }
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirrors download in the other direction, for the local tree against the remote nodes at one
     * level. Local folders are matched by title among remote FOLDER nodes, and local items by URL
     * among remote ITEM nodes. index is the local position used for remote inserts.
     */
    private void upload(List<BookmarkNode> netData,
                        List<BookGeckoBean> mTempTree, String parentId) {
        int index = 0;
        if (mTempTree == null)
            return;
        try {
            for (BookGeckoBean item : mTempTree) {
                String url = item.getUrl();
                if (TextUtils.isEmpty(url)) {
                    //这是文件夹
                    boolean isSameFolder = false;
                    BookmarkNode haveItem = null;
                    for (BookmarkNode netBean : netData) {
                        if (netBean.getType() == BookmarkNodeType.FOLDER) {
                            if (TextUtils.equals(item.getTitle(), netBean.getTitle())) {
                                isSameFolder = true;
                                haveItem = netBean;
                                break;
                            }
                        }
                    }
                    if (!isSameFolder) {
                        //没找到 添加到云端
                        mAccountManagerUtil.addFolder(parentId, item.getTitle(), index, new MyCallback2() {
                            @Override
                            public void onSuccess(String s) {
                                upload(new ArrayList<>(), item.getChildren(), s);
                            }
                        });
                    } else {
                        upload(haveItem.getChildren(), item.getChildren(), haveItem.getGuid());
                    }
                } else {
                    boolean isSameItem = false;
                    for (BookmarkNode netBean : netData) {
                        if (netBean.getType() == BookmarkNodeType.ITEM) {
                            if (TextUtils.equals(item.getUrl(), netBean.getUrl())) {
                                isSameItem = true;
                                // On a URL match with different titles, the remote bookmark takes
                                // the local title.
                                if (!TextUtils.equals(item.getTitle(), netBean.getTitle())) {
                                    mAccountManagerUtil.update(netBean.getGuid(), netBean, item.getTitle());
                                }
                                break;
                            }
                        }
                    }
                    if (!isSameItem) {
                        mAccountManagerUtil.addItem(parentId, item.getUrl(), item.getTitle(), index);
                    }
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Recursively copies the remote tree into NewBookmarkBean objects, keeping the parent and id
     * guids. The four built-in roots get localized folder names from resources, and other nodes
     * keep their remote title. A null list yields an empty list, which also ends the recursion at
     * leaves. A node whose conversion throws is dropped together with its subtree.
     */
    private ArrayList<NewBookmarkBean> tranNewBookmarkBeanToBookGeckoBean(ArrayList<BookmarkNode> newBookmarkBeans) {
        ArrayList<NewBookmarkBean> mtempDoc = new ArrayList<>();
        if (newBookmarkBeans == null)
            return mtempDoc;
        for (BookmarkNode bookmarkNode : newBookmarkBeans) {
            try {
                NewBookmarkBean bookGeckoBean = new NewBookmarkBean();
                bookGeckoBean.setUrl(bookmarkNode.getUrl());
                bookGeckoBean.setChildren(tranNewBookmarkBeanToBookGeckoBean((ArrayList<BookmarkNode>) bookmarkNode.getChildren()));
                String title = bookmarkNode.getTitle();
                if (TextUtils.equals(bookmarkNode.getGuid(), BookmarkRoot.Menu.getId())) {
                    title = BaseApplication.getAppContext().getString(R.string.MenuFolder);
                } else if (TextUtils.equals(bookmarkNode.getGuid(), BookmarkRoot.Toolbar.getId())) {
                    title = BaseApplication.getAppContext().getString(R.string.ToolbarFolder);
                } else if (TextUtils.equals(bookmarkNode.getGuid(), BookmarkRoot.Unfiled.getId())) {
                    title = BaseApplication.getAppContext().getString(R.string.UnfiledFolder);
                } else if (TextUtils.equals(bookmarkNode.getGuid(), BookmarkRoot.Mobile.getId())) {
                    title = BaseApplication.getAppContext().getString(R.string.MobileFolder);
                }
                bookGeckoBean.setTitle(title);
                bookGeckoBean.setParentId(bookmarkNode.getParentGuid());
                bookGeckoBean.setId(bookmarkNode.getGuid());
                mtempDoc.add(bookGeckoBean);
            } catch (Exception exception) {
            }
        }
        return mtempDoc;
    }

    /**
     * Forwards the URL to the wrapper's sendTab. With no wrapper, nothing happens.
     */
    public void sendTab(String currenturl) {
        if (mAccountManagerUtil != null) {
            mAccountManagerUtil.sendTab(currenturl);
        }
    }

    public void setDeviceDisplayName(String inputStr, Context mct) {
        if (mAccountManagerUtil != null) {
            mAccountManagerUtil.deviceDisplayName(inputStr, mct);
        }
    }

    /**
     * Forwards the URL to the wrapper's deleteStockBookmarkByUrl. With no wrapper, nothing
     * happens.
     */
    public void deleteStockBookmarkByUrl(String url) {
        if (mAccountManagerUtil != null)
            mAccountManagerUtil.deleteStockBookmarkByUrl(url);
    }

    /**
     * Resolves a "/"-separated title path starting from mbk and deletes the node it names by guid.
     * At each level, the first child with an equal title is taken. A segment that matches nothing
     * leaves the search at the same level, so "Work/Docs" with no "Work" still deletes a top-level
     * "Docs". A node is deleted only if the last segment matched.
     */
    public void deleteDoc(String path, BookmarkNode mbk) {
        try {
            String[] paths = path.split("/");
            if (mbk != null) {
                BookmarkNode b = mbk;
                List<BookmarkNode> bs = b.getChildren();
                BookmarkNode target = null;
                for (int i = 0; i < paths.length; i += 1) {
                    String ps = paths[i];
                    BookmarkNode haveItem = null;
                    if (bs != null)
                        for (BookmarkNode bslash : bs) {
                            if (TextUtils.equals(bslash.getTitle(), ps)) {
                                haveItem = bslash;
                                break;
                            }
                        }
                    if (haveItem != null) {
                        b = haveItem;
                        bs = b.getChildren();
                        if (i == paths.length - 1) {
                            target = haveItem;
                        }
                    }
                }
                if (target != null) {
                    if (mAccountManagerUtil != null)
                        mAccountManagerUtil.deleteBookmarkById(target.getGuid());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty URL means the first argument names a folder, deleted through deleteDoc. Otherwise
     * the bookmark is deleted by the first argument together with the URL.
     */
    public void deleteStockBookmark(String msg, String url) {
        try {
            if (mAccountManagerUtil != null) {
                if (TextUtils.isEmpty(url)) {
                    mAccountManagerUtil.deleteDoc(msg);
                } else {
                    mAccountManagerUtil.deleteStockBookmark(msg, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the wrapper is printed and not passed on to the caller.
     */
    public void deletePw(String formActionOrigin, String username, String password) {
        try {
            if (mAccountManagerUtil != null) {
                mAccountManagerUtil.deletePw(formActionOrigin, username, password);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
