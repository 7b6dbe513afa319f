package app.browser.nav;

import android.app.Activity;
import android.text.TextUtils;

import com.example.modulewebExposed.beans.UrlBean;
import com.google.gson.reflect.TypeToken;

import browser.api.WebTab;

import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.util.BrowserConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a saved session on a worker thread: the tab list (url, title, time, snapshot path) and the
 * page states saved per url, as strings and as raw WebView bytes. The tabs are then made on the UI
 * thread by RestoreTabsTask. hasHost tells that a startup url was given, whose tab stays current.
 */
class SessionRestoreTask implements Runnable {
    final TabManagerImpl manager;
    final String savedJson;
    final Activity activity;
    final boolean hasHost;
    final WebTab.TabCallback callback;

    SessionRestoreTask(final TabManagerImpl manager, final String savedJson, final Activity activity,
                       final boolean hasHost, final WebTab.TabCallback callback) {
        this.manager = manager;
        this.savedJson = savedJson;
        this.activity = activity;
        this.hasHost = hasHost;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<UrlBean> beans = null;
        try {
            beans = BrowserConfig.getInstance().getGson().fromJson(savedJson, new TypeToken<ArrayList<UrlBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (beans == null || beans.isEmpty()) {
            return;
        }
        HashMap<String, String> savedStates = null;
        HashMap<String, byte[]> savedStateBytes = null;
        // A broken state map only loses the saved page states; the tabs are still restored.
        try {
            String json = BookmarkPrefs.getString(FeatureKeys.savedBundleKey, "");
            if (!TextUtils.isEmpty(json)) {
                savedStates = BrowserConfig.getInstance().getGson().fromJson(json, new StringMapToken(this).getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String json = BookmarkPrefs.getString(FeatureKeys.savedBundleByteKey, "");
            if (!TextUtils.isEmpty(json)) {
                savedStateBytes = BrowserConfig.getInstance().getGson().fromJson(json, new ByteMapToken(this).getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new RestoreTabsTask(this, beans, savedStates, savedStateBytes));
    }
}
