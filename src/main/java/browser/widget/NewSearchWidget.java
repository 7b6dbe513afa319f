package browser.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.norvanex.modulemain.R;

import app.util.DeviceUtils;

/**
 * Implementation of App Widget functionality.
 */
public class NewSearchWidget extends AppWidgetProvider {

    /**
     * The launcher activity is targeted by class name. The action passed by the caller selects the
     * screen to open.
     */
    private Intent buildLaunchIntent(Context context) {
        Intent intent = new Intent();
        DeviceUtils.checkFlavor(context);
        intent.setComponent(new ComponentName(context.getPackageName(), "cn.vellanex.MainActivity"));
        return intent;
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_search_widget);

        // 点击搜索区域
        Intent intent1 = buildLaunchIntent(context);
        intent1.setAction("screen_search");
        // Each button has its own request code, so the three PendingIntents stay distinct and keep
        // their own actions.
        PendingIntent active1 = PendingIntent.getActivity(context, 9801, intent1, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.mll_1, active1);

        // 点击语音
        Intent intent2 = buildLaunchIntent(context);
        intent2.setAction("screen_yuyin");
        PendingIntent active2 = PendingIntent.getActivity(context, 9802, intent2, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.mll_2, active2);

        // 点击二维码
        Intent intent3 = buildLaunchIntent(context);
        intent3.setAction("screen_qrcode");
        PendingIntent active3 = PendingIntent.getActivity(context, 9803, intent3, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.mll_3, active3);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every placed instance is rebuilt with the same three click targets.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }
}
