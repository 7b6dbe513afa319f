package browser.api;

/**
 * Key-value and event callbacks used by the browser: lifecycle hooks, recorded events, and string
 * entries stored or looked up by key.
 */
public interface BrowserCallbacks {
    /**
     * Number of entries stored under the key.
     */
    int getCount(String key);

    void onInit();

    void onStart();

    boolean containsKey(String key);

    void onResume();

    void onPause();

    /**
     * Records an analytics-style event with category, action, label, value and extra fields.
     */
    void recordEvent(String category, String action, String label, String value, String extra);

    void putPair(String key, String action);

    String getValue(String key);

    void putLabel(String key, String action);

    void recordFull(String name, String url, String ua, String urlistr, String loadId, String manualPause);

    void onStop();

    void recordWithIndex(String left, String username, String action, int i);

    void onTap(String key);

    void onLoad(String url);

    void recordTyped(String tag, String label, int i, String maxRefreshInfo);

    void putPairs(String key, String action);

    void onUrl(String url);

    void onHint(String message);

    void putAmount(String key, int category, String action);

    void putDetailed(String key, String action, String category, int index, String name);

    void putValue(String name, String urlP);

    String lookup(String key);

    void putMore(String key, String category, String action);

    void onReport(String message);

    void onMove(String src, String dst, String action);

    void onDestroy();

    /**
     * Tells whether an entry exists for the action.
     */
    boolean hasEntry(String action);

    String currentValue();

    void clearEntries();

    void putNumbered(String key, int index, String action);

    String resolve(String action);

    String concat(String maxRefreshInfo, String action);

    int total();

    boolean isReady();

    String lookupPair(String key, String value);

    void onDelete(String deviceId);

    void onSuccess(String url);

    void onWarning(String url);

    void onClear();

    void onOpen(String url);

    /**
     * Removes every entry, unlike clearEntries and clearMem, which take narrower scopes.
     */
    void clearAll();

    void putSetting(String unitVal, String unitValue);

    void updateEntry(String showText, String action);

    void putPoint(String key, int index, String maxRefreshInfo);

    void onTrack(String id);

    void recordQuad(String info, String host, String version, String title);

    String findValue(String action);

    void removeEntry(String action);

    void putCounted(String username, int sourceType, String action);

    void onEvent(String name, String eventName);

    void removeKey(String key);

    void onNotice(String message);

    String describe(String value);

    String nameOf(int index);

    String formatName(int count, String username);

    String coalesce(String action, String key);

    String combine(String left, String right);

    void track(String event);

    void log(String info);

    void onMark(String mark);

    void onFlag(String username);

    void putIndexed(String key, int index, String value);

    int count();

    String name();

    void putInts(int first, String firstName, int second, String secondName);

    void putTriple(String identity, String title, String age);

    void setFlags(boolean assetsLink, boolean createDirectLink, String type);

    String currentName();

    void onDismiss(String tips);

    void onBack();

    void setEnabled(boolean enabled);

    int sizeOf(String key);

    void put(String key, String value);

    void clearMem(String action);

    void flush();

    void flushAll();

    void storeEntry(String showText, String action);

    void onRequest(String key, String url, String method);

    void onResponse(String xiuxian, String flag, String urlOf);

    void putText(String key, String value);

    void onRefresh();

    void setLevel(int level);

    void onCancel();

    void putString(String key, String value);

    /**
     * Vertical gesture with start and end positions and velocity.
     */
    void onGesture(int action, float ys, float ye, float velocityY, float end);

    String format(int content, String message, String urlpath);

    boolean isActive();

    String getLabel();

    void onChange(String value);

    void onFinish();

    /**
     * Range bounds are passed as longs.
     */
    void onRange(long start, long end);

    void onCommit(String value);

    void onSelect(String key, String value);

    void onExpire(String key);

    void putAttribute(String key, String value, String sourceFile, String eventType, String siteName);

    void remove(String key);

    void reset();

    void onPosition(int x, int y);
}
