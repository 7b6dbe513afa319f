/*
 * Holds browser settings, mostly as getter and setter pairs per key, built on the static get and
 * put helpers inherited from MmkvPrefs. Its own setString and putValue write straight to the
 * inherited store field. Many getters take their default from DeviceUtils build or device checks,
 * so a key that was never written reads differently per build. migrateFromPrefs opens that field
 * as the MMKV instance "preference_default" and moves the same-named SharedPreferences into it
 * once. getLaunchMode and getAutoStoreMode combine these settings with values kept in
 * BookmarkPrefs.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.UUID;

import app.browser.mode.BrowserKernel;
import app.browser.mode.LayoutMode;
import app.browser.mode.UaMimicryMode;
import app.util.DeviceUtils;

public class BrowserSettings extends MmkvPrefs{
    private static String prefsName = "preference_default";
    public static String shopKey = "shopv2";
    public static String movieKey = "moviev4";
    public static String transKey = "trans";
    public static String jxuanKey = "jxuan";
    public static String zjbbKey = "zjbb";
    public static String news500Key = "500news";
    public static String chatKey = "chat";
    public static String xspKey = "xsp";
    public static String wangpanSearchKey = "wangpansousuo";
    public static String musicKey = "music";
    public static String vipsKey = "vips";
    public static String themeOnceKey = "THEMEONCE";
    public static String themeNightKey = "THEMENIGHTv2";
    public static String reshKey = "RESH";
    public static String residentMenuKey = "RESIDEMENU";
    public static String homeCacheKey = "homecachev20";
    public static String showHistoryKey = "SHOWHIS";
    public static String scKey = "sc";
    public static String scMoreKey = "sc_more";
    public static String miniListsKey = "mMiniLists";
    // Keys the settings backup names directly. The three *_DATA keys hold JSON (home icon layout,
    // the "more" icon list, the bottom toolbar order), which an import must not replace with
    // anything that is not JSON. DISPLAY_MODE is what the bottom bar title shows (0 page title).
    public static String LAYOUT_DATA = "sc";
    /**
     * LAYOUT_DATA and MENU_DATA hold the same strings as scKey and scMoreKey, so each pair names
     * one stored value.
     */
    public static String MENU_DATA = "sc_more";
    public static String TOOLBAR_DATA = "BOTTOMVIEWv4";
    public static String ENGINESTATE = "ENGINESTATE";
    public static String DISPLAY_MODE = "BOTTOMTITLEMODE";

    public static boolean isJxuanEnabled() {
        // Unset, it is on except on custom ROMs; isAdBlockEnabled uses the same default.
        return getBoolean(jxuanKey, !DeviceUtils.isCustomRom());
    }

    public static int getKuanQkColor() {
        return getInt("kuanqkcolorv2", Color.BLACK);
    }

    public static String getLogo() {
        return getString("logo", "");
    }

    public static boolean isLogoShown() {
        return getBoolean("logoshow", true);
    }

    public static boolean isMediaNotifyEnabled() {
        return getBoolean("MEDIANOTIFY", false);
    }

    public static boolean isNews500Enabled() {
        return getBoolean(news500Key, true);
    }

    public static int getNightMode() {
        return getInt("night", -1);
    }

    public static int getBackNoFreshMode() {
        return getInt("backnofreshv2", 1);
    }

    public static int getNoImgMode() {
        return getInt("noimg", 0);
    }

    public static int getPadPosition() {
        return getInt("padposition", 0);
    }

    /**
     * The context argument is not used; only the stored flag decides.
     */
    public static boolean isResideMode(Context mContext) {
        return getBoolean("RESIDEMODE", false);
    }

    public static boolean isShopEnabled() {
        return getBoolean(shopKey, true);
    }

    public static String getSniff() {
        return getString("SNIFF", "");
    }

    /**
     * A stored "themev2" value, written by setTheme, wins. The build checks only pick the default:
     * FLAT for the listed builds and NEWMIMICRY otherwise.
     */
    public static int getThemeType() {
        if ((DeviceUtils.isPlayBuild(BaseApplication.getAppContext()) && !DeviceUtils.isSupported()) || DeviceUtils.isPartnerBuild(BaseApplication.getAppContext()) || DeviceUtils.isOfficialBuild(BaseApplication.getAppContext())) {
            return getInt("themev2", LayoutMode.FLAT.getState());
        } else {
            return getInt("themev2", LayoutMode.NEWMIMICRY.getState());
        }
    }

    public static boolean isTransEnabled() {
        return getBoolean(transKey, !DeviceUtils.isResideMenuDemo(BaseApplication.getAppContext()));
    }

    public static int getInputColor() {
        return getInt("inputcolorv2", Color.parseColor("#848B97"));
    }

    public static int getKuanViaColor() {
        return getInt("kuanviacolorv2", -5723992);
    }

    /**
     * A false read, whether stored or by default, is written back as false, so the key exists
     * after the first call; a true value is not rewritten.
     */
    public static boolean isVipsEnabled() {
        boolean enabled = getBoolean(vipsKey, false);
        if (!enabled) {
            putBoolean(vipsKey, false);
        }
        return enabled;
    }

    public static boolean isWebHomeToBottom() {
        // Unset, the web home sits at the bottom only on the official build.
        if (DeviceUtils.isOfficialBuild(BaseApplication.getAppContext())) {
            return getBoolean("WEBHOMETOBOTTOM", true);
        }
        return getBoolean("WEBHOMETOBOTTOM", false);
    }

    public static boolean isZjbbEnabled() {
        return getBoolean(zjbbKey, true);
    }

    /**
     * PADMODEv2 has three states: -1 never set, 0 pad mode on, and 1 off, matching the 0 or 1 that
     * setPadMode writes.
     */
    public static boolean isPadMode() {
        return getInt("PADMODEv2", -1) == 0;
    }

    public static boolean isPadModeUnset() {
        return getInt("PADMODEv2", -1) == -1;
    }

    public static boolean isCebianShuqianEnabled() {
        return getBoolean("CEBIANSHUQIANv2", false);
    }

    /**
     * Nulls the inherited store even when close fails, so migrateFromPrefs will open it again.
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
     * Needs the store already opened by migrateFromPrefs, since it writes through the field
     * directly. Values other than String, Integer, Boolean or Long, and null, are ignored.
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

    /**
     * Writes through the field directly, so every setter built on this, such as setBg, setEngine
     * and setLogo, requires migrateFromPrefs to have run.
     */
    public static void setString(String key, String value) {
        store.encode(key, value);
    }

    public static void setAdBlockEnabled(boolean enabled) {
        putBoolean("adblockv9", enabled);
    }

    public static void setBg(String bg) {
        setString("bg", bg);
    }

    public static void setWebColumns(int columns) {
        putInt("webcv2", columns);
    }

    public static void setDhy(String dhy) {
        setString("dhyv2", dhy);
    }

    public static void setEngine(String engine) {
        setString("enginev3", engine);
    }

    public static void setFsColor(int color) {
        putInt("fscolorv2", color);
    }

    public static void setFullScreen(boolean fullScreen) {
        putBoolean("fsv4", fullScreen);
    }

    public static void setKuanQkColor(int color) {
        putInt("kuanqkcolorv2", color);
    }

    public static void setLogo(String logo) {
        setString("logo", logo);
    }

    /**
     * Opens the store only while the field is null. The "movedata" flag reads true when absent, so
     * the import runs once. The old file is then cleared with a synchronous commit before the flag
     * is set to false, leaving the data only in MMKV.
     */
    public static void migrateFromPrefs(Context mContext) {
        //设置保存存档位置
        if (store == null) {
            store = MMKV.mmkvWithID(prefsName);

            //这里开始是为了迁移旧的数据
            if (store.decodeBool("movedata", true)) {
                SharedPreferences sp = mContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                store.importFromSharedPreferences(sp);
                sp.edit().clear().commit();
                store.encode("movedata", false);
            }
        }
    }

    public static void setLogoShown(boolean visible) {
        putBoolean("logoshow", visible);
    }

    public static boolean isAdBlockEnabled() {
        return getBoolean("adblockv9", !DeviceUtils.isCustomRom());
    }

    public static void setMediaNotify(boolean enabled) {
        putBoolean("MEDIANOTIFY", enabled);
    }

    /**
     * Starts from the auto-store mode. Only on builds where DeviceUtils.isEnabled or debug mode
     * holds, it forces mode 1 after a Chrome reload or a quick re-entry.
     */
    public static int getLaunchMode() {
        int mode = getAutoStoreMode();
        if (DeviceUtils.isEnabled() || DeviceUtils.isDebugMode()) {
            //从 Chrome 重载或 3 秒内再次进入时用模式 1
            if (BaseApplication.getAppContext().isReloadByChrome()) {
                mode = 1;
            } else {
                long lastTime = BookmarkPrefs.getLong(AppController.lastEnterTimeKey, -1);
                // The last-entry time is read from the BookmarkPrefs store. For example, an entry
                // 2500 ms ago gives 2500 < 3000, so mode 1; a missing time of -1 makes the gap
                // huge and keeps the auto-store mode.
                if (System.currentTimeMillis() - lastTime < 3 * 1000) {
                    mode = 1;
                }
            }
        }
        return mode;
    }

    /**
     * Writes shopKey, which isShopEnabled reads.
     */
    public static void setShopEnabled(boolean enabled) {
        putBoolean(shopKey, enabled);
    }

    /**
     * The default is 0, or 1 when DeviceUtils.isEnabled. On such builds, a positive "ignore" count
     * with "notress3" true or unset in BookmarkPrefs returns 2 and skips "autostorev2"; otherwise
     * the stored value or the default is returned.
     */
    public static int getAutoStoreMode() {
        int storagemode = !DeviceUtils.isEnabled() ? 0 : 1;
        if (storagemode == 1) {
            if (getInt("ignore", 0) > 0) {
                // Makes sure the BookmarkPrefs store is open before its flag is read.
                BookmarkPrefs.migrateFromPrefs(BaseApplication.getAppContext());
                if (BookmarkPrefs.getBoolean("notress3", true)) {
                    return 2;
                }
            }
        }
        return getInt("autostorev2", storagemode);
    }

    public static void setNightMode(int mode) {
        putInt("night", mode);
    }

    public static String getBg() {
        return getString("bg", "");
    }

    public static void setPadMode(boolean padModeEnabled) {
        putInt("PADMODEv2", padModeEnabled ? 0 : 1);
    }

    public static boolean isBlockAccessibility() {
        // Unset, accessibility is blocked on every build except the internet build.
        return getBoolean("BLOCKACCESSBILITYv2",!DeviceUtils.isInternetBuild(BaseApplication.getAppContext()));
    }

    public static void setSniff(String sniff) {
        setString("SNIFF", sniff);
    }

    public static int getBottomTheme() {
        return getInt("bottomthemev3", UaMimicryMode.V8NEWBOTTOM.getState());
    }

    public static void setTheme(int position) {
        putInt("themev2", position);
    }

    public static boolean isChatEnabled() {
        return getBoolean(chatKey, true);
    }

    public static void setInputColor(int color) {
        putInt("inputcolorv2", color);
    }

    public static int getDefaultZero() {
        return 0;
    }

    public static void setKuanViaColor(int color) {
        putInt("kuanviacolorv2", color);
    }

    public static String getDhy() {
        return getString("dhyv2", "https://start.example");
    }

    public static void setVipsEnabled(boolean enabled) {
        putBoolean(vipsKey, enabled);
    }

    public static int getDefaultInputColor() {
        return Color.parseColor("#848B97");
    }

    public static void setWangpanSearch(boolean enabled) {
        putBoolean(wangpanSearchKey, enabled);
    }

    /**
     * Looks first in MMKV, then in the "Device" SharedPreferences file, and only then creates an
     * ID. Whichever is found is copied into MMKV, so the next call returns from the first lookup.
     */
    public static String getDeviceId() {
        String deviceid = MmkvPrefs.getString("KEY_DEVICE_ID", "");
        if (TextUtils.isEmpty(deviceid)) {
            SharedPreferences sPrefs = BaseApplication.getAppContext().getSharedPreferences("Device", Context.MODE_PRIVATE);
            deviceid = sPrefs.getString("KEY_DEVICE_ID", null);
            if (deviceid == null) {
                // The ID is the current time in milliseconds followed directly by a random UUID
                // string; apply writes it to the "Device" file asynchronously.
                deviceid = System.currentTimeMillis() + UUID.randomUUID().toString();
                sPrefs.edit().putString("KEY_DEVICE_ID", deviceid).apply();
            }
            setString("KEY_DEVICE_ID", deviceid);
        }
        return deviceid;
    }

    public static String getEngine() {
        return getString("enginev3", "default");
    }

    public static int getFsColor() {
        // Unset, the full-screen color matches the input color default.
        return getInt("fscolorv2", getDefaultInputColor());
    }

    public static int getGoBackMode() {
        // Unset, back mode is 1 on official or enabled builds, else 0.
        return getInt("GOBACKMODEv2", (DeviceUtils.isOfficialBuild(BaseApplication.getAppContext()) || DeviceUtils.isEnabled()) ? 1 : 0);
    }

    public static int getHomeTheme() {
        return getInt("homethemev3", BrowserKernel.QUARK.getState());
    }

    public static boolean isFullScreen() {
        return getBoolean("fsv4", false);
    }
}
