/*
 * Static typed wrappers over one shared MMKV store: each save overload encodes a value under a
 * key, and each read overload decodes one, returning the given default when the key is absent. The
 * store field is set by a subclass, so nothing here works until that subclass has initialised it.
 */
package com.example.moduledatabase.sp;

import com.tencent.mmkv.MMKV;

public class BaseMmkv {
    /**
     * Null until a subclass assigns it; any save or read before then throws NullPointerException.
     */
    protected static MMKV mUserPreferences;


    public static void save(String key, int value) {
        mUserPreferences.encode(key, value);
    }

    public static void save(String key, boolean value) {
        mUserPreferences.encode(key, value);
    }

    public static void save(String key, long value) {
        mUserPreferences.encode(key, value);
    }

    /**
     * The boxed Float is unboxed before encoding, so it is stored as a float and read back through
     * read(String, float).
     */
    public static void save(String key, Float value) {
        mUserPreferences.encode(key, value);
    }

    public static String read(String key, String defaultvalue) {
        return mUserPreferences.decodeString(key, defaultvalue);
    }

    public static int read(String key, int defaultvalue) {
        return mUserPreferences.decodeInt(key, defaultvalue);
    }

    public static long read(String key, long defaultvalue) {
        return mUserPreferences.decodeLong(key, defaultvalue);
    }

    public static float read(String key, float defaultvalue) {
        return mUserPreferences.decodeFloat(key, defaultvalue);
    }

    public static boolean read(String key, boolean defaultvalue) {
        return mUserPreferences.decodeBool(key, defaultvalue);
    }
}
