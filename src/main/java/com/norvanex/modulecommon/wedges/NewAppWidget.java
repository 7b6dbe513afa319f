/*
 * Home-screen widget provider that fills each widget's text view with a quote and makes a tap on
 * it open the activity built by ActivityLauncher.buildVipIntent. onUpdate calls updateWidget once
 * per widget id. updateWidget inflates a fresh layout into the shared static remoteViews, then
 * either fetches a quote over HTTP or reuses the text saved in BookmarkPrefs. Both paths set the
 * text size from the WEDGETSIZE pref, attach the click intent, save the shown text under
 * Constants.yiyancheckstring and push the views through AppWidgetManager. In the online path all
 * of this happens later on an OkHttp callback thread, which reads remoteViews as it stands at that
 * moment.
 */
package com.norvanex.modulecommon.wedges;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.norvanex.modulebase.globalvariable.Constants;
import com.norvanex.modulecommon.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.prefs.BookmarkPrefs;

import app.util.ActivityLauncher;

/**
 * Implementation of App Widget functionality.
 * <p>
 * 主屏幕组件
 */
public class NewAppWidget extends AppWidgetProvider {

    /**
     * Last text shown. It is static, so every widget id and every provider instance shares it.
     */
    private static CharSequence quoteText;
    /**
     * Assigned by updateWidget before any fetch starts and read again inside the fetch callback
     * rather than captured, so each updateWidget call replaces the object that pending callbacks
     * will fill.
     */
    private static RemoteViews remoteViews;

    /**
     * Sends a GET to the URL in the QUOTEWIDGETSERVER pref, or to a built-in default, and returns
     * before any response arrives; the widget is only updated from the callback.
     */
    private void fetchQuoteAndUpdate(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
        BookmarkPrefs.migrateFromPrefs(context);

        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(BookmarkPrefs.getString("QUOTEWIDGETSERVER", "https://v1.hitokoto.cn/"))
                .build();
        // enqueue runs the callback on an OkHttp worker thread. On failure nothing is updated, so
        // the widget keeps whatever it last displayed.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (!TextUtils.isEmpty(resp)) {
                    // Only a body containing the key that is read next gets parsed; any other body
                    // is dropped silently, and a JSON error or missing key ends in the catch with
                    // nothing pushed to the widget.
                    if (resp.contains("hitokoto")) {
                        try {
                            quoteText = new JSONObject(resp).getString("hitokoto");
                            remoteViews.setTextViewText(R.id.appwidget_text, quoteText);
                            // Size is in sp units, defaulting to 24 when WEDGETSIZE was never
                            // saved.
                            remoteViews.setTextViewTextSize(R.id.appwidget_text, TypedValue.COMPLEX_UNIT_SP, BookmarkPrefs.getInt("WEDGETSIZE", 24));
                            Intent Dintent = ActivityLauncher.buildVipIntent(context);

                            Dintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The quote is appended straight after the fixed prefix with no
                            // separator, e.g. quote abc gives the prefix followed by abc.
                            Dintent.putExtra("from", "from_appwidget_search_input" + quoteText.toString());
                            // 保存最新展示文本
                            BookmarkPrefs.setString(Constants.yiyancheckstring, quoteText.toString());
                            // Request code 0 is used for every widget, and FLAG_UPDATE_CURRENT
                            // replaces the extras of an existing PendingIntent with the new ones.
                            PendingIntent pending = PendingIntent.getActivity(context, 0, Dintent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            remoteViews.setOnClickPendingIntent(R.id.appwidget_text, pending);
                            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds remoteViews from the layout, then branches on the Constants.yiyancheck pref, which
     * defaults to true, so with nothing saved the online path is taken.
     */
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        BookmarkPrefs.migrateFromPrefs(context);
        // Construct the RemoteViews object
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);

        // 是否开启在线一言
        if (BookmarkPrefs.getBoolean(Constants.yiyancheck, true)) {
            fetchQuoteAndUpdate(context, appWidgetManager, appWidgetId);
            // Returns early because the online path does all of its widget updating inside the
            // HTTP callback.
            return;
        }

        // 使用已保存的文本
        quoteText = BookmarkPrefs.getString(Constants.yiyancheckstring, "一言");
        // Offline path: the saved text, or the literal default when none was saved, is shown
        // immediately and saved back unchanged.
        remoteViews.setTextViewText(R.id.appwidget_text, quoteText);
        remoteViews.setTextViewTextSize(R.id.appwidget_text, TypedValue.COMPLEX_UNIT_SP, BookmarkPrefs.getInt("WEDGETSIZE", 24));

        Intent Dintent = ActivityLauncher.buildVipIntent(context);
        Dintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Dintent.putExtra("from", "from_appwidget_search_input" + quoteText.toString());
        // 保存最新展示文本
        BookmarkPrefs.setString(Constants.yiyancheckstring, quoteText.toString());
        PendingIntent pending = PendingIntent.getActivity(context, 0, Dintent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.appwidget_text, pending);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each id gets its own updateWidget call, and in online mode its own HTTP request.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }


    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
