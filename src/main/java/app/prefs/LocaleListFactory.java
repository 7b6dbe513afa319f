/*
 * Wraps an array of locales, keeping their order, in a LocaleList.
 */
package app.prefs;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListFactory {
    public static LocaleList toLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }
}
