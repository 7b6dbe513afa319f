package browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.prefs.BookmarkPrefs;
import menu.MenuItem2;

/**
 * The long-press web menus: the order and selection the settings screen saves (a JSON array of
 * ids per menu) is what the menus show.
 */
@RunWith(RobolectricTestRunner.class)
public class WebMenuListUtilTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BookmarkPrefs.migrateFromPrefs(app);
        BookmarkPrefs.setString("MENU_LINKSv2", "");
        BookmarkPrefs.setString("MENU_OTHERv2", "");
    }

    private static List<Integer> ids(List<MenuItem2> items) {
        List<Integer> ids = new ArrayList<>();
        for (MenuItem2 item : items) ids.add(item.getId());
        return ids;
    }

    @Test
    public void savedLinkMenuOrderIsReadBackWithOnlySavedItemsChecked() {
        BookmarkPrefs.setString("MENU_LINKSv2", "[4,1,3]");

        ArrayList<MenuItem2> all = WebMenuListUtil.getMenuItems(app, 0);
        assertEquals(java.util.Arrays.asList(4, 1, 3), ids(all).subList(0, 3));
        assertTrue(all.get(0).isChecked());
        assertFalse(all.get(3).isChecked());

        assertEquals(java.util.Arrays.asList(4, 1, 3), ids(WebMenuListUtil.getLinkMenuFiltered(true, app, "text")));
    }

    @Test
    public void withNothingSavedEveryDefaultItemIsShown() {
        assertEquals(ids(WebMenuListUtil.getOtherMenuItems(app)), ids(WebMenuListUtil.getOtherMenuFiltered(true, app)));
    }

    /** Without adbark the copy, inspect and more items leave the link menu; id 10 needs link text. */
    @Test
    public void linkMenuDropsAdbarkItemsAndTextCopyWithoutText() {
        BookmarkPrefs.setString("MENU_LINKSv2", "[0,10,8,1]");

        assertEquals(java.util.Arrays.asList(1), ids(WebMenuListUtil.getLinkMenuFiltered(false, app, "")));
        assertEquals(java.util.Arrays.asList(10, 1), ids(WebMenuListUtil.getLinkMenuFiltered(false, app, "text")));
    }
}
