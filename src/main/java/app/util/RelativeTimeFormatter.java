/*
 * Turns a past date into a short localized relative phrase, either a count followed by a seconds,
 * minutes, hours, days, months or years suffix, or the Yesterday string, by comparing the elapsed
 * milliseconds against fixed thresholds.
 */
package app.util;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.Date;

public class RelativeTimeFormatter {
    public static String format(Date date) {
        String s_ago = BaseApplication.getAppContext().getString(R.string.s_ago);
        String m_ago = BaseApplication.getAppContext().getString(R.string.m_ago);
        String h_ago = BaseApplication.getAppContext().getString(R.string.h_ago);
        String d_ago = BaseApplication.getAppContext().getString(R.string.d_ago);
        String ms_ago = BaseApplication.getAppContext().getString(R.string.ms_ago);
        String y_ago = BaseApplication.getAppContext().getString(R.string.y_ago);
        // A future date gives a negative duration, which lands in the seconds branch and is shown
        // as 1.
        long duration = new Date().getTime() - date.getTime();
        if (duration < 1000L * 60L) {
            long seconds = toSeconds(duration);
            // The suffix is appended with no separator, so the string resource supplies any
            // spacing.
            return (seconds > 0L ? seconds : 1L) + s_ago;
        } else if (duration < 1000L * 60L * 45L) {
            long minutes = toMinutes(duration);
            return (minutes > 0L ? minutes : 1L) + m_ago;
        } else if(duration < 24L * 1000L * 60L * 60L){
            long hours = toHours(duration);
            return (hours > 0L ? hours : 1L) + h_ago;
        } else if (duration < 48L * 1000L * 60L * 60L){
            return BaseApplication.getAppContext().getString(R.string.Yesterday);
        } else if (duration < 24L * 30L * 1000L * 60L * 60L) {
            long days = toDays(duration);
            return (days > 0L ? days : 1L) + d_ago;
        } else if (duration < 12L * 28L * 24L * 1000L * 60L * 60L) {
            long days = toMonths(duration);
            return (days > 0L ? days : 1L) + ms_ago;
        } else {
            // Beyond 336 days the years count can be 0: 350 days gives 11 months and therefore 0
            // years, which is shown as 1.
            long days = toYears(duration);
            return (days > 0L ? days : 1L) + y_ago;
        }
    }

    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 12L;
    }
}
