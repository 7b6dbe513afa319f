package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.example.moduledatabase.sql.model.AutoFillBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import app.database.dao.AutoFillDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BookmarkPrefs;
import app.util.ZipUtils;

/**
 * C3: the local backup writes one zip of the chosen parts, and restoring its files brings the data
 * back (here the saved passwords).
 */
@RunWith(RobolectricTestRunner.class)
public class BackupSettleActivityTest {

    @After
    public void tearDown() {
        if (BrowserDbHelper.instance != null) {
            BrowserDbHelper.instance.close();
        }
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    @Test
    public void localBackupZipRestoresPasswords() throws Exception {
        AutoFillBean bean = new AutoFillBean();
        bean.setUrl("https://mail.example.com/login");
        bean.setUsername("ann");
        bean.setPassword("s3cret");
        AutoFillDao.save(bean, "onSubmitForm");
        // Only the passwords part (back5) is chosen.
        for (int i = 0; i < 5; i++) {
            BookmarkPrefs.setBoolean("back" + i, false);
        }
        BookmarkPrefs.setBoolean("back5", true);
        BackupSettleActivity activity = Robolectric.buildActivity(BackupSettleActivity.class).create().get();

        String zipPath = activity.exportAllData();

        assertNotNull(zipPath);
        assertTrue(new File(zipPath).isFile());
        for (AutoFillBean saved : AutoFillDao.getAllPasswords()) {
            AutoFillDao.deleteById(saved.getId());
        }
        File temp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "restore");
        ZipUtils.unzip(new File(zipPath), temp.getAbsolutePath());
        HashSet<String> paths = new HashSet<>();
        for (File file : temp.listFiles()) {
            paths.add(file.getAbsolutePath());
        }
        activity.importFromSet(paths, temp.getAbsolutePath() + "/");

        ArrayList<AutoFillBean> restored = AutoFillDao.getAllPasswords();
        assertEquals(1, restored.size());
        assertEquals("ann", restored.get(0).getUsername());
        assertEquals("s3cret", restored.get(0).getPassword());
    }
}
