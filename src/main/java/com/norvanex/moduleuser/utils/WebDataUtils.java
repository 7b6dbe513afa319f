/*
 * Clears web data and orders launcher icons. clearWebCache deletes the app's cache paths and the
 * interceptor cache, then records the action through PrivacyBackupHelper. clearWebCookies only
 * records its own key. sortIconsByPos stamps each icon with its stored position id and sorts the
 * list by it.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconPosBean;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulefunc.utils.SettingsCache;

import custom.PrivacyBackupHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ListIterator;

import app.database.dao.LauncherIconPosDao;
import app.util.WebUtils;

public class WebDataUtils {


    public static void clearWebCache(Context context) {
        // The path is built from the data directory and the package name, giving
        // "/data/data/<package>/cache" when getDataDirectory() is "/data".
        String cache = Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/cache";
        WebUtils.deleteFileIfExists(cache);
        // File.delete removes a directory only when it is already empty.
        context.getCacheDir().delete();
        WebViewCacheInterceptorInst.getInstance().clearCache();
        WebUtils.deleteFileIfExists(SettingsCache.getInstance().getCacheDirPath(context));
        PrivacyBackupHelper.syncState("CLEARWEBCACHE_justcache",context);
    }

    public static void clearWebCookies(Context context) {
        // Cookies are not deleted in this method; it only passes a cookie-specific key to
        // syncState.
        PrivacyBackupHelper.syncState("CLEARWEBCACHE_justcookie",context);
    }

    public static void onDownloadDone(Context context, DownloadV2Bean bean) {

    }


    /**
     * For each stored position record, the first icon whose id equals the record's link id and
     * whose URL equals the record's type gets the record id written into its date field. The list
     * is then sorted ascending in place and the same list is returned. For example, record 3 for
     * icon A and record 1 for icon B give B, A, followed by unpositioned icons.
     */
    public static ArrayList<LauncherIconBean> sortIconsByPos(ArrayList<LauncherIconBean> history) {

        try {
            ListIterator<LauncherIconPosBean> it = LauncherIconPosDao.getAll().listIterator();
            while (it.hasNext()) {
                try {
                    LauncherIconPosBean bean1 = it.next();
                    for (int i = 0; i < history.size(); i++) {
                        if (bean1.getLinkid() == history.get(i).getId() && TextUtils.equals(bean1.getType(), history.get(i).getUrl())) {
                            // Icons without a matching record keep their earlier date value, which
                            // parsePos reads as a position if it happens to be numeric.
                            history.get(i).setDate(bean1.getId() + "");
                            break;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Collections.sort(history, new Comparator<LauncherIconBean>() {

                @Override
                public int compare(LauncherIconBean o1, LauncherIconBean t1) {
                    try {
                        // Icons with no position fail to parse and are placed after all
                        // positioned icons, keeping their relative order.
                        int p1 = parsePos(o1.getDate());
                        int p2 = parsePos(t1.getDate());
                        return Integer.compare(p1, p2);
                    } catch (Exception e) {

                        // A failure such as a null bean makes the pair compare as equal.
                        return 0;
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return history;
    }

    /**
     * A null or non-numeric value maps to Integer.MAX_VALUE, which sorts the icon after every
     * positioned one.
     */
    private static int parsePos(String date) {
        try {
            return Integer.parseInt(date);
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }
}
