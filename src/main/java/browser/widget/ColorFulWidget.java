/*
 * Home screen widget provider that gives each of six areas in the widget_colorful layout a click
 * that opens the main activity with its own action string, such as screen_search or
 * screen_history. onUpdate builds fresh views for every listed widget id; the provider keeps no
 * state of its own.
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
public class ColorFulWidget extends AppWidgetProvider {

    /**
     * Targets a fixed activity class name inside this app's package by explicit component;
     * DeviceUtils.checkFlavor is called first with the same context.
     */
    private Intent buildLaunchIntent(Context context) {
        Intent intent = new Intent();
        DeviceUtils.checkFlavor(context);
        intent.setComponent(new ComponentName(context.getPackageName(), "cn.vellanex.MainActivity"));
        return intent;
    }

    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_colorful);

        // 点击搜索区域
        Intent searchIntent = buildLaunchIntent(context);
        searchIntent.setAction("screen_search");
        // Each area gets its own request code and action, so the system keeps a separate
        // PendingIntent per area; FLAG_IMMUTABLE means a holder cannot alter the intent when
        // sending it.
        PendingIntent searchClick = PendingIntent.getActivity(context, 9801, searchIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_search, searchClick);

        // 点击新闻
        Intent newsIntent = buildLaunchIntent(context);
        newsIntent.setAction("screen_news");
        PendingIntent newsClick = PendingIntent.getActivity(context, 9802, newsIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_news, newsClick);

        // 点击购物
        Intent shopIntent = buildLaunchIntent(context);
        shopIntent.setAction("screen_shop");
        PendingIntent shopClick = PendingIntent.getActivity(context, 9803, shopIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_shop, shopClick);

        // 点击二维码
        Intent qrcodeIntent = buildLaunchIntent(context);
        qrcodeIntent.setAction("screen_qrcode");
        PendingIntent qrcodeClick = PendingIntent.getActivity(context, 9804, qrcodeIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.iv_qrcode, qrcodeClick);

        // 点击收藏
        Intent collectIntent = buildLaunchIntent(context);
        collectIntent.setAction("screen_collect");
        PendingIntent collectClick = PendingIntent.getActivity(context, 9805, collectIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_collect, collectClick);

        // 点击历史
        Intent historyIntent = buildLaunchIntent(context);
        historyIntent.setAction("screen_history");
        PendingIntent historyClick = PendingIntent.getActivity(context, 9806, historyIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_history, historyClick);

        // All six click handlers are pushed in one update, replacing whatever views that widget id
        // showed before.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every id gets identical views; no per-widget settings are read.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * No setup is done when the first instance is placed.
     */
    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }
}
