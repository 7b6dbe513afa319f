/*
 * Opens the app's screens and a few system screens by building explicit Intents whose
 * ComponentName pairs the caller's package name with a fully qualified class name string, so no
 * target class is referenced in code. Methods that cast the Context to Activity need an Activity
 * caller and throw ClassCastException otherwise. Methods that set FLAG_ACTIVITY_NEW_TASK can start
 * from any Context. Some calls also post EventBus events instead of, or besides, starting a
 * screen. Most of the plug launchers pause BrowserConfig prefetching for one second around the
 * start.
 */
package app.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SearchActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityLauncher {

    /**
     * Turns the shared BrowserConfig prefetch flag off, then posts a task on the application
     * handler that turns it back on 1000 ms later. Overlapping calls each re-enable it one second
     * after their own call, not after the last one.
     */
    public static void startPlugActivity(Context context) {
        BrowserConfig.getInstance().prefetchEnabled = false;
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BrowserConfig.getInstance().prefetchEnabled = true;
            }
        }, 1000);
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "custom.PlugActivity"));
        // Lets a non-Activity Context, such as the application context, start the screen; Android
        // rejects such a start without NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Leaves prefetching untouched, unlike the other plug launchers, and passes only the int under
     * the "type" extra.
     */
    public static void startPlugActivityWithType(Context context, int type) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "custom.PlugActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("type", type);
        context.startActivity(i);
    }

    /**
     * Same one-second prefetch pause as startPlugActivity; the string travels under the
     * "plugid"-style key "plugudi".
     */
    public static void startPlugActivityWithUdi(Context context, String udi) {
        BrowserConfig.getInstance().prefetchEnabled = false;
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BrowserConfig.getInstance().prefetchEnabled = true;
            }
        }, 1000);
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "custom.PlugActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("plugudi", udi);
        context.startActivity(i);
    }

    /**
     * Same prefetch pause; sends the id under "plugid" together with a fixed "type" of 2, the key
     * startPlugActivityWithType fills from its argument.
     */
    public static void startPlugActivityWithId(Context context, String id) {
        BrowserConfig.getInstance().prefetchEnabled = false;
        BaseApplication.getAppContext().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BrowserConfig.getInstance().prefetchEnabled = true;
            }
        }, 1000);
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "custom.PlugActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("plugid", id);
        i.putExtra("type", 2);
        context.startActivity(i);
    }


    /**
     * NEW_DOCUMENT together with MULTIPLE_TASK gives each call its own task in recents instead of
     * reusing a matching one, so several of these screens can be open at once.
     */
    public static void startVideoTogetherActivity(Context context, String url) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.moduleplayer.activitys.VideoTogetherActivity"));
        i.putExtra("url", url);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(i);
    }


    /**
     * Casts context to Activity and sets no flags, so the caller must be an Activity.
     */
    public static void startSettingsActivity(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "browser.ui.activities.SettingsActivity"));
        ((Activity) context).startActivity(i);
    }

    /**
     * Shorthand for the for-result variant with a null protocol.
     */
    public static void startSinglePowerActivity(Context context,String host) {
        startSinglePowerActivityForResult(context,host,null);
    }

    /**
     * DeviceUtils.isEnabled() picks one of two SinglePowerActivity classes and, only when enabled,
     * adds the protocol extra. The caller's simple class name goes under "class". The result
     * returns to the calling Activity with request code 1, the same code
     * startPowerActivityForResult uses, so the code alone does not tell the two apart.
     */
    public static void startSinglePowerActivityForResult(Context context,String host,String protocol) {
        Intent i = new Intent();
        ComponentName componentName;
        if (DeviceUtils.isEnabled()){
            componentName = new ComponentName(context.getPackageName(), "com.norvanex.chromemainbase.SinglePowerActivity");
        }else {
            componentName = new ComponentName(context.getPackageName(), "browser.ui.activities.settle.SinglePowerActivity");
        }
        i.setComponent(componentName);
        i.putExtra("host", host);
        i.putExtra("class", context.getClass().getSimpleName());
        if (DeviceUtils.isEnabled()) {
            i.putExtra("protocol", protocol);
        }
        ((Activity) context).startActivityForResult(i,1);
    }

    /**
     * Uses the host that UrlUtils.getHost2 takes from url as the display name.
     */
    public static void startLightSysAppByUrl(Context context, String url) {
        startLightSysApp(context, url, UrlUtils.getHost2(url));
    }

    /**
     * When DeviceUtils.isEnabled() is true, the call goes to startLightApp, which ignores name and
     * derives it from the url. Otherwise the url is set both as an extra and as Intent data.
     * Because data is part of the Intent identity under NEW_DOCUMENT, the same url brings back its
     * existing document task, while a different url opens a new one. RETAIN_IN_RECENTS keeps the
     * task listed after the activity finishes.
     */
    public static void startLightSysApp(Context context, String url, String name) {
        if (DeviceUtils.isEnabled()){
            startLightApp(context,url);
            return;
        }
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.modulecommon.activitys.LightSysApp"));
        i.putExtra("url", url);
        i.putExtra("name", name);
        Uri uri = Uri.parse(url);
        i.setData(uri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        context.startActivity(i);
    }


    /**
     * "full" is always false here; NEW_TASK lets any Context call this.
     */
    public static void startVideoActivity(Context context, String url, String name) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.moduleplayer.activitys.VideoActivity"));
        i.putExtra("url", url);
        i.putExtra("name", name);
        i.putExtra("full", false);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    public static void startVideoExoSettleActivity(AppCompatActivity activity) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(activity.getPackageName(), "browser.ui.activities.settle.VideoExoSettleActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * Builds the Intent through buildVipIntent so callers that need the bare Intent get the same
     * target; requires an Activity context.
     */
    public static void startVipActivity(Context context) {
        Intent i = buildVipIntent(context);
        ((Activity) context).startActivity(i);
    }

    public static void startWebMenuSettleActivity(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "browser.ui.activities.settle.WebMenuSettleActivity"));
        context.startActivity(i);
    }

    /**
     * Always sends "fromRecovery" as true.
     */
    public static void startWebSettleActivity(Activity activity) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(activity.getPackageName(), "browser.ui.activities.settle.WebSettleActivity"));
        i.putExtra("fromRecovery",true);
        activity.startActivity(i);
    }

    /**
     * Opens the same login class as startLoginActivity, adding "target" set to "wxbind" and
     * NEW_TASK.
     */
    public static void startWxBindLogin(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.moduleuser.ui.activitys.LoginActivity"));
        i.putExtra("target", "wxbind");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    public static void startLoginActivity(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.moduleuser.ui.activitys.LoginActivity"));
        context.startActivity(i);
    }

    /**
     * Before starting, walks the app's activity list by index and finishes each visited entry
     * whose local class name contains "ReadFullscreenActivity", also removing it from that list.
     * "play" is added only when true and "ua" only when non-empty, so otherwise the target sees no
     * such key.
     */
    public static void startReadFullscreenActivity(Context context, String url, String ua, boolean play) {
        List<WeakReference<Activity>> activityStack = BaseApplication.getAppContext().getActivities();
        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i).get().getLocalClassName().contains("ReadFullscreenActivity")) {
                activityStack.get(i).get().finish();
                BaseApplication.getAppContext().removeActivity(activityStack.get(i).get());
            }
        }
        Intent i = new Intent();
        i.setComponent(new ComponentName(context, "com.norvanex.modulemovie.ui.activitys.ReadFullscreenActivity"));
        i.putExtra("url", url);
        if (play) i.putExtra("play", true);
        if (!TextUtils.isEmpty(ua)) i.putExtra("ua", ua);
        context.startActivity(i);
    }

    public static void startBookmarksHistoryActivity(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity"));
        context.startActivity(i);
    }

    /**
     * Posts SearchActivityEvent with the url before starting SearchActivity. A plain EventBus post
     * reaches only subscribers registered at that moment. overridePendingTransition must come
     * right after startActivity to replace its transition with the two R.anim animations. Requires
     * an Activity.
     */
    public static void startSearchActivity(Context context, String url) {

        EventBus.getDefault().post(new SearchActivityEvent(url));

        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.moduleuser.ui.activitys.SearchActivity"));
        ((Activity) context).startActivity(i);

        ((Activity) context).overridePendingTransition(R.anim.animal_alpha_show, R.anim.animal_alpha_dismiss);
    }

    /**
     * Returns the Intent without starting it, for callers that launch it themselves.
     */
    public static Intent buildVipIntent(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.modulecommon.activitys.VipActivity"));
        return i;
    }

    /**
     * Sends importUrl under "importUrl" and sets NEW_TASK.
     */
    public static void startBackupSettleActivity(Activity activity, String importUrl) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(activity.getPackageName(), "browser.ui.activities.settle.BackupSettleActivity"));
        i.putExtra("importUrl", importUrl);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    public static void startBigBangActivity(Context context, String url) {
        startBigBangActivityWithAutoCopy(context, url, false);
    }
    /**
     * Any exception from startActivity, such as ActivityNotFoundException when the class is
     * absent, is printed and swallowed, so callers get no failure signal. startBigBangActivity
     * passes false for "fromautocopy".
     */
    public static void startBigBangActivityWithAutoCopy(Context context, String url,boolean auto) {
        try {
            Intent i = new Intent();
            i.setComponent(new ComponentName(context.getPackageName(), "com.baoyz.bigbang.core.BigBangActivity"));
            i.putExtra("extra", url);
            i.putExtra("fromautocopy",auto);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startBookmarkSettleActivity(Activity activity) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(activity.getPackageName(), "browser.ui.activities.settle.BookmarkSettleActivity"));
        activity.startActivity(i);
    }

    public static void startBottomCustomSettleActivity(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "browser.ui.activities.settle.BottomCustomSettleActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Starts no screen; it only posts a HomeActivityEvent of type TOURLDECTIP carrying a fixed
     * URL.
     */
    public static void sendTourlDetectEvent(Context context) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, "https://a.browser.example"));
    }


    /**
     * Always targets PowerActivity with no DeviceUtils check, using request code 1 like
     * startSinglePowerActivityForResult; requires an Activity.
     */
    public static void startPowerActivityForResult(Context context) {
        Intent i = new Intent();
        ComponentName componentName;
        componentName = new ComponentName(context.getPackageName(), "com.norvanex.chromemainbase.PowerActivity");
        i.setComponent(componentName);
        ((Activity) context).startActivityForResult(i,1);
    }

    /**
     * Starts no screen; it only posts a NEWINTENT HomeActivityEvent carrying the string "dingyue".
     */
    public static void sendDingyueNewIntentEvent(Context context) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "dingyue"));
    }

    public static void startDownloadSettleActivity(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "browser.ui.activities.settle.DownloadSettleActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Uses the same NEW_DOCUMENT plus MULTIPLE_TASK pair as startVideoTogetherActivity, so each
     * call opens a separate task.
     */
    public static void startDuoLaActivity(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.luntan.DuoLaActivity"));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(i);
    }

    /**
     * Opens the system overlay-permission page for this package through a "package:" URI. If the
     * start throws, it shows the global toast and prints the error.
     */
    public static void requestOverlayPermission(Context context) {
        try {
            Intent requestIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            requestIntent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(requestIntent);
        } catch (Exception e) {
            ToastUtils.showGlobalToast("拉起悬浮窗管理界面失败，请手动前往设置开启");
            e.printStackTrace();
        }
    }

    public static void startVideoHelpSettleActivity(AppCompatActivity activity) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(activity.getPackageName(), "browser.ui.activities.settle.VideoHelpSettleActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * Calls DeviceUtils.checkBuild first. A null or empty url only brings up the main screen.
     * Otherwise, after the start request, a TOURL HomeActivityEvent carries the url to whichever
     * subscribers are registered. Requires an Activity.
     */
    public static void startMainActivityWithUrl(Context context, String url) {
        DeviceUtils.checkBuild(context);
        Intent i = new Intent();
        String name = "cn.vellanex.MainActivity";
        i.setComponent(new ComponentName(context.getPackageName(), name));
        ((Activity) context).startActivity(i);
        if (!TextUtils.isEmpty(url))
            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, url));
    }

    public static void startYunSettleActivity(Activity activity) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(activity.getPackageName(), "browser.ui.activities.settle.YunSettleActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    /**
     * The result comes back through the given ActivityResultLauncher rather than onActivityResult.
     * The string goes under "IMAGE_URI" and the size float under "IMAGE_KGSIZE".
     */
    public static void startImageClipperActivity(Context mSourceContext, float mKBSize, String imgdata, ActivityResultLauncher<Intent> mPortalLauncher) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(mSourceContext.getPackageName(), "com.norvanex.modulefunc.activitys.ImageClipperActivity"));
        i.putExtra("IMAGE_URI", imgdata);
        i.putExtra("IMAGE_KGSIZE", mKBSize);
        mPortalLauncher.launch(i);
    }

    /**
     * UrlUtils.isSupportedUrl decides the key: supported strings go under "url", anything else
     * under "programstring", so exactly one of the two is set.
     */
    public static void startLandAppActivity(Context context, String url) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.chromemainbase.LandAppActivity"));
        if (UrlUtils.isSupportedUrl(url)) {
            i.putExtra("url", url);
        } else {
            i.putExtra("programstring", url);
        }
        context.startActivity(i);
    }

    /*
     *打开网页全屏应用项目
     */
    public static void startLightApp(Context context, String url) {
        // Derives the name from the url's host via getHost2, as startLightSysAppByUrl does.
        startLightAppActivity(context, url, UrlUtils.getHost2(url));
    }

    /**
     * Sets the same extras, data and document flags as startLightSysApp but targets LightApp and
     * has no DeviceUtils branch.
     */
    public static void startLightAppActivity(Context context, String url, String name) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.modulecommon.activitys.LightApp"));
        i.putExtra("url", url);
        i.putExtra("name", name);
        Uri uri = Uri.parse(url);
        i.setData(uri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        context.startActivity(i);
    }

    /**
     * The shared element transition maps view to the view whose transition name is "baseline" in
     * the started screen; the cast requires an Activity context.
     */
    public static void startNetCodeDetailActivity(Context context, String id, View view) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.moduleuser.ui.NetCodeDetailActivity"));
        i.putExtra("id", id);
        ActivityOptions options =
                ActivityOptions.makeSceneTransitionAnimation((Activity) context, view, "baseline");
        context.startActivity(i, options.toBundle());
    }


    /**
     * Passes select under "SELECTONE" and sets NEW_TASK.
     */
    public static void startObsessionSettleActivity(Context context, int select) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "browser.ui.activities.settle.ObsessionSettleActivity"));
        i.putExtra("SELECTONE", select);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void startPassWordActivity(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "browser.ui.activities.settle.PassWordRainsActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static void startPcBookMarkActivity(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "browser.ui.activities.PcBookMarkActivity"));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * A null or empty url sends a null array, so the target gets no "imgurl" extra. Otherwise it
     * sends a one-element array opened at position 0.
     */
    public static void startPhotoSortWithUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            startPhotoSortWithUrls(context, new String[]{url}, 0);
        } else {
            startPhotoSortWithUrls(context, null, 0);
        }
    }

    public static void startPhotoSortWithUrls(Context context, String[] imgurl, int position) {
        startPhotoSortActivity(context, imgurl, position, null);
    }

    /**
     * imgurl and refer are added only when present, while position is always sent; the cast
     * requires an Activity context.
     */
    public static void startPhotoSortActivity(Context context, String[] imgurl, int position, String refer) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(context.getPackageName(), "com.norvanex.modulefunc.views.photosort.PhotoSortrActivity"));
        if (imgurl != null) {
            i.putExtra("imgurl", imgurl);
        }
        i.putExtra("position", position);
        if (!TextUtils.isEmpty(refer)) {
            i.putExtra("refer", refer);
        }
        ((Activity) context).startActivity(i);
    }

    /** Starts the cross-device session; its page lists the devices to pick from. */
    public static void openDeviceSelect(Activity activity) {
        com.norvanex.modulefunc.utils.HuLianFloatingManager.getInstance(activity).startTask(null);
    }
}
