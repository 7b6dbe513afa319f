/*
 * Rebuilds saved tabs from a JSON array of UrlBean entries. It first reads the saved string and
 * byte maps from BookmarkPrefs, then parses the array and picks a start index from MMKV. Finally
 * it posts a PreloadLoop to the activity's UI thread, which creates the tabs. A parse failure of
 * the array is printed and ends the run without creating any tab.
 */
package app.browser.nav;

import android.app.Activity;
import android.text.TextUtils;

import app.prefs.BookmarkPrefs;
import app.prefs.FeatureKeys;
import app.prefs.MmkvPrefs;
import app.util.BrowserConfig;
import app.util.DeviceUtils;

import browser.api.WebTab;

import com.example.modulewebExposed.beans.UrlBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class PreloadRunnable implements Runnable {
    final TabManagerImpl tabManager;
    final String json;
    final Activity activity;
    final boolean fromStartup;
    final WebTab.TabCallback listener;

    PreloadRunnable(TabManagerImpl tabManagerImpl, String json, Activity activity, boolean fromStartup, WebTab.TabCallback tabOpenListener) {
        this.tabManager = tabManagerImpl;
        this.json = json;
        this.activity = activity;
        this.fromStartup = fromStartup;
        this.listener = tabOpenListener;
    }

    @Override
    public void run() {
        // The byte map is read only outside debug mode. It stays null in debug mode, when nothing
        // was saved, or when parsing fails.
        HashMap savedByteMap = null;
        String savedJson = BookmarkPrefs.getString(FeatureKeys.savedBundleKey, "");
        HashMap savedMap;
        if (TextUtils.isEmpty(savedJson)) {
            savedMap = null;
        } else {
            try {
                // A non-empty value that fails to parse yields an empty map, while an empty pref
                // yields null.
                savedMap = (HashMap)BrowserConfig.getInstance().getGson().fromJson(savedJson, new StringMapToken(this).getType());
            } catch (Exception e) {
                savedMap = new HashMap<>();
                e.printStackTrace();
            }
        }

        if (!DeviceUtils.isDebugMode()) {
            savedJson = BookmarkPrefs.getString(FeatureKeys.savedBundleByteKey, "");
            if (!TextUtils.isEmpty(savedJson)) {
                try {
                    savedByteMap = (HashMap)BrowserConfig.getInstance().getGson().fromJson(savedJson, new ByteMapToken(this).getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            JsonParser jsonParser = new JsonParser();
            JsonArray jsonArray = jsonParser.parse(this.json).getAsJsonArray();
            Gson gson = new Gson();
            ArrayList<UrlBean> arrayList = new ArrayList<>();
            Iterator<JsonElement> iterator = jsonArray.iterator();

            while (iterator.hasNext()) {
                JsonElement jsonElement = iterator.next();
                arrayList.add(gson.fromJson(jsonElement, UrlBean.class));
            }

            // An empty array posts nothing, so no tabs are created and lastSaveTime is left
            // unchanged.
            if (arrayList.size() > 0) {
                // The default is the last index, and larger stored values are clamped down to it.
                // For example, 3 entries with a stored value of 5 give index 2. Negative stored
                // values are not clamped.
                int currentIndex = MmkvPrefs.getInt("destoryurlindex", arrayList.size() - 1);
                if (currentIndex > arrayList.size() - 1) {
                    currentIndex = arrayList.size() - 1;
                }

                // Tab creation is handed to the UI thread, while the parsing above runs on
                // whichever thread executes this runnable.
                this.activity.runOnUiThread(new PreloadLoop(this, arrayList, currentIndex, savedMap, savedByteMap));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
