package com.example.moduledatabase.sp;

import android.content.Context;

import app.prefs.UaPrefs;

/**
 * Per-site user agents ("ua" + md5(host)), kept in UaPrefs' "preference_ua" store.
 */
public class UserPreferenceUa {

    public static void ensureIntializePreference(Context context) {
        UaPrefs.init(context);
    }

    public static String read(String key, String defaultValue) {
        return UaPrefs.getString(key, defaultValue);
    }

    public static void save(String key, String value) {
        UaPrefs.putString(key, value);
    }
}
