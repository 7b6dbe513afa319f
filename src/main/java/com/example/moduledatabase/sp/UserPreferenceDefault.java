/*
 * Static settings facade over a single MMKV store named by USER_PREFERENCE.
 * ensureIntializePreference opens that store and must run before any getter or setter, because
 * every call goes through the inherited mUserPreferences field. On the first run it copies the old
 * SharedPreferences file of the same name into MMKV and empties that file. Each getter reads a
 * fixed key with a default, some defaults chosen by OsUtil device checks, and each setter writes
 * the same key back.
 */
package com.example.moduledatabase.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import app.browser.mode.UaMimicryMode;
import app.browser.mode.BrowserKernel;
import app.browser.mode.LayoutMode;
import com.tencent.mmkv.MMKV;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.utils.OsUtil;

public class UserPreferenceDefault extends BaseMmkv {


    /**
     * Used both as the MMKV id and as the name of the SharedPreferences file that is migrated
     * from.
     */
    private static String USER_PREFERENCE = "preference_default";

    public static String USERPREFERENCE_SHOP = "shopv2";
    public static String USERPREFERENCE_MOVIE = "moviev4";
    public static String USERPREFERENCE_TRANS = "trans";
    public static String USERPREFERENCE_JINXUAN = "jxuan";
    public static String USERPREFERENCE_ZJBB = "zjbb";
    public static String USERPREFERENCE_NEWS = "500news";
    public static String USERPREFERENCE_CHAT = "chat";
    public static String USERPREFERENCE_XSP = "xsp";
    public static String USERPREFERENCE_WANGPANSOUSUO = "wangpansousuo";
    public static String USERPREFERENCE_MUSIC = "music";
    public static String USERPREFERENCE_VIPS = "vips";

    public static String THEMEONCE = "THEMEONCE";

    public static String DIRECTGOOPEN = "DIRECTGOOPEN";

    public static String USERPREFER_FRESH = "RESH";
    public static String USERPREFER_RESIDEMENU = "RESIDEMENU";

    public static String USERPREFER_HOMECACHE = "homecachev18";

    public static String SHOWHIS = "SHOWHIS";
    //通用tag
    public static String sc = "sc";

    public static String sc_more = "sc_more";
    //上次的迷你web的值
    public static String mMiniLists = "mMiniLists";

    /**
     * The key is written inline; the default is true unless OsUtil.checkIsGoogle reports true for
     * the app context.
     */
    public static boolean getBlockAccess() {
        return read("BLOCKACCESSBILITYv2", !OsUtil.checkIsGoogle(BaseApplication.getAppContext()));
    }


    /**
     * 用于确保preference已经被初始化
     *
     * @param context
     */
    public static void ensureIntializePreference(Context context) {
        // Returns early once the store is open, so later calls neither reopen it nor rerun the
        // migration.
        if (mUserPreferences != null) {
            return;
        }
        mUserPreferences = MMKV.mmkvWithID(USER_PREFERENCE);
        // The flag reads as true when absent, so a fresh store always runs the migration once.
        if (mUserPreferences.decodeBool("movedata", true)) {
            SharedPreferences sharedPreferences_old = context.getSharedPreferences(USER_PREFERENCE, Context.MODE_PRIVATE);
            mUserPreferences.importFromSharedPreferences(sharedPreferences_old);
            // commit writes the clearing synchronously before the flag is set, so an interrupted
            // migration is retried on the next start instead of being marked done.
            sharedPreferences_old.edit().clear().commit();
            mUserPreferences.encode("movedata", false);
        }
    }

    /**
     * BaseMmkv has no String save, so this overload completes the set; reading the value back uses
     * the inherited read(String, String).
     */
    public static void save(String key, String value) {
        mUserPreferences.encode(key, value);
    }

    /**
     * Dispatches on the runtime type; a Float, a Double, any other type or null matches no branch,
     * and nothing is written.
     */
    public static void save(String key, Object value) {
        if (value instanceof String) {
            mUserPreferences.encode(key, (String) value);
        } else if (value instanceof Integer) {
            mUserPreferences.encode(key, (Integer) value);
        } else if (value instanceof Boolean) {
            mUserPreferences.encode(key, (Boolean) value);
        } else if (value instanceof Long) {
            mUserPreferences.encode(key, (Long) value);
        }
    }

    /**
     * 是否全屏
     *
     * @return
     */
    public static boolean getIsFull() {
        return read("fsv4", false);
    }

    public static void setFull(boolean tag) {
        save("fsv4", tag);
    }

    public static int getTheme() {

        // The default is LayoutMode.FLAT on devices passing OsUtil.checkIsKito and NEWMIMICRY
        // otherwise, stored as the int from getState(); the two getters below follow the same
        // pattern with BrowserKernel and UaMimicryMode.
        return read("themev2", (OsUtil.checkIsKito(BaseApplication.getAppContext()) ? LayoutMode.FLAT : LayoutMode.NEWMIMICRY).getState());
    }

    public static int getHomeTheme() {

        return read("hometheme", (OsUtil.checkIsKito(BaseApplication.getAppContext()) ? BrowserKernel.QUARK : BrowserKernel.NEWMIMICRY).getState());
    }

