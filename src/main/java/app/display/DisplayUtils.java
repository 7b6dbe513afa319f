/*
 * Helpers around an Android screen and the activity behind a Context. Two lookups walk a Context's
 * wrapper chain to reach the Activity or AppCompatActivity, and the action-bar toggles build on
 * the second. The screen-size methods read display metrics or the real display size.
 * hasNavigationBar infers a bar from any gap between real and usable size, and
 * getNavigationBarHeight returns zero when that check fails. showPlayerChooser lists installed
 * activities that accept video and starts the chosen one through launchVideoPlayer, and
 * applyDeviceOrientation turns a stored preference into a requested orientation.
 */
package app.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.beans.TwoStringBean;
import com.norvanex.moduleplayer.R;

import java.util.ArrayList;
import java.util.List;

import app.prefs.MmkvPrefs;

public class DisplayUtils {

    /**
     * Unwraps ContextWrapper layers recursively through getBaseContext until an Activity is found.
     * It returns null for null input or when the chain ends in a context that is neither an
     * Activity nor a wrapper, such as the application context.
     */
    public static Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Follows only appcompat ContextThemeWrapper layers, so a context wrapped in any other wrapper
     * type returns null even when an AppCompatActivity lies underneath.
     */
    public static AppCompatActivity getAppCompatActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }

    @SuppressLint("RestrictedApi")
    public static void hideActionBar(Context context) {
        AppCompatActivity appCompatActivity = getAppCompatActivity(context);
        if (appCompatActivity != null) {
            ActionBar ab = appCompatActivity.getSupportActionBar();
            if (ab != null && ab.isShowing()) {
                // Animation is turned off before hiding so the bar does not slide out. The
                // isShowing check makes repeated calls do nothing.
                ab.setShowHideAnimationEnabled(false);
                ab.hide();
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public static void showActionBar(Context context) {
        AppCompatActivity appCompatActivity = getAppCompatActivity(context);
        if (appCompatActivity != null) {
            ActionBar ab = appCompatActivity.getSupportActionBar();
            if (ab != null && !ab.isShowing()) {
                ab.setShowHideAnimationEnabled(false);
                ab.show();
            }
        }
    }

    /**
     * With the flag set, the width comes from the display's real size, which includes system
     * decoration areas; otherwise it comes from the resource display metrics.
     */
    public static int getScreenWidth(Context context, boolean includeNavigationBar) {
        if (includeNavigationBar) {
            Point realScreenSize = new Point();
            getWindowManager(context).getDefaultDisplay().getRealSize(realScreenSize);
            return realScreenSize.x;
        } else
            return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Unlike the width, the navigation bar here is added to the metrics height rather than read
     * from the real size. The result is the metrics height plus getNavigationBarHeight, which adds
     * zero when hasNavigationBar is false.
     */
    public static int getScreenHeight(Context context, boolean includeNavigationBar) {
        if (includeNavigationBar)
            return context.getResources().getDisplayMetrics().heightPixels + getNavigationBarHeight(context);
        else
            return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        if (!hasNavigationBar(context))
            return 0;

        Resources resources = context.getResources();
        // Looks up the framework dimension navigation_bar_height by name in the android package
        // and returns it in pixels for this device.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static WindowManager getWindowManager(Context context)
    {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static boolean hasNavigationBar(Context context) {
        Display windowDisplay = getWindowManager(context).getDefaultDisplay();

        Point appUsableSize = new Point();
        Point realScreenSize = new Point();
        windowDisplay.getSize(appUsableSize);
        windowDisplay.getRealSize(realScreenSize);

        // A difference on either axis counts as a bar. For example, real 1080x2400 against usable
        // 1080x2274 gives true, while equal sizes give false.
        boolean hasNavigationBar = (realScreenSize.x != appUsableSize.x || realScreenSize.y != appUsableSize.y);
        return hasNavigationBar;
    }

    private static void launchVideoPlayer(String packageName, String url, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.setPackage(packageName);
        // When the given package has no activity that can view this URI as video, nothing is
        // started, rather than startActivity throwing.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * show a bottom menu to choose a video player for the url
     */
    public static void showPlayerChooser(final String url, Activity activity) {
        //Array to choose
        final ArrayList<TwoStringBean> players = new ArrayList<>();

        //start getting list
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("video/*");
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        // The labels array and the players list are filled in the same loop order, so the menu
        // index passed to onClick selects the matching package in players.
        final String[] arrArrAlert = new String[activities.size()];

        int counter = 0;

        //if found anything, save it to array
        for(ResolveInfo info : activities){
            String label = info.loadLabel(packageManager).toString();

            //save to array
            players.add(new TwoStringBean(label,
                    info.activityInfo.packageName));

            //add to drop down list
            arrArrAlert[counter++] = label;

        }

        // The cast requires the caller to pass an AppCompatActivity; any other Activity throws
        // ClassCastException here.
        BottomMenu menu = BottomMenu.show((AppCompatActivity) activity, arrArrAlert, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                launchVideoPlayer(players.get(index).getValue(), url, activity);
            }
        });
        menu.setTitle(activity.getString(R.string.player_select));
    }



    public static boolean applyDeviceOrientation(final Activity activity) {
        // The stored value 0, also the default when unset, means no forced orientation; the method
        // then returns false without touching the activity.
        final int orientation = MmkvPrefs.getInt("DEVICEDIRECT", 0);
        if (orientation == 0) return false;
        // The change is posted to the UI thread, so callers on other threads can use this; true is
        // returned before the runnable executes.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any stored value other than 1 or 2 still returns true but requests no
                // orientation.
                if (orientation==1) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (orientation==2) {
                    //竖屏
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        return true;
    }

}
