package browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvanex.modulebase.beans.VellaNexCrxBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import app.prefs.BookmarkPrefs;
import app.util.FileUtils;

/** X3: an unpacked extension is parsed (locale placeholders filled) and served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class VellaNexCrxUtilTest {

    /** Writes an unpacked extension whose name is __MSG_appName__, given (JSON text) only in locale. */
    private static File unpacked(File ext, String locale, String appName) throws Exception {
        FileUtils.writeFileText(new File(ext, "manifest.json"),
                "{\"name\":\"__MSG_appName__\",\"version\":\"1.0\",\"manifest_version\":2,\"description\":\"d\"}");
        FileUtils.writeFileText(new File(ext, "_locales/" + locale + "/messages.json"), "{\"appName\":{\"message\":\"" + appName + "\"}}");
        return ext;
    }

    @Test
    public void loadedExtensionGetsLocalizedNameStatusAndItsOwnPort() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crxtest");
        File ext = unpacked(new File(root, "demo"), "en", "Demo");
        BookmarkPrefs.setInt(BookmarkPrefs.crxStatus + "Demo", 1);

        VellaNexCrxUtil util = VellaNexCrxUtil.getInstance();
        int port = util.PORT;
        VellaNexCrxBean bean = util.loadCrx(ext, root);

        assertEquals("Demo", bean.getName());
        assertEquals(1, bean.getLocalStatus());
        assertEquals(port, bean.getPort());
        assertEquals(port + 1, util.PORT);
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/demo/manifest.json").openConnection();
        assertEquals(200, conn.getResponseCode());
        assertTrue(FileUtils.readStreamText(conn.getInputStream()).contains("\"manifest_version\":2"));
        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getCrxList().clear();
    }

    /** An extension localized only in another language, with quotes in its name, loads under that name. */
    @Test
    public void anExtensionWithAQuotedNameInItsOnlyLanguageLoads() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crxtest2");
        File ext = unpacked(new File(root, "quoted"), "de", "Der \\\"Beste\\\"");

        VellaNexCrxBean bean = VellaNexCrxUtil.getInstance().loadCrx(ext, root);

        assertEquals("Der \"Beste\"", bean == null ? null : bean.getName());
        com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getCrxList().clear();
    }
}
