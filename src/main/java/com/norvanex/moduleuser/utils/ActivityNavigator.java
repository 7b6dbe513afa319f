/*
 * Gathers this module's navigation entry points. Most methods build an explicit Intent for login,
 * video, news, translation, sharing, search or bookmark screens, while showQrCode only posts an
 * EventBus event for another screen to handle. Instance methods are reached through the eager
 * singleton returned by getInstance. Several methods cast the given Context to Activity or
 * AppCompatActivity, so their callers must pass an activity. Two methods look through running
 * tasks for one whose base activity name contains a marker, show a wait dialog, and move that task
 * to the front after a delay derived from the session timestamp.
 */
package com.norvanex.moduleuser.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.bookmark.HistoryPanel;

import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SearchActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulenews.NewsV2Activity;
import com.norvanex.modulenews.XspV2Activity;
import com.norvanex.moduleplayer.activitys.VideoActivity;
import com.norvanex.moduletraslate.ui.Translate;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity;
import com.norvanex.moduleuser.ui.activitys.LoginActivity;
import com.norvanex.moduleuser.ui.activitys.SearchActivity;
import com.norvanex.moduleuser.ui.activitys.ShareActivity;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import app.prefs.BookmarkPrefs;

import app.util.BrowserConfig;
import app.util.WebUtils;

public class ActivityNavigator {

    /**
     * Created once at class load; the class keeps no fields of its own, so this instance only
     * gives the non-static methods a receiver.
     */
    private static final ActivityNavigator instance = new ActivityNavigator();

