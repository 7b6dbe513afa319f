/*
 * Switches the app's language at runtime. applyLocale makes one Locale the JVM default and writes
 * it into a copy of the context's resource configuration. It then pushes that configuration into
 * both the given context's resources and the application's resources. supportedLocales lists the
 * languages on offer.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import app.prefs.LocaleListFactory;
import app.prefs.NoOpLocale;

import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.Locale;

public class LocaleHelper {


    public static void applyLocale(Context context, Locale locale) {
        // A null context or locale makes the call do nothing.
        if (context == null || locale == null) return;

        Locale.setDefault(locale);

        // Copies the current configuration so only the locale differs from what the resources
        // already use.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // From API 24, the single locale becomes both the default LocaleList and the
        // configuration's list; older versions only have setLocale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NoOpLocale.noOp();
            LocaleList localeList = LocaleListFactory.toLocaleList(new Locale[]{locale});
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
            config.setLocale(locale);
        } else {
            config.setLocale(locale);
        }

        context.getResources().updateConfiguration(config, metrics);
        // Also updates the application's resources so strings read through the app context follow
        // the new locale; this is skipped when the app context is null.
        if (BaseApplication.getAppContext() != null) {
            BaseApplication.getAppContext().getResources().updateConfiguration(config, BaseApplication.getAppContext().getResources().getDisplayMetrics());
        }

    }

    /**
     * Holds twenty-one entries, most language-only. Chinese (two), Indonesian, German, French and
     * Japanese carry a country. The field is public and non-final, so any code can replace or edit
     * it.
     */
    public static Locale[] supportedLocales = {
            new Locale("zh", "CN"),        // Chinese (Simplified) - 中文(简体)
            new Locale("zh", "TW"),        // Chinese (Traditional) - 中文(繁體)
            Locale.ENGLISH,                // English - English
            new Locale("af"),              // Afrikaans - Afrikaans
            new Locale("am"),              // Amharic - አማርኛ
            new Locale("ar"),              // Arabic - العربية
            Locale.GERMANY,                // German - Deutsch
            new Locale("eu"),              // Basque - Euskara
            Locale.FRANCE,                 // French - Français
            new Locale("id", "ID"),        // Indonesian - Bahasa Indonesia
            Locale.ITALIAN,                // Italian - Italiano
            Locale.JAPAN,                  // Japanese - 日本語
            new Locale("pt"),              // Portuguese - Português
            new Locale("ru"),              // Russian - Русский
            new Locale("sq"),              // Albanian - Shqip
            new Locale("th"),              // Thai - ไทย
            new Locale("bn"),              // Bengali - বাংলা
            new Locale("vi"),              // Vietnamese - Tiếng Việt
            new Locale("tr"),              // Turkish - Türkçe
            new Locale("es"),              // Spanish - Español
            new Locale("fa"),              // Persian - فارسی
    };
}