    public static int getBottomTheme() {

        return read("bottomtheme", (OsUtil.checkIsKito(BaseApplication.getAppContext()) ? UaMimicryMode.OLD : UaMimicryMode.NEWMIMICRY).getState());
    }


    /**
     * Writes only themev2; hometheme and bottomtheme have no setter in this class.
     */
    public static void setTheme(int tag) {
        save("themev2", tag);
    }

    public static int getNight() {

        // -1 marks a value that was never set.
        return read("night", -1);
    }

    public static void setNight(int tag) {
        save("night", tag);
    }


    public static String getDaohang() {

        // The default points at a page bundled in the app's assets.
        return read("dhy", "file:///android_asset/pages/homepage.html");
    }


    public static void setDaohang(String tag) {
        save("dhy", tag);
    }


    public static String getLogo() {
        return read("logo", "");
    }


    public static void setLogo(String tag) {
        save("logo", tag);
    }

    public static boolean getLogoShow() {
        return read("logoshow", true);
    }


    public static void setLogoShow(boolean tag) {
        save("logoshow", tag);
    }

    public static int getFontsColor() {
        // Falls back to getDefaultFontsColor, the same colour getUserInputColor uses as its
        // default; Color.parseColor with six hex digits yields a fully opaque int.
        return read("fscolorv2", getDefaultFontsColor());
    }

    public static int getDefaultFontsColor() {
        return Color.parseColor("#848B97");
    }

    public static void setFontsColor(int tag) {
        save("fscolorv2", tag);
    }

    public static int getKuanColor() {
        return read("kuanqkcolorv2", Color.BLACK);
    }

    public static void setKuanColor(int tag) {
        save("kuanqkcolorv2", tag);
    }

    public static int getViaKuanColor() {
        return read("kuanviacolorv2", Color.parseColor("#a8a8a8"));
    }

    public static void setViaKuanColor(int tag) {
        save("kuanviacolorv2", tag);
    }


    public static boolean getShop() {

        return read(USERPREFERENCE_SHOP, true);
    }



    public static void setMovie(boolean tag) {
        save(USERPREFERENCE_MOVIE, tag);
    }


    public static boolean getTran() {
        // The default is true unless OsUtil.checkIsVellanex reports true.
        return read(USERPREFERENCE_TRANS, !OsUtil.checkIsVellanex(BaseApplication.getAppContext()));
    }

    public static boolean getJxuan() {
        // The default is true except where OsUtil.isHuaWei is true; getAdOpen uses the same rule.
        return read(USERPREFERENCE_JINXUAN, !OsUtil.isHuaWei());
    }

    public static boolean getZJBB() {
        return read(USERPREFERENCE_ZJBB, true);
    }

    public static boolean getNew() {
        return read(USERPREFERENCE_NEWS, true);
    }

    public static boolean getChat() {
        return read(USERPREFERENCE_CHAT, true);
    }



    public static void setWangp(boolean tag) {
        save(USERPREFERENCE_WANGPANSOUSUO, tag);
    }


    public static boolean getVip() {
        // A false result, whether stored or defaulted, is written back, so the key exists after
        // the first call: a fresh store returns false and then holds vips=false. A true result is
        // returned without writing.
        boolean ve = read(USERPREFERENCE_VIPS, false);
        if (!ve) {
            save(USERPREFERENCE_VIPS, false);
        }
        return ve;

    }


    public static void setVip(boolean tag) {
        save(USERPREFERENCE_VIPS, tag);
    }

    public static String getEngine() {
        return read("enginev3", "default");
    }

    public static void setEngine(String th) {
        save("enginev3", th);
    }

    public static int getCore() {
        return read("webcv2", 0);
    }

    public static void setCore(int tag) {
        save("webcv2", tag);
    }

    public static String getBg() {
        return read("bg", "");
    }

    public static void setBg(String tag) {
        save("bg", tag);
    }

    public static boolean getAdOpen() {
        return read("adblockv9", !OsUtil.isHuaWei());

    }
    public static void setAdOpen(boolean tag) {
        save("adblockv9", tag);
    }

    public static int getNoFresh() {
        // Defaults to 1 when the key is absent, while getNoImg below defaults to 0.
        return read("backnofreshv2", 1);
    }

    public static int getNoImg() {
        return read("noimg", 0);
    }

    public static int getUserInputColor() {
        return read("inputcolorv2", Color.parseColor("#848B97"));
    }

    public static void setUserInputColor(int color) {
        save("inputcolorv2", color);
    }

    /**
     * Stores an int rather than a boolean so that three states fit: 0 for pad, 1 for not pad, and
     * -1 (absent) for never chosen. After setPad(true) stores 0, isPad returns true and
     * isUnInitPad returns false.
     */
    public static void setPad(boolean b) {
        save("PADMODEv2", b ? 0 : 1);
    }

    public static boolean isPad() {
        return read("PADMODEv2", -1) == 0;
    }

    public static boolean isUnInitPad() {
        return read("PADMODEv2", -1) == -1;
    }

    public static String getSniffWhite() {
        return read("SNIFF", "");
    }

    public static void setSniffWhite(String sniffWhite) {
        save("SNIFF", sniffWhite);
    }

    public static boolean getResideMode(Context mct) {
        // Defaults to false when RESIDEMODE was never saved.
        return read("RESIDEMODE", false ) ;
    }
}
