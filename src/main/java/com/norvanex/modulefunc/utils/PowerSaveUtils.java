/*
 * Reports whether the app is likely to be limited in the background: true in battery saver or
 * Doze, or on Android M and later whenever the app is not exempt from battery optimizations.
 */
package com.norvanex.modulefunc.utils;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

/**
 * 省电模式工具类
 * 检查当前是否处于省电模式下（后台受限状态）
 */
public class PowerSaveUtils {

    /**
     * 判断当前是否处于省电/后台受限模式
     * 
     * @param context Context
     * @return true 如果处于省电模式或后台受限模式
     */
    public static boolean isPowerRestricted(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // No power service is treated as not restricted.
        if (pm == null) return false;

        int sdkVersion = Build.VERSION.SDK_INT;

        // 检查省电模式（API 21+）
        if (pm.isPowerSaveMode()) {
            return true;
        }

        // 检查 Doze 模式（API 23+）
        if (sdkVersion >= Build.VERSION_CODES.M) {
            if (pm.isDeviceIdleMode()) {
                return true;
            }
        }

        // 检查后台限制 - 通过检查是否在电池优化白名单中
        if (sdkVersion >= Build.VERSION_CODES.M) {
            // On M and later this check alone returns true for any app not on the exemption list,
            // even when no saving mode is active.
            if (!pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
                // 未加入电池优化白名单，可能会受到后台限制
                return true;
            }
        }

        return false;
    }
}
