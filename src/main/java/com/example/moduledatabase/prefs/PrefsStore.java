package com.example.moduledatabase.prefs;

import com.example.moduledatabase.sp.UserPreference;

/**
 * The same settings as UserPreference (BookmarkPrefs' default MMKV store) under another name.
 */
public class PrefsStore extends UserPreference {
}
