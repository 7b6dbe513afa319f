/*
 * Stores booleans in the app's default SharedPreferences, opening that handle from the application
 * context on first call. putBool commits synchronously and writes its second argument as the
 * value, despite the argument's name.
 */
package app.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvanex.modulebase.globalvariable.BaseApplication;

public class DefaultPrefs {
    private static SharedPreferences prefs;

    public static void ensurePrefs() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
        }
    }

    public static boolean getBool(String readModelKey, boolean defaultValue) {
        ensurePrefs();
        return prefs.getBoolean(readModelKey, defaultValue);
    }

    public static void putBool(String readModelKey, boolean defaultValue) {
        ensurePrefs();
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(readModelKey, defaultValue);
        prefsPrivateEditor.commit();
    }
}
