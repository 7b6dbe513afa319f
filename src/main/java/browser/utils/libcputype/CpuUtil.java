package browser.utils.libcputype;

import android.os.Build;

/**
 * CPU type of the device, as the ABI folder name the native libraries are published under.
 */
public class CpuUtil {

    /** The device's preferred ABI, e.g. "arm64-v8a". */
    public static String getCpuType() {
        return Build.SUPPORTED_ABIS[0];
    }
}
