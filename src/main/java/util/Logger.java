package util;

import android.util.Log;

/**
 * Debug log of the video downloader.
 */
public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
