package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.dao.LauncherIconDao;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import cn.vellanex.MainActivity;

import com.example.moduledatabase.sql.MiniProgProviderWrapper;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.google.gson.Gson;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.activitys.DragActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import start.UserSteps;

/**
 * H2: a long-press on a home icon opens the icon screen, where a shortcut is added to the home and
 * an icon's background sheet renames it and picks its background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeIconsTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        DragActivity.launcherIcons.clear();
        // The database stays open in a static; the next test is a new user.
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return done.getAsBoolean();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(GridView grid, String url) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (url.equals(((LauncherIconBean) grid.getAdapter().getItem(i)).getUrl())) return true;
        }
        return false;
    }

    @Test
    public void theIconScreenFromALongPressAddsAShortcutWhoseBackgroundSheetRenamesIt() throws Exception {
        activity = UserSteps.startPastGuide();
        GridView grid = UserSteps.homeIcons(activity);
        grid.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DragActivity.class.getName(), opened.getComponent().getClassName());

        DragActivity icons = Robolectric.buildActivity(DragActivity.class, opened).setup().get();
        RecyclerView offered = icons.findViewById(R.id.rv_light);
        String history = icons.getString(R.string.hisotry);
        assertTrue(waitFor(() -> findText(offered, history) != null));
        ((View) findText(offered, history).getParent()).findViewById(R.id.civ_img).performClick();
        ShadowLooper.idleMainLooper();
        View ok = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), icons.getString(android.R.string.ok));
        while (!ok.hasOnClickListeners()) ok = (View) ok.getParent();
        ok.performClick();

        // The added icon's background sheet: its buttons have words, the sheet renames it.
        for (int id : new int[]{R.id.tv_finish, R.id.ll_upload, R.id.ll_intro, R.id.ll_fresh, R.id.ll_more}) {
            assertTrue(((TextView) icons.findViewById(id)).getText().length() > 0);
        }
        RecyclerView added = icons.findViewById(R.id.dragGridView);
        assertTrue(waitFor(() -> DragActivity.launcherIcons.stream().anyMatch(b -> "ktllq://history".equals(b.getUrl()))
                && added.getChildCount() == DragActivity.launcherIcons.size()));
        for (int i = 0; i < DragActivity.launcherIcons.size(); i++) {
            if ("ktllq://history".equals(DragActivity.launcherIcons.get(i).getUrl())) added.getChildAt(i).findViewById(R.id.cl_bg).performClick();
        }
        assertTrue(waitFor(() -> ReflectionHelpers.getField(icons, "selectedIcon") != null));
        icons.findViewById(R.id.ll_intro).performClick();
        ShadowLooper.idleMainLooper();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        android.widget.EditText title = sheet.findViewById(R.id.et_title);
        title.setText("Mail");
        ((GridView) sheet.findViewById(R.id.gv_bg)).performItemClick(null, 3, 3);
        findText(sheet, icons.getString(R.string.sure)).performClick();
        icons.findViewById(R.id.tv_finish).performClick();

        assertTrue(LauncherIconDao.getAll().stream().anyMatch(bean -> "ktllq://history".equals(bean.getUrl())
                && "Mail".equals(bean.getTitle().getStitle()) && "bd3".equals(bean.getTitle().getImg())));
        assertTrue(waitFor(() -> shows(grid, "ktllq://history")));
    }

    @Test
    public void iconsRebuiltAfterTheIconScreenChangeTheGridOnlyOnTheUiThread() throws Exception {
        activity = UserSteps.startPastGuide();
        GridView grid = UserSteps.homeIcons(activity);
        int shown = grid.getCount();
        grid.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        DragActivity icons = Robolectric.buildActivity(DragActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView added = icons.findViewById(R.id.dragGridView);
        assertTrue(waitFor(() -> added.getChildCount() > 0 && added.getChildCount() == DragActivity.launcherIcons.size()));
        added.getChildAt(0).findViewById(R.id.iv_delete).performClick();
        icons.findViewById(R.id.tv_finish).performClick();

        // The home rebuilds its icons on the pool; while the UI thread has not run, the list the
        // grid draws from is still the one it was told of.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            assertEquals(shown, grid.getAdapter().getCount());
        }
        assertTrue(waitFor(() -> grid.getCount() == shown - 1 && grid.getAdapter().getCount() == shown - 1));
    }

    @Test
    public void miniProgramsAreListedOnceEachAfterTheIconScreenRebuildsTheIconsTwice() throws Exception {
        // A user who opened two mini programs from the light-app list, which keeps them at place 1.
        for (int id = 1; id <= 2; id++) {
            MiniProgramEvent program = new MiniProgramEvent();
            program.setId(id);
            program.setName("App " + id);
            program.setUrl("https://app" + id + ".example/");
            MiniProgProviderWrapper.set(program, 1);
        }
        activity = UserSteps.startPastGuide();
        GridView grid = UserSteps.homeIcons(activity);
        for (int round = 0; round < 2; round++) {
            grid.getChildAt(0).performLongClick();
            ShadowLooper.idleMainLooper();
            DragActivity icons = Robolectric.buildActivity(DragActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
            RecyclerView added = icons.findViewById(R.id.dragGridView);
            assertTrue(waitFor(() -> added.getChildCount() > 0 && added.getChildCount() == DragActivity.launcherIcons.size()));
            icons.findViewById(R.id.tv_finish).performClick();
            // The home rebuilds its icons on the pool and saves them on the UI thread.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(waitFor(() -> MmkvPrefs.getBoolean(BrowserSettings.homeCacheKey, false)));
        }

        // The list the grid's layout counts, and the one the next start reads, hold each program once.
        assertEquals(2, HomeFragment.miniPrograms.size());
        MiniProgramEvent[] cached = new Gson().fromJson(MmkvPrefs.getString(BrowserSettings.miniListsKey, "[]"), MiniProgramEvent[].class);
        assertEquals(2, cached.length);
        assertTrue(cached[0].getId() != cached[1].getId());
    }

    @Test
    public void theFirstStartTurnsTheShopIconOffAndLeavesTheMovieIconOn() throws Exception {
        activity = UserSteps.startPastGuide();
        UserSteps.homeIcons(activity);
        ShadowLooper.idleMainLooper();
        assertFalse(BrowserSettings.isShopEnabled());
        assertTrue(MmkvPrefs.getBoolean(BrowserSettings.movieKey, true));
    }
}
