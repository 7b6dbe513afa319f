// Stand-in for the Umeng analytics SDK (com.umeng.analytics), which no registry serves:
// analytics are not rebuilt, so events are dropped.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
    }
}
