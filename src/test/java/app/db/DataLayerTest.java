package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.example.moduledatabase.sql.model.NewBookmarkBean;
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

import app.database.dao.DomBlockDao;
import app.database.dao.DownloadDao;
import app.database.dao.HistoryDao;
import app.database.dao.MySptDao;
import app.database.dao.PlayerHistoryDao;
import dao.BookmarkDao;

/**
 * The DAOs on the real SQLite file yjBrowser.db, opened through BaseDao and BrowserDbHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
    }

    @After
    public void tearDown() {
        // Each test gets a fresh database file, so the shared handles are dropped.
        if (BrowserDbHelper.instance != null) {
            BrowserDbHelper.instance.close();
        }
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    @Test
    public void bookmarkSavedFoundMovedAndDeleted() {
        long folder = BookmarkDao.insertSimple("Folder", null, "0");
        long id = BookmarkDao.insertSimple("Example", "https://example.com/", "0");
        NewBookmarkBean found = BookmarkDao.findByUrl("https://example.com/");
        assertNotNull(found);
        assertEquals(String.valueOf(id), found.getId());

        BookmarkDao.updateParent(found.getId(), "Example", "https://example.com/", String.valueOf(folder));
        assertEquals(String.valueOf(folder), BookmarkDao.findByUrl("https://example.com/").getParentId());
        assertEquals(1, BookmarkDao.countChildren(String.valueOf(folder)));

        BookmarkDao.deleteByUrl("https://example.com/");
        assertNull(BookmarkDao.findByUrl("https://example.com/"));
    }

    @Test
    public void removeDuplicatesMergesTheTwinFolderContents() {
        long work = BookmarkDao.insertSimple("Work", null, "0");
        long twin = BookmarkDao.insertSimple("Work", null, "0");
        BookmarkDao.insertSimple("A", "https://a.example/", String.valueOf(work));
        BookmarkDao.insertSimple("B", "https://b.example/", String.valueOf(twin));

        BookmarkDao.removeDuplicates();

        assertEquals(1, BookmarkDao.listFolders().size());
        assertEquals(String.valueOf(work), BookmarkDao.findByUrl("https://b.example/").getParentId());
        assertEquals(2, BookmarkDao.countChildren(String.valueOf(work)));
    }

    @Test
    public void historySoftDeletedThenCleared() {
        long old = System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000;
        HistoryDao.insertHistoryAtDate("A", "https://a.com/", null, old);
        HistoryDao.insertHistoryAtDate("B", "https://b.com/", null, old);

        HistoryDao.markDeletedByUrl("a.com");
        assertEquals(1, count(HistoryDao.queryActiveHistory()));

        HistoryDao.markAllDeleted();
        assertEquals(0, count(HistoryDao.queryActiveHistory()));
        // Soft-deleted rows stay in the table until purged.
        assertEquals(2, rows("sync_history"));
        HistoryDao.purgeDeleted(1);
        assertEquals(0, rows("sync_history"));
    }

    @Test
    public void downloadStateUpdated() {
        DownloadDao dao = new DownloadDao(null);
        DownloadV2Bean bean = new DownloadV2Bean(-1, "t1", "0", 0, "https://a.com/f.zip", "ua",
                "100", "/sdcard/f.zip", "running", "f.zip", "", "https://a.com/", "0");
        long rowId = dao.insert(bean);
        assertTrue(rowId > 0);

        DownloadV2Bean stored = dao.findByUrl("https://a.com/f.zip");
        stored.setStatus("taskComplete");
        dao.update(stored);
        assertEquals("taskComplete", dao.findByUrl("https://a.com/f.zip").getStatus());
    }

    @Test
    public void downloadFoundByNameAndUrlAmongSameNamedFiles() {
        DownloadDao dao = new DownloadDao(null);
        dao.insert(new DownloadV2Bean(-1, "t1", "100", 0, "https://a.com/f.zip", "ua",
                "100", "/sdcard/f.zip", "taskComplete", "f.zip", "", "https://a.com/", "0"));
        dao.insert(new DownloadV2Bean(-1, "t2", "100", 0, "https://b.com/f.zip", "ua",
                "100", "/sdcard/f.zip", "taskComplete", "f.zip", "", "https://b.com/", "0"));

        DownloadV2Bean found = dao.findByNameAndUrl("https://b.com/f.zip", "f.zip");
        assertNotNull(found);
        assertEquals("t2", found.getTaskid());
    }

    @Test
    public void videoPositionSavedByThePlayerIsReadBack() {
        String url = "https://video.example/clip.mp4?token=1";
        PlayerHistoryDao.addHistory("Clip", url, "https://video.example/");
        PlayerHistoryDao.updateProgress(url, 60000, 12345);
        assertEquals(12345L, (long) PlayerHistoryDao.getSavedPosition(url));
    }

    @Test
    public void scriptStoredAndListed() {
        JSFromNetBean js = new JSFromNetBean();
        js.setJsname("Dark mode");
        js.setJsdefault("0");
        js.setMd5("abc");
        assertTrue(MySptDao.save(new MySptBean(0, 0, js, "abc", "", ""), "abc") > 0);

        ArrayList<MySptBean> all = MySptDao.getAllParsed();
        assertEquals(1, all.size());
        assertEquals("Dark mode", all.get(0).getDetail().getJsname());
    }

    @Test
    public void upgradeFromOlderVersionKeepsRows() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("yjBrowser.db"), null);
        old.execSQL("create table if not exists myspt(_id INTEGER PRIMARY KEY AUTOINCREMENT,UID INT ,DETAIL INT ,MD5 TEXT,EXTRA TEXT,DATA TEXT)");
        old.execSQL("insert into myspt(UID,DETAIL,MD5,EXTRA,DATA) values(0,'{\"jsname\":\"kept\"}','m1','0','1')");
        old.setVersion(56);
        old.close();

        assertEquals("kept", MySptDao.getByMd5("m1").getDetail().getJsname());
        // Tables added after version 56 exist after the upgrade.
        assertTrue(DomBlockDao.getAll().isEmpty());
        assertEquals(0, rows("domblock"));
    }

    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    private static int rows(String table) {
        SQLiteDatabase db = BrowserDbHelper.getInstance(null).getWritableDatabase();
        return count(db.rawQuery("select _id from " + table, null));
    }
}
