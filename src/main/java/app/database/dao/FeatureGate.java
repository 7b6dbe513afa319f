package app.database.dao;

import android.text.TextUtils;

import app.prefs.MmkvPrefs;
import com.norvanex.modulefunc.utils.SettingsCache;

/**
 * The user-agent mode of the browser: 0 keeps each WebView's own (mobile) user agent, 1 is desktop
 * (PC) mode. The default user agent is the WebView's own, as cached by SettingsCache.
 */
public class FeatureGate {
    public static final int UA_MODE_DEFAULT = 0;
    public static final int UA_MODE_PC = 1;
    public static final String PC_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/110.0.4844.51 Safari/537.36";

    public static int getUaMode() {
        return MmkvPrefs.getInt("uamode", UA_MODE_DEFAULT);
    }

    public static int getMode() {
        return getUaMode();
    }

    public static void setMode(int mode) {
        MmkvPrefs.putInt("uamode", mode);
    }

    public static boolean isPcMode() {
        return getUaMode() == UA_MODE_PC;
    }

    /**
     * Whether the desktop-mode switch is on.
     */
    public static boolean isEnabled() {
        return isPcMode();
    }

    public static String getDefaultUa() {
        return SettingsCache.getInstance().getUserAgent();
    }

    public static String getDefaultUserAgent() {
        return getDefaultUa();
    }

    /**
     * The user agent pages get in the current mode: the desktop one in PC mode, else the default.
     */
    public static String getUserAgent() {
        if (isPcMode()) {
            return PC_USER_AGENT;
        }
        String ua = getDefaultUa();
        return TextUtils.isEmpty(ua) ? null : ua;
    }
}
