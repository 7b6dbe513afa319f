/*
 * Creates an ICU SimpleDateFormat from a pattern, using the default locale.
 */
package com.norvanex.modulefunc.activitys;

import android.icu.text.SimpleDateFormat;

public final class DateFormatHelper {
    public static SimpleDateFormat create(String pattern) {
        return new SimpleDateFormat(pattern);
    }
}
