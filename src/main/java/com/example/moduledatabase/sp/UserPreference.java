package com.example.moduledatabase.sp;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import app.prefs.BookmarkPrefs;

/**
 * The user's settings under their old "user_preference" names. The values live in BookmarkPrefs'
 * default MMKV store (which imported "user_preference" once), so a key saved here is read by
 * BookmarkPrefs and the other way round.
 */
public class UserPreference {
    public static String UP_DOWNLOAD_URL = BookmarkPrefs.downloadUrl;
    public static String UP_DOWNLOADINDEX = BookmarkPrefs.downloadIndex;
    public static String UP_DINGYUE = BookmarkPrefs.subscription;
    public static String UP_DINGYUE_NEW = BookmarkPrefs.subscriptionNew;

    private static MMKV store() {
        return BookmarkPrefs.getStore();
    }

    public static void init(Context context) {
        BookmarkPrefs.migrateFromPrefs(context);
    }

    public static void ensureIntializePreference(Context context) {
        BookmarkPrefs.migrateFromPrefs(context);
    }

    public static void saveLoginMsg(String msg) {
        BookmarkPrefs.setLoginMsg(msg);
    }

    public static void save(String key, String value) {
        store().encode(key, value);
    }

    public static void save(String key, int value) {
        store().encode(key, value);
    }

    public static void save(String key, long value) {
        store().encode(key, value);
    }

    public static void save(String key, float value) {
        store().encode(key, value);
    }

    public static void save(String key, boolean value) {
        store().encode(key, value);
    }

    public static String read(String key, String defaultValue) {
        return store().decodeString(key, defaultValue);
    }

    public static int read(String key, int defaultValue) {
        return store().decodeInt(key, defaultValue);
    }

    public static long read(String key, long defaultValue) {
        return store().decodeLong(key, defaultValue);
    }

    public static float read(String key, float defaultValue) {
        return store().decodeFloat(key, defaultValue);
    }

    public static boolean read(String key, boolean defaultValue) {
        return store().decodeBool(key, defaultValue);
    }

    public static void putString(String key, String value) {
        save(key, value);
    }

    public static void putInt(String key, int value) {
        save(key, value);
    }

    public static void putLong(String key, long value) {
        save(key, value);
    }

    public static void putFloat(String key, float value) {
        save(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        save(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return read(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return read(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return read(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return read(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return read(key, defaultValue);
    }
}
