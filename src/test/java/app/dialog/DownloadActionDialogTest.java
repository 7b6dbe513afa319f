package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.database.dao.DownloadDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.util.FileUtils;

/** D2: renaming a downloaded file from its action sheet renames it on disk and in the download table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DownloadActionDialogTest {
    private Application app;
    private File dir;
    private final List<String> renamed = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        // A folder under this app's Android/data, which is renamed with a plain File rename.
        dir = new File(FileUtils.getStorageRoot() + "/Android/data/" + app.getPackageName() + "/files/Download");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        BrowserDbHelper helper = ReflectionHelpers.getStaticField(BrowserDbHelper.class, "instance");
        if (helper != null) helper.close();
        ReflectionHelpers.setStaticField(BrowserDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private DownloadV2Bean stored(String name, String status, String percent) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write("data".getBytes());
        }
        DownloadDao dao = new DownloadDao(app);
        dao.insert(new DownloadV2Bean(-1, "t", percent, 0, "https://a.com/" + name, "ua", "4",
                dir.getPath(), status, name, "", "https://a.com/", "-1"));
        return dao.findByUrl("https://a.com/" + name);
    }

    private boolean rename(DownloadV2Bean bean, String newName) throws Exception {
        DownloadActionDialog dialog = new DownloadActionDialog(Robolectric.buildActivity(Activity.class).setup().get(), bean);
        dialog.setListener(new DownloadActionDialog.DownloadActionListener() {
            @Override
            public void onDelete(DownloadV2Bean b) {
            }

            @Override
            public void onRename(DownloadV2Bean b, String name) {
                renamed.add(name);
            }
        });
        Method m = DownloadActionDialog.class.getDeclaredMethod("renameFile",
                android.content.Context.class, TextView.class, TextView.class, String.class);
        m.setAccessible(true);
        return (boolean) m.invoke(dialog, app, new TextView(app), new TextView(app), newName);
    }

    @Test
    public void completedFileRenamedOnDiskAndInTable() throws Exception {
        DownloadV2Bean bean = stored("a.txt", "taskComplete", "100");

        assertFalse(rename(bean, " b.txt "));

        assertFalse(new File(dir, "a.txt").exists());
        assertTrue(new File(dir, "b.txt").isFile());
        assertEquals("b.txt", new DownloadDao(app).findByUrl("https://a.com/a.txt").getFileName());
        assertEquals(1, renamed.size());
    }

    @Test
    public void unfinishedDownloadIsNotRenamed() throws Exception {
        DownloadV2Bean bean = stored("c.txt", "running", "40");

        assertTrue(rename(bean, "d.txt"));

        assertTrue(new File(dir, "c.txt").isFile());
        assertFalse(new File(dir, "d.txt").exists());
        assertEquals("c.txt", new DownloadDao(app).findByUrl("https://a.com/c.txt").getFileName());
        assertTrue(renamed.isEmpty());
    }
}
