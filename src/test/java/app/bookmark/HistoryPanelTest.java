package app.bookmark;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.database.dao.HistoryDao;
import app.database.dao.PlayerHistoryDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;

/**
 * B6: the history panel's clear button empties the store of the tab on show: on the web tab the
 * browsing history goes, the video history stays.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryPanelTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        // The code reads its context through BaseApplication.getAppContext(); the tests run on a
        // plain application, so a BaseApplication over it is put in place.
        BaseApplication base = new BaseApplication();
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, base, "attachBaseContext",
                ReflectionHelpers.ClassParameter.from(Context.class, app));
        ReflectionHelpers.setStaticField(BaseApplication.class, "mAppContext", base);
        ReflectionHelpers.setStaticField(com.norvanex.modulebase.globalvariable.BaseApplication.class, "mAppContext", base);
    }

    @After
    public void tearDown() {
        if (BrowserDbHelper.instance != null) {
            BrowserDbHelper.instance.close();
        }
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void clearOnTheWebTabEmptiesBrowsingHistoryOnly() throws Exception {
        HistoryDao.insertHistory("Example", "https://example.com/", null);
        HistoryDao.insertHistory("Other", "https://other.example/", null);
        PlayerHistoryDao.addHistory("Clip", "https://video.example/clip.mp4", "https://video.example/");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HistoryPanel panel = new HistoryPanel(activity);

        new ClearHistoryClickListener(panel).onClick(null, null);

        for (int i = 0; i < 100 && count(HistoryDao.queryActiveHistory()) > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, count(HistoryDao.queryActiveHistory()));
        assertEquals(1, count(PlayerHistoryDao.queryAll()));
    }
}
