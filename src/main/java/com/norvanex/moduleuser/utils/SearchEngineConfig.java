/*
 * Wraps two settings, an integer web column mode and a boolean stored under showHistoryKey, as
 * getters and setters over BrowserSettings and MmkvPrefs; constructing it runs
 * BookmarkPrefs.migrateFromPrefs first.
 */
package com.norvanex.moduleuser.utils;

import android.content.Context;

import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

public class SearchEngineConfig {


    private  SearchEngineConfig instance=null;

    public SearchEngineConfig(Context context) {
        BookmarkPrefs.migrateFromPrefs(context);
    }

    String[] urlPatterns = {
            "m.baidu.com/s"
    };

    String[] queryKeys = {
            "word"
    };

    /**
     * The mode is read from the key setWebColumns writes ("webcv2").
     */
    public int getMode() {
        // Returns 0 when nothing is stored.
        return BrowserSettings.getInt("webcv2", 0);
    }

    public boolean isEnabled() {
       // Defaults to true when the key is absent, so it stays on until setEnabled(false) is
       // called.
       return MmkvPrefs.getBoolean(BrowserSettings.showHistoryKey, true);
    }

    public void setMode(int columns) {
        BrowserSettings.setWebColumns(columns);
    }

    public void setEnabled(boolean enabled) {
        MmkvPrefs.putBoolean(BrowserSettings.showHistoryKey, enabled);
    }
    
  
}
