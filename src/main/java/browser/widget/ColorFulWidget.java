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
     * Targets the launcher activity by class name inside this package. The action chosen by the
     * caller tells it which screen to open.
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
        Intent intent1 = buildLaunchIntent(context);
        intent1.setAction("screen_search");
        // Each button gets its own request code, 9801 to 9806. A PendingIntent's identity ignores
        // extras but includes the request code and action, so distinct codes keep the six clicks
        // from sharing one intent.
        PendingIntent active1 = PendingIntent.getActivity(context, 9801, intent1, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_search, active1);

        // 点击新闻
        Intent intent2 = buildLaunchIntent(context);
        intent2.setAction("screen_news");
        PendingIntent active2 = PendingIntent.getActivity(context, 9802, intent2, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_news, active2);

        // 点击购物
        Intent intent3 = buildLaunchIntent(context);
        intent3.setAction("screen_shop");
        PendingIntent active3 = PendingIntent.getActivity(context, 9803, intent3, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_shop, active3);

        // 点击二维码
        Intent intent4 = buildLaunchIntent(context);
        intent4.setAction("screen_qrcode");
        PendingIntent active4 = PendingIntent.getActivity(context, 9804, intent4, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.iv_qrcode, active4);

        // 点击收藏
        Intent intent5 = buildLaunchIntent(context);
        intent5.setAction("screen_collect");
        PendingIntent active5 = PendingIntent.getActivity(context, 9805, intent5, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_collect, active5);

        // 点击历史
        Intent intent6 = buildLaunchIntent(context);
        intent6.setAction("screen_history");
        PendingIntent active6 = PendingIntent.getActivity(context, 9806, intent6, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.ll_history, active6);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every widget instance gets the same click targets.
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
