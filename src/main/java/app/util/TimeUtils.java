package app.util;

import java.util.Locale;

/**
 * Time helpers: play positions and durations as clock text, and the current time stamp.
 */
public class TimeUtils {

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour on; e.g. 3725 gives "1:02:05". */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ROOT, "%02d:%02d", minutes, secs);
    }

    /** The current time in milliseconds, used to make a URL fresh. */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }
}
