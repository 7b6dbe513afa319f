package com.norvanex.moduleuser.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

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

import app.db.BrowserDbHelper;
import app.prefs.BookmarkPrefs;
import app.db.DatabaseManager;
import dao.BookmarkDao;

/**
 * B1: the edit sheet's save button writes the bookmark through BookmarkDao into the folder the
 * sheet was opened on; its option rows read what their switches do.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkEditDialogTest {

    @Before
    public void setUp() throws Exception {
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

    @Test
    public void saveAddsTheBookmarkToTheChosenFolder() throws Exception {
        // Sending new bookmarks to the cloud is off, so no login is asked for.
        BookmarkPrefs.setBoolean("UserPreference_cbtonet", false);
        long folder = BookmarkDao.insertSimple("News", null, "0");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookmarkEditDialog dialog = new BookmarkEditDialog(activity, "https://example.com/", "Example",
                String.valueOf(folder));
        dialog.initDialog();
        // The option rows read what their switches do.
        int[][] rows = {{R.id.row_settop, R.string.settop}, {R.id.row_sendtonet, R.string.book_yun_service},
                {R.id.row_addtoluncher, R.string.bookemark_input_adddesk}};
        for (int[] row : rows) {
            ViewGroup shown = dialog.mMDrawercontentView.findViewById(row[0]);
            assertEquals(activity.getString(row[1]), ((TextView) shown.getChildAt(0)).getText().toString());
        }
        ((EditText) dialog.mMDrawercontentView.findViewById(R.id.et_title)).setText("Example site");

        dialog.mMDrawercontentView.findViewById(R.id.ml_sure).performClick();

        NewBookmarkBean saved = null;
        for (int i = 0; i < 100 && saved == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            saved = BookmarkDao.findByUrl("https://example.com/");
        }
        assertNotNull(saved);
        assertEquals("Example site", saved.getTitle());
        assertEquals(String.valueOf(folder), saved.getParentId());
    }

    @Test
    public void editingMovesTheBookmarkInsteadOfAddingAnother() throws Exception {
        long folder = BookmarkDao.insertSimple("News", null, "0");
        long id = BookmarkDao.insertSimple("Old", "https://example.com/", "0");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BookmarkEditDialog dialog = new BookmarkEditDialog(activity, "https://example.com/", "Old",
                String.valueOf(folder), String.valueOf(id));
        dialog.initDialog();
        ((EditText) dialog.mMDrawercontentView.findViewById(R.id.et_title)).setText("New");

        dialog.mMDrawercontentView.findViewById(R.id.ml_sure).performClick();

        NewBookmarkBean saved = BookmarkDao.findById(String.valueOf(id), null);
        for (int i = 0; i < 100 && !"New".equals(saved.getTitle()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            saved = BookmarkDao.findById(String.valueOf(id), null);
        }
        assertEquals("New", saved.getTitle());
        assertEquals(String.valueOf(folder), saved.getParentId());
        assertEquals(1, BookmarkDao.listChildren("0").size());
        assertEquals(1, BookmarkDao.countChildren(String.valueOf(folder)));
    }
}
