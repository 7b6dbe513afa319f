package app.background;

import android.content.Context;
import android.text.TextUtils;

import com.norvanex.rainhome.beans.HomeData;

import com.norvanex.modulebase.utils.AppAllUseUtil;

/**
 * Local copy of the rain home data (icons, engines, background) as JSON, the flag telling that
 * local changes still wait for an upload, and the background image last saved to disk.
 */
public class HomeDataStore {
    private static final String KEY_HOME_DATA = "home_data";
    private static final String KEY_PENDING_SYNC = "home_pending_sync";
    private static final String KEY_BG_URL = "home_bg_url";
    private static final String KEY_BG_PATH = "home_bg_path";

    public static void init(Context context) {
        KvStore.init(context);
    }

    /** The stored home data, or null when nothing was saved or it cannot be read. */
    public static HomeData loadHomeData() {
        String json = KvStore.getString(KEY_HOME_DATA, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return AppAllUseUtil.getInstance().getGson().fromJson(json, HomeData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HomeData load() {
        return loadHomeData();
    }

    public static void saveHomeData(HomeData data) {
        if (data == null) {
            return;
        }
        KvStore.putString(KEY_HOME_DATA, AppAllUseUtil.getInstance().getGson().toJson(data));
    }

    public static void save(HomeData data) {
        saveHomeData(data);
    }

    public static boolean isPendingSync() {
        return KvStore.getInt(KEY_PENDING_SYNC, 0) == 1;
    }

    public static void setPendingSync(boolean pending) {
        KvStore.putInt(KEY_PENDING_SYNC, pending ? 1 : 0);
    }

    public static String getPersistedBackgroundUrl() {
        return KvStore.getString(KEY_BG_URL, "");
    }

    public static String getPersistedBackgroundPath() {
        return KvStore.getString(KEY_BG_PATH, "");
    }

    public static void savePersistedBackground(String url, String path) {
        KvStore.putString(KEY_BG_URL, url);
        KvStore.putString(KEY_BG_PATH, path);
    }

    public static void clearPersistedBackground() {
        KvStore.putString(KEY_BG_URL, "");
        KvStore.putString(KEY_BG_PATH, "");
    }
}
