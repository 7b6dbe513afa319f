package com.norvanex.moduleuser.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.moduleuser.R;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bookmark.BookmarkAdapter;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import dao.BookmarkDao;

/**
 * B2: a folder page lists its bookmarks, finds them by search and moves them to another folder,
 * on the real bookmark table.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderBookmarkViewTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
    }

    @After
    public void tearDown() {
        if (BrowserDbHelper.instance != null) {
            BrowserDbHelper.instance.close();
        }
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void browseSearchAndMoveInAFolder() throws Exception {
        String news = String.valueOf(BookmarkDao.insertSimple("News", null, "0"));
        String later = String.valueOf(BookmarkDao.insertSimple("Later", null, "0"));
        String id = String.valueOf(BookmarkDao.insertSimple("Example", "https://example.com/", news));
        BookmarkDao.insertSimple("Other", "https://other.org/", news);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        FolderBookmarkView view = new FolderBookmarkView(activity, news, "News");
        activity.setContentView(view);
        view.reloadCurrentFolder();
        List<NewBookmarkBean> shown = ((BookmarkAdapter) ((RecyclerView) view.findViewById(R.id.rv_folder_list))
                .getAdapter()).getBookmarks();
        waitFor(() -> shown.size() == 2);
        assertEquals(2, shown.size());

        ((EditText) view.findViewById(R.id.et_folder_search)).setText("examp");
        waitFor(() -> shown.size() == 1);
        assertEquals(id, shown.get(0).getId());

        ((EditText) view.findViewById(R.id.et_folder_search)).setText("");
        waitFor(() -> shown.size() == 2);
        ArrayList<NewBookmarkBean> selected = new ArrayList<>();
        for (NewBookmarkBean b : shown) {
            if (id.equals(b.getId())) selected.add(b);
        }
        view.moveSelectedBookmarksToParentV2(selected, later);
        waitFor(() -> shown.size() == 1);

        assertEquals(later, BookmarkDao.findById(id, activity).getParentId());
        assertEquals(1, shown.size());
        assertEquals("Other", shown.get(0).getTitle());
    }
}
