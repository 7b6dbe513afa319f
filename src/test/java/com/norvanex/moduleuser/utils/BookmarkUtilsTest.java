package com.norvanex.moduleuser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.example.moduledatabase.sql.model.BookGeckoBean;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import dao.BookmarkDao;

/**
 * The bookmark backup path: the tree written by BookmarkDao.loadTreeBeans is read back through
 * BookmarkUtils.mergeBookmarks, as the backup restore does.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkUtilsTest {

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

    private static ArrayList<BookGeckoBean> exportAndParse() {
        Gson gson = new Gson();
        String json = gson.toJson(BookmarkDao.loadTreeBeans("0"));
        return gson.fromJson(json, new TypeToken<ArrayList<BookGeckoBean>>() {
        }.getType());
    }

    @Test
    public void exportedTreeIsRestoredByMerge() {
        long folder = BookmarkDao.insertSimple("News", null, "0");
        BookmarkDao.insertSimple("Example", "https://example.com/", String.valueOf(folder));
        BookmarkDao.insertSimple("Top", "https://top.example/", "0");
        ArrayList<BookGeckoBean> backup = exportAndParse();

        BookmarkDao.deleteAll();
        BookmarkUtils.mergeBookmarks(backup, "0", null, null, null);

        NewBookmarkBean restored = BookmarkDao.findByUrl("https://example.com/");
        assertNotNull(restored);
        NewBookmarkBean restoredFolder = BookmarkDao.findById(restored.getParentId(), null);
        assertEquals("News", restoredFolder.getTitle());
        assertEquals("0", restoredFolder.getParentId());
        assertNotNull(BookmarkDao.findByUrl("https://top.example/"));
    }

    @Test
    public void mergingTheSameBackupTwiceAddsNothing() {
        long folder = BookmarkDao.insertSimple("News", null, "0");
        BookmarkDao.insertSimple("Example", "https://example.com/", String.valueOf(folder));
        ArrayList<BookGeckoBean> backup = exportAndParse();

        BookmarkUtils.mergeBookmarks(backup, "0", null, null, null);
        BookmarkUtils.mergeBookmarks(backup, "0", null, null, null);

        List<NewBookmarkBean> top = BookmarkDao.listChildren("0");
        assertEquals(1, top.size());
        assertEquals(1, BookmarkDao.countChildren(top.get(0).getId()));
    }
}
