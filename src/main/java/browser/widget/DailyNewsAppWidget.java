/*
 * Widget provider that shows up to ten news titles fetched over HTTP, with a refresh button and a
 * click on the whole widget that opens NewsV2Activity. updateWidget records the refresh time,
 * pushes the views with a loading text at once, and starts a NewsFetchTask that later fills in the
 * titles on the same RemoteViews object. Refresh clicks come back as a broadcast to this provider,
 * and onReceive then re-runs updateWidget for every placed instance.
 */
package browser.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulemain.R;
import com.norvanex.modulenews.NewsV2Activity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import app.prefs.BookmarkPrefs;

/**
 * Implementation of App Widget functionality.
 */
public class DailyNewsAppWidget extends AppWidgetProvider {

    // 刷新动作名称
    private static final String ACTION_REFRESH = "browser.widget.action.REFRESH";

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                                    int appWidgetId) {
        BookmarkPrefs.migrateFromPrefs(context);
        // 记录刷新时间戳
        BookmarkPrefs.setLong(GlobalConstants.newsWidgetUpdateTime,
                System.currentTimeMillis());

        // 构造RemoteViews
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // 配置刷新按钮的点击事件
        Intent refreshIntent = new Intent(context, DailyNewsAppWidget.class);
        refreshIntent.setAction(ACTION_REFRESH);
        // A broadcast back to this same provider, which onReceive matches by action;
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and updates its extras.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(
                context, 0, refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.btn_refresh, refreshPendingIntent);

        // 在异步任务中加载数据
        views.setTextViewText(R.id.news_list, "loading...");
        // The task shares this RemoteViews object; when updateWidget runs on the main thread, as
        // from onReceive and onUpdate, onPostExecute can only run after it returns, so the
        // container click set below is already on the views the task pushes.
        new NewsFetchTask(context, appWidgetManager, appWidgetId, views).execute();

        // 点击整个 widget 容器后跳转到 NewsV2Activity
        Intent intent = new Intent(context, NewsV2Activity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);

        // This first push shows the loading text and both click handlers before any data arrives.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super handles the standard widget broadcasts and routes updates to onUpdate; the refresh
        // action is not one of them, so it is matched here.
        super.onReceive(context, intent);
        if (ACTION_REFRESH.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, DailyNewsAppWidget.class);
            int[] ids = manager.getAppWidgetIds(cn);
            // Each placed instance starts its own fetch, so N widgets make N requests.
            for (int id : ids) {
                updateWidget(context, manager, id);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    // 内部异步任务类，负责从网络获取新闻数据
    private static class NewsFetchTask extends AsyncTask<Void, Void, String[]> {
        private final Context context;
        private final AppWidgetManager manager;
        private final int widgetId;
        private final RemoteViews views;

        NewsFetchTask(Context ctx, AppWidgetManager mgr, int id, RemoteViews views) {
            this.context = ctx;
            this.manager = mgr;
            this.widgetId = id;
            this.views = views;
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            try {
                // The endpoint comes from the NEWSWIDGETSERVER preference, with a built-in default
                // when it is unset.
                URL url = new URL(BookmarkPrefs.getString("NEWSWIDGETSERVER", "https://news-widget.example/api/news/get"));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops the line breaks, which the JSON parser does not need.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                // 解析 JSON，取出最多10条新闻标题
                JSONObject json = new JSONObject(sb.toString());
                JSONArray lists = json.getJSONObject("data").getJSONArray("lists");
                // At most ten titles are kept: 25 list items give 10, 4 give 4, and an empty list
                // gives an empty array.
                int count = Math.min(10, lists.length());
                String[] titles = new String[count];
                for (int i = 0; i < count; i++) {
                    JSONObject item = lists.getJSONObject(i);
                    titles[i] = item.getString("title");
                }
                return titles;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] titles) {
            // On null the widget keeps showing the loading text until the next refresh.
            if (titles == null) return;
            // 拼接标题并更新到 TextView
            StringBuilder sb = new StringBuilder();
            for (String t : titles) {
                // Each title goes on its own line after a bullet; an empty array sets an empty
                // text.
                sb.append("• ").append(t).append("\n");
            }
            views.setTextViewText(R.id.news_list, sb.toString());
            manager.updateAppWidget(widgetId, views);
        }
    }
}
