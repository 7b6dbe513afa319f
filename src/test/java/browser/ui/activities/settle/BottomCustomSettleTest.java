package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import app.menu.SettleMenu;
import app.prefs.BookmarkPrefs;
import app.util.ActionType;
import app.util.ActivityLauncher;
import browser.utils.ResideUtil;
import cn.vellanex.MainActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * S14: the bottom-key screen binds an action to a long press of the menu key; after a restart a
 * long press of the bar's menu button runs that action.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomCustomSettleTest {
    private final List<String> fired = new ArrayList<>();
    private MainActivity main;

    @Subscribe
    public void onEvent(HomeActivityEvent event) {
        if (event.getType() == HomeActivityEvent.Type.DIFINEDFUC) fired.add(event.getMsg());
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (main != null) EventBus.getDefault().unregister(main);
        ResideUtil.release();
    }

    private static <T> T waitFor(Supplier<T> found) throws Exception {
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper();
            T t = found.get();
            if (t != null) return t;
            Thread.sleep(20);
        }
        throw new AssertionError("not shown");
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || root instanceof TextView && text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void aLongPressActionChosenForTheMenuKeyRunsFromTheBarAfterARestart() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivityLauncher.startBottomCustomSettleActivity(app);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BottomCustomSettleActivity settle = Robolectric.buildActivity(BottomCustomSettleActivity.class, opened).setup().get();
        View screen = settle.getWindow().getDecorView();

        // The menu key's row, then its long-press row, then an action from the picker.
        int row = waitFor(() -> {
            for (int i = 0; settle.adapter != null && i < settle.adapter.getCount(); i++) {
                if (settle.adapter.getItem(i).getPos() == ActionType.KEY_MENU) return i;
            }
            return null;
        });
        settle.listView.performItemClick(null, row, row);
        ListView gestures = waitFor(() -> {
            ListView l = findOther(screen, settle.listView);
            return l != null && l.getAdapter() != null ? l : null;
        });
        gestures.performItemClick(null, 1, 1);
        SettleActivityBean action = SettleMenu.getItemsById(settle).get(30);
        RecyclerView picker = waitFor(() -> {
            RecyclerView rv = find(screen, RecyclerView.class, null);
            return rv != null && rv.getAdapter() != null ? rv : null;
        });
        picker.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        picker.layout(0, 0, 1080, picker.getMeasuredHeight());
        TextView name = find(picker, TextView.class, action.getSimpleName());
        ((View) name.getParent()).performClick();
        assertEquals(30, BookmarkPrefs.getInt("CUTOMBOTTOM_" + ActionType.KEY_MENU + "_" + ActionType.LONG_PRESS, 0));

        // A restart: the bar's menu button now runs the action on a long press.
        EventBus.getDefault().register(this);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View menu = main.findViewById(R.id.ib_menu);
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        menu.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(fired.toString(), fired.contains("30"));
    }

    private static ListView findOther(View root, ListView not) {
        if (root instanceof ListView && root != not) return (ListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView l = findOther(((ViewGroup) root).getChildAt(i), not);
                if (l != null) return l;
            }
        }
        return null;
    }
}
