package com.example.moduledatabase.prefs;

import com.example.moduledatabase.sp.UserPreference;

/**
 * The same settings as UserPreference (BookmarkPrefs' default MMKV store) under another name.
 */
public class PrefsUtil extends UserPreference {
    /**
     * "{key}" tokens of the installed news subscriptions.
     */
    public static String DINGYUE_KEY = UP_DINGYUE_NEW;
    /**
     * "{key}" tokens of the installed search subscriptions.
     */
    public static String CONTROL_LIST_KEY = UP_DINGYUE;
}
