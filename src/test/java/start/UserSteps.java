package start;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.menu.SettleMenu;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import browser.utils.ResideUtil;
import cn.vellanex.MainActivity;
import com.tencent.mmkv.ShadowMMKV;

/** What a user does from the start: the launcher activity, its first-run guide, taps by finger. */
public final class UserSteps {
    private UserSteps() {
    }

    /** The shell the last start made: an earlier test's, whose page timers still run. */
    private static MainActivity last;

    /** Starts MainActivity as Android does and goes through the first-run guide by its buttons. */
    public static MainActivity startPastGuide() {
        // A new process: the earlier shell's video sniff timer (which onDestroy cancels) is stopped.
        if (last != null && last.sniffTimer != null) last.sniffTimer.cancel();
        // A new user: no stored settings left by an earlier test (the app keeps its stores open).
        ShadowMMKV.reset();
        // Nor any sticky event an earlier screen posted (a new process has none).
        EventBus.getDefault().removeAllStickyEvents();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        for (String button : new String[]{"btn_next", "btn_next", "btn_finish"}) {
            find(activity, button).performClick();
            ShadowLooper.idleMainLooper();
        }
        return last = activity;
    }

    /** Opens the address in a new tab, as a link asking for one does; the tab's WebView. */
    public static WebView openTab(MainActivity activity, String url) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
        ShadowLooper.idleMainLooper();
        return (WebView) activity.getTabManager().getCurrentTab().getCurrentChild();
    }

    /**
     * Ends a test's shell as a new process would find things: its event subscriptions gone, and the
     * side menu and the cross-device floating manager (which the menu asks) no longer keeping it.
     */
    public static void closeShell(MainActivity activity) {
        EventBus.getDefault().unregister(activity);
        ResideUtil.release();
        HuLianFloatingManager.getInstance(activity).release();
    }

    /**
     * The home page's icon grid once its icons are built: the icon cache is saved, which the build
     * does last, and the page has set its touch handlers (registered for events), so a tap finds
     * the list filled.
     */
    public static GridView homeIcons(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !(EventBus.getDefault().isRegistered(activity.currentPage)
                && MmkvPrefs.getBoolean(BrowserSettings.homeCacheKey, false)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
        return (GridView) find(activity, "sc_app");
    }

    /**
     * Opens the side menu with the bottom bar's menu button and taps, once the menu's grid shows
     * it, the item with this action code (SettleMenu's names).
     */
    public static void tapMenuItem(MainActivity activity, int code) throws InterruptedException {
        tap(find(activity, "ib_menu"));
        String name = SettleMenu.getItemsById(activity).get(code).getName();
        View item = null;
        for (int i = 0; i < 100 && (item = menuItem(activity, name)) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        if (item == null) throw new AssertionError("the menu shows no \"" + name + "\"");
        item.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View menuItem(MainActivity activity, String name) {
        View menu = ResideUtil.getInstance(activity).getMenuView();
        if (menu == null) return null;
        RecyclerView grid = menu.findViewById(R.id.pagemenu);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && name.contentEquals(title.getText())) return grid.getChildAt(i);
        }
        return null;
    }

    /** The shown view with this id name anywhere in the activity's window, or null. */
    public static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return findShown(activity.getWindow().getDecorView(), id);
    }

    private static View findShown(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger's tap: touch down, then up, on the view; it fails where a finger finds nothing to touch. */
    public static void tap(View view) {
        if (view == null || !view.isShown() || view.getWidth() <= 5 || view.getHeight() <= 5) {
            throw new AssertionError((view == null ? "no view" : name(view) + (view.isShown() ? " is " + view.getWidth()
                    + " x " + view.getHeight() + " px" : " isn't shown")) + ": a finger can't tap it");
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        ShadowLooper.idleMainLooper();
    }

    private static String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
    }
}
