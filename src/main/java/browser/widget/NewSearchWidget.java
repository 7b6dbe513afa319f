/*
 * Widget provider for the new_search_widget layout that wires mll_1, mll_2 and mll_3 to open the
 * main activity with the actions screen_search, screen_yuyin and screen_qrcode. Every id passed to
 * onUpdate receives the same freshly built views, and no state is kept between updates.
 */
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
     * Builds an explicit intent for a fixed activity class name in this app's package, calling
     * DeviceUtils.checkFlavor with the same context first.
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
        Intent searchIntent = buildLaunchIntent(context);
        searchIntent.setAction("screen_search");
        // Request codes and actions differ per area, so each click keeps its own PendingIntent;
        // FLAG_IMMUTABLE stops a holder from altering the intent when sending it.
        PendingIntent searchClick = PendingIntent.getActivity(context, 9801, searchIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.mll_1, searchClick);

        // 点击语音
        Intent voiceIntent = buildLaunchIntent(context);
        voiceIntent.setAction("screen_yuyin");
        PendingIntent voiceClick = PendingIntent.getActivity(context, 9802, voiceIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.mll_2, voiceClick);

        // 点击二维码
        Intent qrcodeIntent = buildLaunchIntent(context);
        qrcodeIntent.setAction("screen_qrcode");
        PendingIntent qrcodeClick = PendingIntent.getActivity(context, 9803, qrcodeIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.mll_3, qrcodeClick);

        // One push installs all three click handlers, replacing the views this widget id showed
        // before.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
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
