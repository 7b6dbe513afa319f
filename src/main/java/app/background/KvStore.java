package app.background;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvanex.modulebase.globalvariable.BaseApplication;

/**
 * Small key-value store of the rain home page (icon size, chosen engine, search mode, weather
 * location, hot-search and Bing wallpaper caches).
 */
public class KvStore {
    private static final String NAME = "rainhome_kv";
    private static SharedPreferences prefs;

    static synchronized void init(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    private static SharedPreferences prefs() {
        if (prefs == null) {
            init(BaseApplication.getAppContext());
        }
        return prefs;
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
