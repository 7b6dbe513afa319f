/*
 * Static helpers that open screens by building an explicit Intent, which names the target activity
 * by a class-name string. Most targets sit in the app's own package, and one targets another
 * installed package. Each helper sets the component, adds optional extras or flags, and starts it.
 * Helpers that cast the context to Activity need an Activity caller, and the NEW_TASK helpers also
 * work from other contexts. The plug helpers that take no int or take an id clear the shared
 * AppAllUseUtil plugCanPause flag, then reset it a second later on the application handler. goHome
 * and goDingyueSearch also talk to the home screen through sticky HomeActivityEvent posts.
 */
package com.norvanex.modulebase.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class IntentUtil {
    public static String HOPOS = "ho_pos";
    public static String VERPOS = "ver_pos";

    public static void goHome(Context mct, String value) {
        OsUtil.checkIsRainsee(mct);
        Intent intent = new Intent();
        // The class name is resolved only when the intent is started, so if no activity with this
        // name exists in the package, startActivity throws ActivityNotFoundException; the cast
        // below also throws ClassCastException for a non-Activity context.
        ComponentName componentName = new ComponentName(mct.getPackageName(), "cn.vellanex.MainActivity");
        intent.setComponent(componentName);
        ((Activity) mct).startActivity(intent);
        // The event is sticky, so a subscriber that registers after the activity starts still
        // receives it; a null or empty value posts nothing and only opens the screen.
        if (!TextUtils.isEmpty(value)) {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, value));
        }
    }

    public static void goDlna(Context mct, String value) {
        OsUtil.checkIsRainsee(mct);
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mct.getPackageName(), "com.vellanex.hapdlna.MainActivity");
        // The media_url extra is set only for a non-empty value, so the receiver sees no extra at
        // all rather than an empty string.
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra("media_url", value);
        }
        intent.setComponent(componentName);
        ((Activity) mct).startActivity(intent);
    }

    public static void goSetting(Context mct) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mct.getPackageName(), "browser.ui.activities.SettingsActivity");
        intent.setComponent(componentName);
        ((Activity) mct).startActivity(intent);
    }

    public static void openBook(Context mContext, String url, String ua, boolean play) {
        // Any ReadFullscreenActivity still held in the application's weak-reference list is
        // finished and dropped from that list before the new one starts.
        List<WeakReference<Activity>> task = BaseApplication.getAppContext().getActivities();
        for (int i = 0; i < task.size(); i++) {
            if (task.get(i).get().getLocalClassName().contains("ReadFullscreenActivity")) {
                task.get(i).get().finish();
                BaseApplication.getAppContext().removeActivity(task.get(i).get());
            }
        }
        Intent intent = new Intent();
        // This ComponentName constructor takes the package from the context itself, like the
        // getPackageName() form used elsewhere.
        ComponentName componentName = new ComponentName(mContext, "com.norvanex.modulemovie.ui.activitys.ReadFullscreenActivity");
        intent.setComponent(componentName);
        intent.putExtra("url", url);
        // play is added only when true and ua only when non-empty, so a missing extra stands for
        // false or no user agent.
        if (play) intent.putExtra("play", true);
        if (!TextUtils.isEmpty(ua)) intent.putExtra("ua", ua);
        mContext.startActivity(intent);
    }

    public static void goDingyueSearch(Context context) {
        // Nothing is started here; the home screen's subscriber receives a sticky NEWINTENT event
        // carrying "dingyue", and the context is not read.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "dingyue"));
    }

    public static void openCollect(Context ctx) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(ctx
                .getPackageName(), "com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity");
        intent.setComponent(componentName);
        ctx.startActivity(intent);
    }

    public static void goLight(Context context, String url) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(context
                .getPackageName(), "com.norvanex.modulecommon.activitys.LightApp");
        intent.setComponent(componentName);
        if (UrlUtils.isUrl(url)) intent.putExtra("url", url);
        else {
            intent.putExtra("programstring", url);
        }
        context.startActivity(intent);
    }

    public static void goSysLight(Context context, String url) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(context
                .getPackageName(), "com.norvanex.modulecommon.activitys.LightSysApp");
        intent.setComponent(componentName);
        // Same url-or-programstring split as goLight, only the target activity differs.
        if (UrlUtils.isUrl(url)) intent.putExtra("url", url);
        else {
            intent.putExtra("programstring", url);
        }
        context.startActivity(intent);
    }

    public static void goXunLei(Context context) {
        Intent intent = new Intent();
        // The target lives in another package, so this call throws ActivityNotFoundException when
        // that package or activity is not installed.
        ComponentName componentName = new ComponentName("com.xunlei.downloadprovider"
                , "com.xunlei.downloadprovider.launch.LaunchActivity");
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    public static void goBigBong(Context context, String encode) {
        // Defaults fromautocopy to false.
        goBigBong(context, encode, false);
    }

    public static void goBigBong(Context context, String encode, boolean fromautocopy) {
        // Any failure to start, such as a missing activity, is printed and swallowed, so callers
        // never see an exception.
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(context.getPackageName(),
                    "com.baoyz.bigbang.core.BigBangActivity");
            intent.setComponent(componentName);
            intent.putExtra("extra", encode);
            intent.putExtra("fromautocopy", fromautocopy);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void goDuoLa(Context mContext) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "com.norvanex.luntan.DuoLaActivity");
        intent.setComponent(componentName);
        // NEW_DOCUMENT together with MULTIPLE_TASK makes every call open a separate task in
        // recents instead of reusing an existing one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mContext.startActivity(intent);
    }

    public static void goQlVideo(Context mContext, String url) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "com.norvanex.moduleplayer.activitys.VideoTogetherActivity");
        intent.setComponent(componentName);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mContext.startActivity(intent);
    }

    public static void goVideo(Context mContext, String url, String name) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "com.norvanex.moduleplayer.activitys.VideoActivity");
        intent.setComponent(componentName);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("full", true);
        // setFlags replaces any flags already on the intent; NEW_TASK lets the call succeed from a
        // non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    public static void goPlug(Context mContext) {
        // plugCanPause stays false for 1000 ms and is then set true by the runnable, whether or
        // not the start below succeeds. When calls overlap, the first pending reset sets it true.
        AppAllUseUtil.getInstance().plugCanPause = false;
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppAllUseUtil.getInstance().plugCanPause = true;
            }
        }, 1000);
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "custom.PlugActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void goPlug(Context mContext, String id) {
        AppAllUseUtil.getInstance().plugCanPause = false;
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppAllUseUtil.getInstance().plugCanPause = true;
            }
        }, 1000);
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "custom.PlugActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id travels under the key "plugudi".
        intent.putExtra("plugudi", id);
        mContext.startActivity(intent);
    }

    public static void goPlugShop(Context mContext, String id) {
        AppAllUseUtil.getInstance().plugCanPause = false;
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppAllUseUtil.getInstance().plugCanPause = true;
            }
        }, 1000);
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "custom.PlugActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the other id overload, the id goes under "plugid" and type is fixed at 2.
        intent.putExtra("plugid", id);
        intent.putExtra("type", 2);
        mContext.startActivity(intent);
    }

    /**
     * This overload passes only the type and does not touch plugCanPause.
     */
    public static void goPlug(Context mContext, int type) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "custom.PlugActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        mContext.startActivity(intent);
    }

    public static void goPassWord(Context mContext) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "com.norvanex.geckomainbase.PassWordActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void goBottomCustomSettleActivity(Context mContext) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "browser.ui.activities.settle.BottomCustomSettleActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void goVideoSetting(AppCompatActivity mContext) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "browser.ui.activities.settle.VideoSettleActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void goFloatSettle(Context context) {
        try {
            // The system overlay-permission screen is opened for this app by a "package:" URI
            // built from its own package name.
            Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            settings.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(settings);
        } catch (Exception e) {
            // If the settings screen cannot be started, the user gets a toast through
            // ToastUtils.showEventBus and the stack trace is printed.
            app.util.ToastUtils.showEventBus("拉起悬浮窗管理界面失败，请手动前往设置开启");
            e.printStackTrace();
        }
    }

    public static void goPcBookMark(Context mContext) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "browser.ui.activities.PcBookMarkActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void goHulianSettle(Activity mContext) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "browser.ui.activities.settle.YunSettleActivity");
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void goBackUp(Activity mContext, String url) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "browser.ui.activities.settle.BackupSettleActivity");
        intent.setComponent(componentName);
        // importUrl is passed as given and may be null.
        intent.putExtra("importUrl", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public static void goBookSettle(Activity mContext) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "browser.ui.activities.settle.BookmarkSettleActivity");
        intent.setComponent(componentName);
        mContext.startActivity(intent);
    }

    public static void goNetCodeActivity(Context mct, String id, View sharedView) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mct.getPackageName(), "com.norvanex.moduleuser.ui.NetCodeDetailActivity");
        intent.setComponent(componentName);
        intent.putExtra("id", id);

        // The shared view and the receiving activity's view must both carry the transition name
        // "baseline" for the animation to link them; mct must be an Activity.
        String transitionName = "baseline";
        ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation((Activity) mct, sharedView, transitionName);
        mct.startActivity(intent, transitionActivityOptions.toBundle());
    }


    public static void goChat(Context mct){
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mct.getPackageName(), "com.norvanex.modulechat.ui.ChatActivity");
        intent.setComponent(componentName);
        mct.startActivity(intent);
    }

    public static void goHuLian(Context mContext) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "browser.ui.activities.settle.FirefoxSettleActivity");
        intent.setComponent(componentName);
        mContext.startActivity(intent);
    }

    public static void goWebMenu(Context mContext) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(mContext.getPackageName(),
                "browser.ui.activities.settle.WebMenuSettleActivity");
        intent.setComponent(componentName);
        mContext.startActivity(intent);
    }

}
