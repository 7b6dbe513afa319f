package browser.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import app.database.dao.AutoFillDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import com.opencsv.CSVWriter;
import com.opencsv.ICSVWriter;

/**
 * C4: saved passwords go out as CSV in the export's column layout and come back in through the
 * CSV import into the autofill table.
 */
@RunWith(RobolectricTestRunner.class)
public class PwCsvRiansToolTest {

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

    private static AutoFillBean login(String url, String user, String pw) {
        AutoFillBean bean = new AutoFillBean();
        bean.setUrl(url);
        bean.setUsername(user);
        bean.setPassword(pw);
        return bean;
    }

    @Test
    public void exportedCsvImportsBackIntoAutoFill() throws Exception {
        AutoFillDao.save(login("https://mail.example.com/login", "ann", "p,\"q\"1"), "onSubmitForm");
        AutoFillDao.save(login("https://shop.example.org/", "bob", "secret"), "onSubmitForm");

        // Same columns as PassWordRainsActivity's export.
        File csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pw.csv");
        try (ICSVWriter writer = new CSVWriter(new FileWriter(csv))) {
            writer.writeNext(new String[]{"url", "username", "password", "httpRealm", "formActionOrigin",
                    "guid", "timeCreated", "timeLastUsed", "timePasswordChanged"});
            for (AutoFillBean bean : AutoFillDao.getAllPasswords()) {
                writer.writeNext(new String[]{bean.getUrl(), bean.getUsername(), bean.getPassword(), "", "", "", "1", "1", "1"});
            }
        }
        for (AutoFillBean bean : AutoFillDao.getAllPasswords()) {
            AutoFillDao.deleteById(bean.getId());
        }

        List<AutoFillBean> imported = PwCsvRiansTool.importFromCsv(csv.getAbsolutePath());
        assertEquals(2, imported.size());
        for (AutoFillBean bean : imported) {
            AutoFillDao.save(bean, "onSubmitForm");
        }

        ArrayList<AutoFillBean> back = AutoFillDao.getAllPasswords();
        assertEquals(2, back.size());
        AutoFillBean ann = "ann".equals(back.get(0).getUsername()) ? back.get(0) : back.get(1);
        assertEquals("p,\"q\"1", ann.getPassword());
        // The import keeps only the origin of the url.
        assertEquals("https://mail.example.com", ann.getUrl());
        assertEquals("mail.example.com", ann.getHost());
    }

    @Test
    public void backslashesInExportedPasswordsComeBackUnchanged() throws Exception {
        // The export (CSVWriter) writes a backslash as it is, so the import must not take it for an
        // escape character (which would drop it and the quote after it).
        File csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pw_backslash.csv");
        try (ICSVWriter writer = new CSVWriter(new FileWriter(csv))) {
            writer.writeNext(new String[]{"url", "username", "password"});
            writer.writeNext(new String[]{"https://a.example.com/", "dom\\amy", "p\\w\\\"1\\"});
        }

        List<AutoFillBean> imported = PwCsvRiansTool.importFromCsv(csv.getAbsolutePath());

        assertEquals(1, imported.size());
        assertEquals("dom\\amy", imported.get(0).getUsername());
        assertEquals("p\\w\\\"1\\", imported.get(0).getPassword());
    }

    @Test
    public void importReadsLoginColumnsAndSkipsRowsWithoutWebUrl() throws Exception {
        File csv = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bw.csv");
        try (FileWriter writer = new FileWriter(csv)) {
            writer.write("folder,name,login_uri,login_username,login_password\n"
                    + ",Site,https://a.example.com/path?x=1,amy,pw1\n"
                    + ",App,androidapp://com.example,app,pw2\n"
                    + ",NoUser,https://b.example.com,,pw3\n");
        }

        List<AutoFillBean> imported = PwCsvRiansTool.importFromCsv(csv.getAbsolutePath());

        assertEquals(1, imported.size());
        assertEquals("https://a.example.com", imported.get(0).getUrl());
        assertEquals("amy", imported.get(0).getUsername());
        assertEquals("pw1", imported.get(0).getPassword());
    }
}
