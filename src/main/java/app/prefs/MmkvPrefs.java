/*
 * Static get and put wrappers over a single shared MMKV store; each getter returns the caller's
 * default when the key is absent. Nothing here assigns store, so it must be set before the first
 * call, or every method throws NullPointerException.
 */
package app.prefs;

import com.tencent.mmkv.MMKV;

public class MmkvPrefs {

    /**
     * Shared by all methods; subclasses in the package can assign it.
     */
    protected static MMKV store;

    public static float getFloat(String key, float defaultValue) {
        return store.decodeFloat(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return store.decodeInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return store.decodeLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return store.decodeString(key, defaultValue);
    }


    public static boolean getBoolean(String key, boolean defaultValue) {
        return store.decodeBool(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        store.encode(key, value);
    }

    public static void putLong(String key, long value) {
        store.encode(key, value);
    }

    /**
     * Takes a boxed Float and unboxes it, so a null value throws NullPointerException.
     */
    public static void putFloat(String key, Float value) {
        store.encode(key, value.floatValue());
    }

    public static void putBoolean(String key, boolean value) {
        store.encode(key, value);
    }
}
