package com.example.moduledatabase.sp;

import app.prefs.WebStoragePrefs;

/**
 * Page storage kept for the web bridge, in WebStoragePrefs' "UserPreferenceWebStorage" store.
 */
public class UserPreferenceWebStorage {

    public static String read(String key, String defaultValue) {
        return WebStoragePrefs.getString(key, defaultValue);
    }

    public static void save(String key, String value) {
        WebStoragePrefs.putString(key, value);
    }
}
