package com.norvanex.modulebase.utils;

import java.util.Locale;

/**
 * The system language in the form extension _locales folders use, e.g. "zh_CN" or "en".
 */
public class LocaleUtil {
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
