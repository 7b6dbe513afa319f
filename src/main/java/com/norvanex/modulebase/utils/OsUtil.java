package com.norvanex.modulebase.utils;

import android.content.Context;
import android.text.TextUtils;

import app.util.DeviceUtils;
import app.util.WebUtils;

/**
 * The build-flavour checks under the names the modules use. They are the same checks as
 * app.util.DeviceUtils (flavours told apart by package name), so each one answers through it.
 */
public class OsUtil {

    /** The kernel build (not the system/X5 WebView); the same switch as DeviceUtils.isEnabled. */
    public static boolean isGecko() {
        return DeviceUtils.isEnabled();
    }

    public static boolean checkIsGecko() {
        return isGecko();
    }

    /** No UC kernel is shipped in any flavour named in the sources. */
    public static boolean checkIsUcCore() {
        return false;
    }

    public static boolean checkIsRainsee(Context context) {
        return DeviceUtils.isRainseeBuild(context);
    }

    public static boolean checkIsPlay(Context context) {
        return DeviceUtils.isPlayBuild(context);
    }

    public static boolean checkIsKito(Context context) {
        return DeviceUtils.isKito(context);
    }

    /** The Google edition, which talks to the out-of-country API host. */
    public static boolean checkIsGoogle(Context context) {
        return DeviceUtils.useOutApi(context);
    }

    /** Kito's international package (com.yjllqint.kito), the one published on Google Play. */
    public static boolean checkIsKitoGoogle() {
        return TextUtils.equals(DeviceUtils.PKG_KITO_INT, DeviceUtils.getAppPackageName());
    }

    public static boolean checkIsGoogleYjOrKito(Context context) {
        return checkIsGoogle(context) || checkIsKitoGoogle();
    }

    /** The com.vellanex package. */
    public static boolean checkIsVellanex(Context context) {
        return DeviceUtils.isResideMenuDemo(context);
    }

    public static boolean isHuaWei() {
        return WebUtils.isHuaweiDevice();
    }
}
