/*
 * Wraps the Umeng SDK in static calls: preInit and init register the app key and channel with
 * UMConfigure, and logEvent sends an event ID and its parameter map through MobclickAgent.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class Analytics {
    public static void preInit(Application application, String appKey, String channel) {
        UMConfigure.preInit(application, appKey, channel);
    }

    public static void init(Context context, String appKey, String channel) {
        UMConfigure.init(context, appKey, channel, 1, null);
    }

    public static void logEvent(Context context, String eventId, Map<String, Object> params) {
        MobclickAgent.onEventObject(context, eventId, params);
    }
}
