// Stand-in for the Umeng common SDK (com.umeng.commonsdk), which no registry serves:
// analytics are not rebuilt, so configuring does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType,
                            String pushSecret) {
    }
}
