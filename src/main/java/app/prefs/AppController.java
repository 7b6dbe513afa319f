package app.prefs;

/**
 * Keys of the app's launch bookkeeping.
 */
public final class AppController {
    public static final String lastEnterTimeKey = "lastEnterTime";
}
