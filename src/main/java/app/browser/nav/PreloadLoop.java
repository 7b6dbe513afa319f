/*
 * Runs on the UI thread, posted by PreloadRunnable, and creates one tab for each saved entry whose
 * URL is non-empty. The entry at startIndex gets a RestoreCallback unless the home button was
 * clicked or the preload came from startup; every other entry gets a DailyLoadCallback. After the
 * loop it records the current time as the tab manager's last save time.
 */
package app.browser.nav;

import android.text.TextUtils;

import com.example.modulewebExposed.beans.UrlBean;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;

class PreloadLoop implements Runnable {
    final PreloadRunnable runnable;
    /**
     * A raw list whose elements are cast to UrlBean one by one in run.
     */
    final ArrayList beans;
    final int startIndex;
    /**
     * Saved-bundle maps decoded by PreloadRunnable; either one may be null when nothing was saved
     * or decoding did not happen.
     */
    final HashMap<String, String> stringMap;
    final HashMap<String, byte[]> byteMap;

    PreloadLoop(PreloadRunnable preloadRunnable, ArrayList arrayList, int startIndex, HashMap stringMap, HashMap byteMap) {
        this.runnable = preloadRunnable;
        this.beans = arrayList;
        this.startIndex = startIndex;
        this.stringMap = stringMap;
        this.byteMap = byteMap;
    }

    @Override
    public void run() {

        for(int i = 0; i < beans.size(); i++) {
            UrlBean urlBean = (UrlBean) beans.get(i);

            if (!TextUtils.isEmpty(urlBean.getUrl())) {
                if (i == startIndex && (!BaseApplication.getAppContext().isHomeClick()) && (!runnable.fromStartup)) {
                    runnable.tabManager.createTab(runnable.activity, null, -1,
                            new RestoreCallback(this, urlBean), true);
                } else {
                    runnable.tabManager.createTab(runnable.activity, null, -1,
                            new DailyLoadCallback(this,urlBean), true);
                }
            }
        }

        runnable.tabManager.lastSaveTime = System.currentTimeMillis();
    }
}
