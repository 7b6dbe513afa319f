package prefs;

/**
 * The same settings as com.example.moduledatabase.sp.UserPreference (BookmarkPrefs' default MMKV
 * store) under another package.
 */
public class UserPreference extends com.example.moduledatabase.sp.UserPreference {
}
