package browser.ui.activities;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulemain.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
        UserSteps.closeShell(activity);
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

        UserSteps.tapMenuItem(activity, 32);
        assertTrue(waitFor(() -> Taps.text(hint) != null && pageTop() > top + 100));

        // The hint closes it.
        Taps.tap(hint);
        assertTrue(waitFor(() -> Taps.text(hint) == null && pageTop() == top));

        // So does the menu entry tapped again.
        UserSteps.tapMenuItem(activity, 32);
        assertTrue(waitFor(() -> Taps.text(hint) != null && pageTop() > top + 100));
        UserSteps.tapMenuItem(activity, 32);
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
