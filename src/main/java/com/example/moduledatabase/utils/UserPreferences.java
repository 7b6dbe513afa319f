package com.example.moduledatabase.utils;

import com.example.moduledatabase.sp.UserPreference;

/**
 * The same settings as UserPreference (BookmarkPrefs' default MMKV store) under another name.
 */
public class UserPreferences extends UserPreference {
}
