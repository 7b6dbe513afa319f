/*
 * Keeps strings and booleans in the private SharedPreferences file "preference_ua". init opens the
 * handle once, and every accessor uses it directly, so init must run before any get or put. Writes
 * commit synchronously. The nested LocaleContextWrapper builds a context whose resources use a
 * chosen locale.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class UaPrefs {
    private static String uaPrefsName = "preference_ua";
    private static SharedPreferences prefs;

    /**
     * Only the first call's context is used; later calls keep the handle already open.
     */
    public static void init(Context mContext) {
        if (prefs == null) {
            prefs = mContext.getSharedPreferences(uaPrefsName, Context.MODE_PRIVATE);
        }
    }

    public static String getString(String key,
                                   String defaultvalue) {
        return prefs.getString(key, defaultvalue);
    }

    public static boolean getBool(String key,
                                  boolean defaultvalue) {
        return prefs.getBoolean(key, defaultvalue);
    }


    /**
     * The parameter named defaultvalue is the value stored under the key.
     */
    public static void putString(String key,
                                 String defaultvalue) {
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString(key, defaultvalue);
        prefsPrivateEditor.commit();
    }


    public static void putBool(String key,
                               boolean defaultvalue) {
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putBoolean(key, defaultvalue);
        prefsPrivateEditor.commit();
    }

    public static class LocaleContextWrapper {
        /**
         * Returns a new context built from the updated configuration; callers must use the
         * returned context to see the locale.
         */
        public static Context wrapLocale(Context ctx, Locale newLocale) {
            Resources res = ctx.getResources();
            Configuration configuration = res.getConfiguration();
            // On API 24 and up, also sets the process-wide default LocaleList to the single given
            // locale, so default-locale lookups elsewhere see it; older versions only set the
            // configuration locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocale(newLocale);
                NoOpLocale.noOp();
                LocaleList localeList = LocaleListFactory.toLocaleList(new Locale[]{newLocale});
                LocaleList.setDefault(localeList);
                configuration.setLocales(localeList);
                return ctx.createConfigurationContext(configuration);
            } else {
                configuration.setLocale(newLocale);
                return ctx.createConfigurationContext(configuration);
            }
        }
    }
}
