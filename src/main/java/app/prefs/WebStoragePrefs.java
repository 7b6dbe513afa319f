/*
 * Stores strings in the MMKV instance "UserPreferenceWebStorage", held in one static field.
 * getStore opens it on first use, and init can open it earlier. closeStore releases and nulls the
 * handle, and the next read or write opens it again.
 */
package app.prefs;

import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.norvanex.modulebase.globalvariable.BaseApplication;

public class WebStoragePrefs {
    private static String storeIdName = "UserPreferenceWebStorage";
    private static MMKV store = null;

    public static void init(Context mContext) {
        if (store == null) {
            //设置保存存档位置
            store = MMKV.mmkvWithID(storeIdName);
        }
    }

    /**
     * Close errors are swallowed, and the field is cleared either way so getStore will reopen it.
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

    private static MMKV getStore() {
        if (store == null) {
            init(BaseApplication.getAppContext());
        }
        return store;
    }

    public static String getString(String key, String s) {
        return getStore().decodeString(key, s);
    }

    public static void putString(String key, String value) {
        getStore().encode(key, value);
    }
}
