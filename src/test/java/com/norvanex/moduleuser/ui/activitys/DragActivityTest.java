package com.norvanex.moduleuser.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconPosBean;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.utils.WebDataUtils;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.dao.LauncherIconDao;
import app.database.dao.LauncherIconPosDao;
import app.prefs.BrowserSettings;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;

/** H2: the icon screen deletes a home icon from LauncherIconDao and stores the new order. */
@RunWith(RobolectricTestRunner.class)
public class DragActivityTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        DragActivity.launcherIcons.clear();
    }

    @After
    public void tearDown() {
        if (BrowserDbHelper.instance != null) {
            BrowserDbHelper.instance.close();
        }
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        DragActivity.launcherIcons.clear();
    }

    @Test
    public void deletingAnIconRemovesItsRowAndFinishSavesTheOrder() throws Exception {
        LauncherIconDao.insertLauncherIcon("Alpha", "https://alpha.example/", true);
        LauncherIconDao.insertLauncherIcon("Beta", "https://beta.example/", true);

        DragActivity activity = Robolectric.buildActivity(DragActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.dragGridView);
        int alpha = -1;
        for (int i = 0; i < 100 && (alpha < 0 || grid.getAdapter() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            alpha = indexOf("Alpha");
        }
        assertTrue("icons were not loaded", alpha >= 0);
        assertNotNull(grid.getAdapter());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);

        grid.findViewHolderForAdapterPosition(alpha).itemView.findViewById(R.id.iv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1, indexOf("Alpha"));
        for (LauncherIconBean bean : LauncherIconDao.getAll()) {
            assertFalse("Alpha".equals(bean.getTitle().getTitle()));
        }

        activity.findViewById(R.id.tv_finish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        List<LauncherIconPosBean> positions = LauncherIconPosDao.getAll();
        assertEquals(DragActivity.launcherIcons.size(), positions.size());
        int beta = indexOf("Beta");
        assertEquals(beta, positionOf(positions, DragActivity.launcherIcons.get(beta).getId()));
    }

    /** An icon added after the order was saved goes after the saved ones, which keep their order. */
    @Test
    public void aNewIconDoesNotUndoTheSavedOrder() {
        LauncherIconBean alpha = new LauncherIconBean().setId(1).setUrl("https://alpha.example/");
        LauncherIconBean gamma = new LauncherIconBean().setId(2).setUrl("https://gamma.example/");
        LauncherIconBean beta = new LauncherIconBean().setId(3).setUrl("https://beta.example/");
        LauncherIconPosDao.insertAll(new ArrayList<>(Arrays.asList(beta, alpha)));

        List<LauncherIconBean> sorted = WebDataUtils.sortIconsByPos(
                new ArrayList<>(Arrays.asList(alpha, gamma, beta)));

        assertEquals(Arrays.asList(beta, alpha, gamma), sorted);
    }

    private static int indexOf(String title) {
        for (int i = 0; i < DragActivity.launcherIcons.size(); i++) {
            LauncherIconBean bean = DragActivity.launcherIcons.get(i);
            if (bean.getTitle() != null && title.equals(bean.getTitle().getTitle())) return i;
        }
        return -1;
    }

    private static int positionOf(List<LauncherIconPosBean> positions, int id) {
        for (LauncherIconPosBean p : positions) {
            if (p.getLinkid() == id) return p.getPos();
        }
        return -1;
    }
}