    /**
     * Starts the login screen with a "tag" extra; unlike openBookmarks, no FLAG_ACTIVITY_NEW_TASK
     * is added for non-activity contexts.
     */
    public static void startLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("tag", "qqlogin");
        context.startActivity(intent);
    }


    public static ActivityNavigator getInstance() {
        return instance;
    }



    /**
     * The target is named by a class-name string inside this app's package rather than by a class
     * reference. The launch casts context to Activity, so any other Context throws
     * ClassCastException.
     */
    public static void openAdSettle(Context context, int where, String host) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(context.getPackageName(), "com.norvanex.moduleadblockview.AdSettleActivity");
        intent.putExtra("where", where);
        intent.putExtra("host", host);
        intent.setComponent(cn);
        ((Activity) context).startActivity(intent);
    }

    /**
     * Nothing is started here and context is unused; the QRCODE event only has an effect while
     * some subscriber for HomeActivityEvent is registered on the default bus.
     */
    public static void showQrCode(Context context) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
    }

    /**
     * Both video methods open VideoActivity; this one sets the "small" flag, while playVideoFull
     * sets "full" and also passes a display name.
     */
    public static void playVideoSmall(Context context, String url) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("small", true);
        context.startActivity(intent);
    }

    public static void playVideoFull(Context context, String url, String name) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("full", true);
        context.startActivity(intent);
    }


    public void doNothing(Context context) {
    }

    public void openNews(Context context) {
        // BookmarkPrefs.migrateFromPrefs runs before every launch of the news screen, not just the
        // first one.
        BookmarkPrefs.migrateFromPrefs(context);
        context.startActivity(new Intent(context, NewsV2Activity.class));
    }

    public void openTranslate(Context context) {
        context.startActivity(new Intent(context, Translate.class));
    }

    public void openXsp(Context context) {
        context.startActivity(new Intent(context, XspV2Activity.class));
    }
    public void openExtraPage(Context context) { context.startActivity(new Intent(context, com.norvanex.modulefunc.activitys.MusixActivity.class)); }


    public static void openBookmarks(Context context) {
        // The stored int selects the UI: 1 opens BookmarksHistoryActivity on index 1, and any
        // other value, including the default 0, shows a HistoryPanel in place.
        if (BookmarkPrefs.getInt("BOOKMARK_HISTORY_COMPONENTv2", 0) == 1) {
            Intent intent = new Intent(context, BookmarksHistoryActivity.class);
            intent.putExtra("index", 1);
            // A context that is not an Activity has no task to join, so FLAG_ACTIVITY_NEW_TASK is
            // needed for launches from application or service contexts.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            new HistoryPanel(context).show();
        }
    }

    /**
     * HTML tags and every space are removed from both titles, spaces are removed from the url, and
     * each value is URL-encoded as UTF-8; for example "Hello World" becomes "HelloWorld". If url
     * is null, replaceAll throws, the empty catch absorbs it and no screen opens.
     */
    public void shareContent(Context context, String title, String webtitle, String url) {
        Intent intent = new Intent(context, ShareActivity.class);
        try {
         intent.putExtra("title", URLEncoder.encode(WebUtils.stripHtmlTags(title).replaceAll(" ", ""), "utf-8"));
            intent.putExtra("webtitle", URLEncoder.encode(WebUtils.stripHtmlTags(webtitle).replaceAll(" ", ""), "utf-8"));
            intent.putExtra("url", URLEncoder.encode(url.replaceAll(" ", ""), "utf-8"));
            context.startActivity(intent);
        } catch (Exception e) {

        }

    }


    public void bringReaderToFront(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        // At most 20 tasks are examined, in the reverse of the order getRunningTasks returns; only
        // the first task whose base activity name contains the marker is handled.
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks
                (20);

        Collections.reverse(runningTaskInfoList);
        for (final ActivityManager.RunningTaskInfo taskInfo : runningTaskInfoList) {
            if (taskInfo.baseActivity.getClassName().contains
                    ("ReadFullscreenActivity")) {
                WaitDialog.show((AppCompatActivity) context, "wait..");
                long timestamp = SettingsCache.getInstance().getSessionTimestamp();
                long nowstamp = System.currentTimeMillis();
                // The delay is 5000 ms minus the time since the session timestamp. A session that
                // started 3200 ms ago gives 1800 ms; one that started 6000 ms ago gives -1000,
                // which is replaced by 800.
                long time = (5000 - (nowstamp - timestamp));
                if (time <= 0) {
                    time = 800;
                }
                // The tip dialog is dismissed after the same delay used for the task switch below,
                // so the two happen together.
                TipDialog.dismiss((int) time);
                // new Handler() binds to the calling thread's Looper, so this method must run on a
                // thread that has one, such as the main thread.
                Handler hand = new Handler();
                hand.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // MOVE_TASK_WITH_HOME places the home screen behind the moved task;
                            // any failure, for example a task that has since ended, is only
                            // printed.
                            activityManager.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, time);
                break;
            }
        }
    }

    /**
     * Same steps and timing as bringReaderToFront, but it matches a base activity name containing
     * "SeeVipActivity".
     */
    public void bringSeeVipToFront(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks
                (20);

        Collections.reverse(runningTaskInfoList);
        for (final ActivityManager.RunningTaskInfo taskInfo : runningTaskInfoList) {
            if (taskInfo.baseActivity.getClassName().contains
                    ("SeeVipActivity")) {
                WaitDialog.show((AppCompatActivity) context, "wait..");
                long timestamp = SettingsCache.getInstance().getSessionTimestamp();
                long nowstamp = System.currentTimeMillis();
                long time = (5000 - (nowstamp - timestamp));
                if (time <= 0) {
                    time = 800;
                }
                TipDialog.dismiss((int) time);
                Handler hand = new Handler();
                hand.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            activityManager.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, time);
                break;
            }
        }
    }


    /**
     * Closes any tracked activity whose local class name equals the given string and removes it
     * from the application's list. It then posts the search value as a SearchActivityEvent,
     * enables JavaScript in BrowserConfig, and starts SearchActivity with a fade transition.
     */
    public void openSearch(Context context, String value) {
        try {
            List<WeakReference<Activity>> list = BaseApplication.getAppContext().getActivities();
            for (int i = 0; i < list.size(); i++) {
                // A cleared weak reference makes get() return null; the resulting exception is
                // caught below and ends the loop over the remaining entries.
                if (list.get(i).get().getLocalClassName().equals("browser.ui.activities.SearchActivity")) {
                    list.get(i).get().finish();
                    BaseApplication.getAppContext().removeActivity(list.get(i).get());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new SearchActivityEvent(value));
        BrowserConfig.getInstance().setJavascriptEnabled(true);
        Intent intent = new Intent(context, SearchActivity.class);
        // The transition override that follows casts context to Activity, so a non-activity
        // context fails only after the activity has already been started.
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.animal_alpha_show, R.anim.animal_alpha_dismiss);
    }
}
