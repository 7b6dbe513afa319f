/*
 * Produces a display name for the device: a manufacturer and model string from the build
 * properties when available, otherwise a random name stored once in private shared preferences and
 * reused after that, cut to 50 characters in both cases.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Locale;
import java.util.UUID;

public class DeviceNameHelper {

    public static String getDeviceName(Context context) {
        String name;
        name = readDeviceModel();
        if (name == null || name.trim().isEmpty()) {
            name = loadOrCreateName(context);
        }
        if (name.length() > 50) {
            name = name.substring(0, 50);
        }
        return name;
    }

    private static String readDeviceModel() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String device = Build.DEVICE;

            if (model != null && manufacturer != null) {
                // The case-insensitive prefix check stops the maker from appearing twice:
                // manufacturer "abc" with model "ABC-1" returns "ABC-1", while model "X1" returns
                // "abc X1".
                if (model.toLowerCase(Locale.ROOT).startsWith(manufacturer.toLowerCase(Locale.ROOT))) {
                    return model;
                } else {
                    return manufacturer + " " + model;
                }
            }
            // Build.DEVICE is used only when the manufacturer or the model is null.
            if (device != null) {
                return device;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return null;
    }

    private static String loadOrCreateName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("device_name_prefs", Context.MODE_PRIVATE);
        String key = "device_name";
        String saved = sp.getString(key, null);
        if (saved != null) return saved;
        // Eight uppercase hex characters from a random UUID, for example "Device-1A2B3C4D"; the
        // value is saved, so later calls return the same name.
        String newName = "Device-" + UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
        sp.edit().putString(key, newName).apply();
        return newName;
    }
}
