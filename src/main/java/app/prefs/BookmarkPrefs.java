/*
 * Keeps bookmark, login and other browser state in the process-wide default MMKV instance, held in
 * one static field. getStore opens it on first use through migrateFromPrefs, which also copies the
 * legacy "user_preference" SharedPreferences across once. Typed getters and setters pass straight
 * to that store, and the other methods are built on them. The recent-bookmark, starred-bookmark
 * and third-party-script lists are each kept as a Gson JSON string array under one key. Each
 * change reads the whole list, edits it and writes it back. closeStore drops the handle, and the
 * next getStore call opens it again.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.UrlUtils;

public class BookmarkPrefs {

    public static String updateReadModeBg = "updateReadModeBgv3";
    public static String updateReadModeZoom = "updateReadModeZoomv3";
    public static String saveFloatPosition = "saveFloatPosition";//存储悬浮窗位置
    //订阅
    public static String subscription = "DINGYUE2";
    //订阅
    public static String subscriptionNew = "DINGYUENEW";
    //图库
    public static String pictureLibrary = "tuku";
    //菜单mode
    public static String panelMenu = "pamenuv2";
    public static String backPaceMode = "backpacemode";

    /**
     * Prefix only; getCrxStatus appends a per-item key to it, so each item gets its own stored
     * int.
     */
    public static String crxStatus = "CRXSTATUS";

    public static String downloadIndex = "DOWNLOADINDEXv2";
    public static String downloadUrl = "DOWNLOADURLv2";
    /**
     * Name of the legacy SharedPreferences file that migrateFromPrefs imports from.
     */
    private static String sharedPrefsName = "user_preference";
    public static String dlna = "DLNA";
    // Bookmark/history list style, the key StyleSettleActivity writes.
    public static String LIST_STYLE = "BOOKHISTORYSTYLEv2";
    /**
     * Shared handle for every method here; null until getStore or migrateFromPrefs opens it, and
     * null again after closeStore.
     */
    private static MMKV store = null;

    public static void setLong(String key, long value) {
        getStore().encode(key, value);
    }

    public static void setInt(String key, int value) {
        getStore().encode(key, value);
    }

    public static void setFloat(String key, Float value) {
        getStore().encode(key, value);
    }

    /**
     * Writes through the field without getStore, so the store must already be open. Only String,
     * Integer, Boolean and Long are stored; any other type, Float included, and null are dropped
     * without a write.
     */
    public static void putValue(String key, Object value) {
        if (value instanceof String) {
            store.encode(key, (String) value);
        } else if (value instanceof Integer) {
            store.encode(key, (int) value);
        } else if (value instanceof Boolean) {
            store.encode(key, (boolean) value);
        } else if (value instanceof Long) {
            store.encode(key, (long) value);
        }
    }

    public static void setBoolean(String key, boolean value) {
        getStore().encode(key, value);
    }


    public static void setString(String key, String value) {
        getStore().encode(key, value);
    }

    /**
     * Stores the login message and, only when it is non-empty, posts a CHECKVALIDITY event on the
     * default EventBus; setLoginMsgOnly below stores the same key without the event.
     */
    public static void setLoginMsg(String s) {
        setString("UserPreference_loginmsg", s);
        if (!TextUtils.isEmpty(s)) {
            //提醒homeActivity验证有效期
            HomeActivityEvent homeActivityEvent = new HomeActivityEvent(HomeActivityEvent.Type.CHECKVALIDITY);
            EventBus.getDefault().post(homeActivityEvent);
        }
    }

    public static void setLoginMsgOnly(String s) {
        setString("UserPreference_loginmsg", s);
    }

    public static int getBookmarkMode() {
        return getInt(backPaceMode, 0);
    }

    /**
     * Opens the store only while the field is null. The "movedata2" flag reads true when absent,
     * so the import runs on the first open, and writing false afterwards stops it on later opens;
     * the old SharedPreferences file is left as it was.
     */
    public static void migrateFromPrefs(Context mContext) {
        if (store == null) {
            store = MMKV.defaultMMKV();
            if (store.decodeBool("movedata2", true)) {
                SharedPreferences sp = mContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
                store.importFromSharedPreferences(sp);
                store.encode("movedata2", false);
            }
        }
    }

    /**
     * Keeps at most seven URLs, newest first, with the added URL present only once.
     */
    public static void addRecentBookmark(String url) {
        String value = getString("RECENT_BOOKMARKS", "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            try {
                Type t = new TypeToken<ArrayList<String>>() {
                }.getType();
                list = BrowserConfig.getInstance().getGson().fromJson(value, t);
            } catch (Exception e) {
                // ignore
            }
        }
        // Gson gives null for stored JSON text "null", so fall back to an empty list.
        if (list == null) {
            list = new ArrayList<>();
        }
        // Removing first moves an existing entry to the front instead of repeating it; for example
        // [a, b, c] plus b gives [b, a, c].
        list.remove(url);
        list.add(0, url);
        // Copies the first seven entries so the stored list is capped; with seven stored and a new
        // URL added, the eighth and oldest entry is dropped.
        ArrayList<String> trimmed = list.size() > 7 ? new ArrayList<>(list.subList(0, 7)) : list;
        setString("RECENT_BOOKMARKS", BrowserConfig.getInstance().getGson().toJson(trimmed));
    }

    public static void setBookmarkEncrypt(boolean enabled) {
        setBoolean("BOOKMARK_ENCRYPT_ENABLED", enabled);
    }

    /**
     * Entries are keyed by UrlUtils.getHostAndPath of the URL, not the full URL, and an empty
     * result makes this a no-op. Allowing moves the entry to the front; disallowing only removes
     * it.
     */
    public static void setThirdPartyScriptAllowed(String url, boolean allowed) {
        String host = UrlUtils.getHostAndPath(url);
        if (TextUtils.isEmpty(host)) return;
        ArrayList<String> list = getThirdPartyScriptAllowList();
        list.remove(host);
        if (allowed) {
            list.add(0, host);
        }
        setString("THIRD_PARTY_SCRIPT_ALLOW_LIST_V1", BrowserConfig.getInstance().getGson().toJson(list));
    }

    /**
     * Flips whether the URL is in the star list and returns the new state, true after adding and
     * false after removing. An empty URL is never stored and gives false.
     */
    public static boolean toggleBookmarkStar(String url) {
        if (TextUtils.isEmpty(url)) return false;
        ArrayList<String> list = getBookmarkStars();
        if (list.contains(url)) {
            list.remove(url);
        } else {
            list.add(0, url);
        }
        setString("BOOKMARK_STAR_IDS", BrowserConfig.getInstance().getGson().toJson(list));
        return list.contains(url);
    }

    public static int getPanelMenuMode() {
        return getInt(panelMenu, 1);
    }

    public static float getFloat(String key, float defaultValue) {
        return getStore().decodeFloat(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return getStore().decodeInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return getStore().decodeLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getStore().decodeString(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getStore().decodeBool(key, defaultValue);
    }

    public static void clearRecentBookmarks() {
        setString("RECENT_BOOKMARKS", "");
    }

    /**
     * Returns a fresh mutable list, never null; a missing, empty or unparsable value yields an
     * empty list, and edits to it change nothing until written back.
     */
    public static ArrayList<String> getRecentBookmarks() {
        String value = getString("RECENT_BOOKMARKS", "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            try {
                Type t = new TypeToken<ArrayList<String>>() {
                }.getType();
                list = BrowserConfig.getInstance().getGson().fromJson(value, t);
            } catch (Exception e) {
                // ignore
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    public static int getBookmarkStarCount() {
        return getBookmarkStars().size();
    }

    public static void clearBookmarkStars() {
        setString("BOOKMARK_STAR_IDS", "");
    }

    public static ArrayList<String> getBookmarkStars() {
        String value = getString("BOOKMARK_STAR_IDS", "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            try {
                Type t = new TypeToken<ArrayList<String>>() {
                }.getType();
                list = BrowserConfig.getInstance().getGson().fromJson(value, t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    public static ArrayList<String> getThirdPartyScriptAllowList() {
        String value = getString("THIRD_PARTY_SCRIPT_ALLOW_LIST_V1", "");
        ArrayList<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            try {
                Type t = new TypeToken<ArrayList<String>>() {
                }.getType();
                list = BrowserConfig.getInstance().getGson().fromJson(value, t);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<>() : list;
    }


    /**
     * Reads "CRXSTATUS" + key, so key "abc" reads "CRXSTATUSabc"; -1 means nothing was stored.
     */
    public static int getCrxStatus(String key) {
        return getInt(crxStatus + key, -1);
    }

    /**
     * Clears the saved layer state first, then lets recordLastBookDoc decide whether LASTBOOKDOC
     * is overwritten.
     */
    public static void resetBookmarkLayer(String targetUrl) {
        setString("BOOKMARK_LAYER_LAST_STATE", "");
        BookmarkPrefs.recordLastBookDoc(targetUrl);
    }

    /**
     * Errors from close are swallowed; the field is nulled either way so the next getStore opens a
     * new handle.
     */
    static void closeStore() {
        try {
            if (store != null) {
                store.close();
            }
        } catch (Throwable e) {
        }
        store = null;
    }

    /**
     * migrateFromPrefs assigns the field when it is null, so the value returned here is non-null
     * once it has run.
     */
    public static MMKV getStore() {
        //设置保存存档位置
        if (store == null) {
            migrateFromPrefs(BaseApplication.getAppContext());
        }
        return store;

    }

    public static String[] getAllKeys() {
        return getStore().allKeys();
    }

    public static boolean isHistorySyncEnabled() {
        // When the key was never written, sync defaults to on for every build except the main one.
        return getBoolean("HISTORYYUNSYNC", !DeviceUtils.isMainBuild(BaseApplication.getAppContext()));
    }

    public static boolean isBookmarkStarred(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return getBookmarkStars().contains(url);
    }

    /**
     * A stored choice wins. Without one, encryption counts as enabled when a non-empty "bookkey"
     * exists; hasKey is needed because getBoolean alone can't tell a stored false from an absent
     * key.
     */
    public static boolean isBookmarkEncryptEnabled() {
        if (hasKey("BOOKMARK_ENCRYPT_ENABLED")) {
            return getBoolean("BOOKMARK_ENCRYPT_ENABLED", false);
        }
        return !TextUtils.isEmpty(getString("bookkey", ""));
    }

    public static boolean isThirdPartyScriptAllowed(String url) {
        String host = UrlUtils.getHostAndPath(url);
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        return getThirdPartyScriptAllowList().contains(host);
    }

    /**
     * Linear scan over every key in the store; an empty key or a null key array gives false.
     */
    private static boolean hasKey(String key) {
        String[] keys = getAllKeys();
        if (keys == null || TextUtils.isEmpty(key)) {
            return false;
        }
        for (String item : keys) {
            if (TextUtils.equals(item, key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any failure while removing is printed and swallowed.
     */
    public static void removeKey(String key) {
        try {
            getStore().remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LASTBOOKDOC holds "<url>!#!<state>". A new "<url>!#!0" is written only if the stored value
     * has no separator, splits into other than two parts, or has state "-2"; otherwise the stored
     * value is kept.
     */
    public static void recordLastBookDoc(String url){
        String out = "";
        // A null or empty URL becomes "", giving "!#!0".
        url = TextUtils.isEmpty(url) ? "" : url;
        out += url;
        out += "!#!0";
        String last = BookmarkPrefs.getString("LASTBOOKDOC", "");
        if (!last.contains("!#!")) {
            BookmarkPrefs.setString("LASTBOOKDOC", out);
        } else {
            // For example "x!#!3" splits to [x, 3] and is kept, while "x!#!-2" is replaced. "x!#!"
            // splits to just [x] because split drops trailing empty parts, so it is replaced too.
            String[] lastlist = last.split("!#!");
            if (lastlist.length != 2) {
                BookmarkPrefs.setString("LASTBOOKDOC", out);
            } else {
                if (TextUtils.equals(lastlist[1], "-2")) {
                    BookmarkPrefs.setString("LASTBOOKDOC", out);
                }
            }
        }
    }
}
