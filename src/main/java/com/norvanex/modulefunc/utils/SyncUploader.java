/*
 * Uploads bookmarks, history, home icons and open tabs through CloudApiClient, each as Gson JSON
 * tagged with type "1", "3", "0" or "2". Each upload has its own preference switch, default on. It
 * compares the MD5 of the JSON with the hash last stored in BookmarkPrefs. A changed hash, or
 * clearMD5, sends the full JSON; otherwise the fixed text JUSUPDATETIME is sent. Every upload
 * passes the static huLianToken field directly, and getToken loads that field from prefs while it
 * is null.
 */
package com.norvanex.modulefunc.utils;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import dao.BookmarkDao;
import app.database.dao.HistoryDao;
import app.database.dao.LauncherIconDao;
import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;
import app.util.HashUtils;

import browser.api.TabContainer;
import browser.api.WebTab;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.beans.MsgBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SyncUploader {

    public static String huLianToken;

    /**
     * Once the field is non-null it is returned without reading prefs again, so a later change to
     * the HULIANTOKEN preference needs the field reassigned.
     */
    public static String getToken() {
        if (huLianToken == null) {
            huLianToken = BookmarkPrefs.getString("HULIANTOKEN", "");
        }
        return huLianToken;
    }

    public static void uploadBookmarks(boolean clearMD5) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (BookmarkPrefs.getBoolean("HULIANSERVICE_BOOKMARK", true)) {
                        // The bookmark tree is loaded from root id "0". An empty list ends the
                        // task with nothing sent and the stored hash untouched.
                        ArrayList<BookGeckoBean> bookmarkBeans = BookmarkDao.loadTreeBeans("0");
                        if (bookmarkBeans.size() == 0)
                            return;
                        String resultStr = BrowserConfig.getInstance().getGson().toJson(bookmarkBeans);
                        String currentMd5 = HashUtils.md5(resultStr);
                        String oldMd5 = BookmarkPrefs.getString("uploadBookMark_md5", "");
                        // The new hash is saved before the request goes out, whatever the
                        // request's result.
                        if (clearMD5 || !TextUtils.equals(oldMd5, currentMd5)) {
                            BookmarkPrefs.setString("uploadBookMark_md5", currentMd5);
                            CloudApiClient.getInstance().uploadTextByType(huLianToken, "1", resultStr, new CloudApiClient.ApiCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                }

                                @Override
                                public void onFailure2() {
                                }

                                @Override
                                public void onFailureMessage(String errorMessage) {
                                    // Only failures that carry a message are forwarded, to
                                    // ViewHelper.apply with this callback; success and onFailure2
                                    // do nothing.
                                    ViewHelper.apply(this, errorMessage);
                                }
                            });
                        } else {
                            // Unchanged data still makes a request under the same type, sending
                            // JUSUPDATETIME in place of the list.
                            BookmarkPrefs.setString("uploadBookMark_md5", currentMd5);
                            CloudApiClient.getInstance().uploadTextByType(huLianToken, "1", "JUSUPDATETIME", new CloudApiClient.ApiCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                }

                                @Override
                                public void onFailure2() {
                                }

                                @Override
                                public void onFailureMessage(String errorMessage) {
                                    ViewHelper.apply(this, errorMessage);
                                }
                            });
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    public static void uploadHistory(boolean clearMD5) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (BookmarkPrefs.getBoolean("HULIANSERVICE_HISTORY", true)) {
                        // Active history rows are read, and at most 300 entries whose titles don't
                        // start with "[" are kept. Skipped rows don't count toward the limit.
                        Cursor cursor = HistoryDao.queryActiveHistory();
                        ArrayList<MsgBean> msgBeans = new ArrayList<>();
                        int index = 0;
                        while (cursor.moveToNext() && index < 300) {
                            MsgBean msgBean = new MsgBean();
                            String title = cursor.getString(cursor.getColumnIndex("TITLE"));
                            if (title.startsWith("["))
                                continue;
                            msgBean.setTitle(title);
                            String url = cursor.getString(cursor.getColumnIndex("URL"));
                            msgBean.setUrl(url);
                            index++;
                            msgBeans.add(msgBean);
                        }
                        // Unlike bookmarks, an empty list is still serialized. "[]" is uploaded
                        // whenever its hash differs from the stored one.
                        String resultStr = BrowserConfig.getInstance().getGson().toJson(msgBeans);
                        String currentMd5 = HashUtils.md5(resultStr);
                        String oldMd5 = BookmarkPrefs.getString("uploadHistory_md5", "");
                        // Same hash rule as bookmarks, stored under uploadHistory_md5 and sent
                        // with type "3".
                        if (clearMD5 || !TextUtils.equals(oldMd5, currentMd5)) {
                            BookmarkPrefs.setString("uploadHistory_md5", currentMd5);
                            CloudApiClient.getInstance().uploadTextByType(huLianToken, "3", resultStr, new CloudApiClient.ApiCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                }

                                @Override
                                public void onFailure2() {
                                }

                                @Override
                                public void onFailureMessage(String errorMessage) {
                                    ViewHelper.apply(this, errorMessage);
                                }
                            });
                        } else {
                            BookmarkPrefs.setString("uploadHistory_md5", currentMd5);
                            CloudApiClient.getInstance().uploadTextByType(huLianToken, "3", "JUSUPDATETIME", new CloudApiClient.ApiCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                }

                                @Override
                                public void onFailure2() {
                                }

                                @Override
                                public void onFailureMessage(String errorMessage) {
                                    ViewHelper.apply(this, errorMessage);
                                }
                            });
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    public static void uploadHomeIcons(boolean clearMD5) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (BookmarkPrefs.getBoolean("HULIANSERVICE_HOMEICON", true)) {
                        // Icons whose image path starts with /storage and exists on disk are
                        // turned into data URIs, so the upload carries the image bytes. Each bean
                        // is changed in place before serializing.
                        ArrayList<LauncherIconBean> launcherIconBeans = LauncherIconDao.getAllWithDefaults();
                        for (LauncherIconBean launcherIconBean : launcherIconBeans) {
                            String image0Path = launcherIconBean.getTitle().getImg();
                            if (image0Path.startsWith("/storage")) {
                                File file = new File(image0Path);
                                if (file.exists())
                                    try {
                                        InputStream inputStream = new FileInputStream(file.getAbsolutePath());
                                        // The buffer is sized by available() and filled with one
                                        // read call. Any error on a file is ignored, and that icon
                                        // keeps its path.
                                        byte[] buffer = new byte[inputStream.available()];
                                        inputStream.read(buffer);
                                        // NO_CLOSE concerns only stream closing, so this is
                                        // default Android Base64 output with a line break every 76
                                        // characters.
                                        String baseImg = Base64.encodeToString(buffer, Base64.NO_CLOSE);
                                        launcherIconBean.getTitle().setImg("data:Image/PNG;base64," + baseImg);
                                        inputStream.close();
                                    } catch (Exception ignored) {
                                    }
                            }
                        }
                        String resultStr = BrowserConfig.getInstance().getGson().toJson(launcherIconBeans);
                        String currentMd5 = HashUtils.md5(resultStr);
                        String oldMd5 = BookmarkPrefs.getString("uploadHomeIcon_md5", "");
                        // Because inlined images are part of the JSON, a changed icon file also
                        // changes the hash and forces a full send under type "0".
                        if (clearMD5 || !TextUtils.equals(oldMd5, currentMd5)) {
                            BookmarkPrefs.setString("uploadHomeIcon_md5", currentMd5);
                            CloudApiClient.getInstance().uploadTextByType(huLianToken, "0", resultStr, new CloudApiClient.ApiCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                }

                                @Override
                                public void onFailure2() {
                                }

                                @Override
                                public void onFailureMessage(String errorMessage) {
                                    ViewHelper.apply(this, errorMessage);
                                }
                            });
                        } else {
                            BookmarkPrefs.setString("uploadHomeIcon_md5", currentMd5);
                            CloudApiClient.getInstance().uploadTextByType(huLianToken, "0", "JUSUPDATETIME", new CloudApiClient.ApiCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                }

                                @Override
                                public void onFailure2() {
                                }

                                @Override
                                public void onFailureMessage(String errorMessage) {
                                    ViewHelper.apply(this, errorMessage);
                                }
                            });
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * Unlike the other uploads, the tab list is built on the calling thread, reading mAllTabs
     * there. Only hashing and uploading move to the pool.
     */
    public static void uploadTabs(TabContainer mAllTabs, boolean clearMD5) {
        try {
            if (BookmarkPrefs.getBoolean("HULIANSERVICE_TABS", true)) {
                List<WebTab> tabList = mAllTabs.getTabs();
                ArrayList<MsgBean> msgBeans = new ArrayList<>();
                for (WebTab tab : tabList) {
                    MsgBean msgBean = new MsgBean();
                    String title = tab.getTitle();
                    String url = tab.getUrl();
                    // A title containing @yjunclose has it removed, and the tab's URL comes from
                    // getDalyLoad() instead of getUrl(). Only URLs starting with "http" are then
                    // kept, so about:blank is dropped.
                    if (title.contains("@yjunclose")) {
                        title = title.replaceAll("@yjunclose", "");
                        url = tab.getDalyLoad();
                    }
                    msgBean.setTitle(title);
                    msgBean.setUrl(url);
                    if (url.startsWith("http"))
                        msgBeans.add(msgBean);
                }

                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String resultStr = BrowserConfig.getInstance().getGson().toJson(msgBeans);
                            String currentMd5 = HashUtils.md5(resultStr);
                            String oldMd5 = BookmarkPrefs.getString("uploadtabs_md5", "");
                            // Same hash rule as the other uploads, stored under uploadtabs_md5 and
                            // sent with type "2".
                            if (clearMD5 || !TextUtils.equals(oldMd5, currentMd5)) {
                                BookmarkPrefs.setString("uploadtabs_md5", currentMd5);
                                CloudApiClient.getInstance().uploadTextByType(huLianToken, "2", resultStr, new CloudApiClient.ApiCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                    }

                                    @Override
                                    public void onFailure2() {
                                    }

                                    @Override
                                    public void onFailureMessage(String errorMessage) {
                                        ViewHelper.apply(this, errorMessage);
                                    }
                                });
                            } else {
                                BookmarkPrefs.setString("uploadtabs_md5", currentMd5);
                                CloudApiClient.getInstance().uploadTextByType(huLianToken, "2", "JUSUPDATETIME", new CloudApiClient.ApiCallback() {
                                    @Override
                                    public void onSuccess(Object data) {
                                    }

                                    @Override
                                    public void onFailure2() {
                                    }

                                    @Override
                                    public void onFailureMessage(String errorMessage) {
                                        ViewHelper.apply(this, errorMessage);
                                    }
                                });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }
    }
}
