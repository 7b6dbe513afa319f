package browser.ui.activities;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.menu.SettleMenu;
import browser.utils.ResideUtil;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * The main menu's one-handed mode moves the page down under its hint and a second tap brings it
 * back; the menu shows no plug card's "全部" while the page has no scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class HandModeAndPlugCardTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        ResideUtil.release();
        HuLianFloatingManager.getInstance(activity).release();
    }

    private static boolean waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return done.getAsBoolean();
    }

    /** Opens the main menu by its button and waits for its items. */
    private RecyclerView openMenu() throws Exception {
        UserSteps.tap(UserSteps.find(activity, "ib_menu"));
        RecyclerView grid = ResideUtil.getInstance(activity).getMenuView().findViewById(R.id.pagemenu);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        return grid;
    }

    /** Taps the menu entry with this action code. */
    private void tapMenuEntry(int code) throws Exception {
        RecyclerView grid = openMenu();
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        String name = SettleMenu.getItemsById(activity).get(code).getName();
        boolean tapped = false;
        for (int i = 0; i < grid.getChildCount() && !tapped; i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.tv_title);
            if (name.contentEquals(title.getText())) tapped = grid.getChildAt(i).performClick();
        }
        assertTrue(tapped);
        ShadowLooper.idleMainLooper();
    }

    private int pageTop() {
        int[] at = new int[2];
        activity.findViewById(R.id.rl_bottom_container).getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void oneHandedModeMovesThePageDownAndASecondTapRestoresIt() throws Exception {
        activity = UserSteps.startPastGuide();
        String hint = activity.getString(R.string.click_close_hand);
        int top = pageTop();

        tapMenuEntry(32);
        assertTrue(waitFor(() -> Taps.text(hint) != null && pageTop() > top + 100));

        // The hint closes it.
        Taps.tap(hint);
        assertTrue(waitFor(() -> Taps.text(hint) == null && pageTop() == top));

        // So does the menu entry tapped again.
        tapMenuEntry(32);
        assertTrue(waitFor(() -> Taps.text(hint) != null && pageTop() > top + 100));
        tapMenuEntry(32);
        assertTrue(waitFor(() -> Taps.text(hint) == null && pageTop() == top));
    }

    @Test
    public void withoutPageScriptsTheMenuShowsNoPlugCard() throws Exception {
        activity = UserSteps.startPastGuide();
        openMenu();
        View menu = ResideUtil.getInstance(activity).getMenuView();
        // The menu binds its tip and its "全部" together, a little after it opens.
        assertTrue(waitFor(() -> menu.findViewById(R.id.tv_core).hasOnClickListeners()));
        assertNull(menu.findViewById(R.id.cl_plug_more));
        assertNull(Taps.text(activity.getString(R.string.all)));
    }
}
