package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.norvanex.modulemain.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.database.dao.AutoFillDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BookmarkPrefs;
import browser.utils.WebDAVUtil;

/**
 * C6: the WebDAV export asks for the server first, checks it (ValidateConfigTask) and keeps it,
 * then the export (ExportTask) packs the chosen data and uploads it there.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupWebDavTest {
    private HttpServer server;
    private final Map<String, byte[]> stored = new TreeMap<>();
    private volatile int status = 207;
    private String base;
    private BackupSettleActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dav/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/dav";
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (BrowserDbHelper.instance != null) {
            BrowserDbHelper.instance.close();
        }
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = new byte[0];
        int code = status;
        if (code == 207 || code == 200) {
            switch (exchange.getRequestMethod()) {
                case "PUT":
                    stored.put(path, exchange.getRequestBody().readAllBytes());
                    code = 201;
                    break;
                case "PROPFIND":
                    body = "<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\"><D:response><D:href>/dav/</D:href><D:propstat><D:prop><D:resourcetype><D:collection/></D:resourcetype></D:prop></D:propstat></D:response></D:multistatus>"
                            .getBytes(StandardCharsets.UTF_8);
                    code = 207;
                    break;
                default:
                    code = 204;
            }
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the backup screen as the settings hub does and taps "export to WebDAV". */
    private void tapWebDavExport() throws Exception {
        activity = Robolectric.buildActivity(BackupSettleActivity.class).setup().get();
        waitFor(() -> activity.adapter != null && activity.adapter.getCount() > 0);
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (activity.adapter.getItem(i).getPos() == 451) {
                activity.listView.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void webDavExportChecksTheServerThenUploadsTheChosenData() throws Exception {
        AutoFillBean bean = new AutoFillBean();
        bean.setUrl("https://mail.example.com/login");
        bean.setUsername("ann");
        bean.setPassword("s3cret");
        AutoFillDao.save(bean, "onSubmitForm");
        for (int i = 0; i < 5; i++) {
            BookmarkPrefs.setBoolean("back" + i, false);
        }
        BookmarkPrefs.setBoolean("back5", true);

        tapWebDavExport();
        pressOk(base);
        waitFor(() -> activity.getWindow().getDecorView().findViewById(R.id.tv_confirm) != null);
        assertEquals(base, new WebDAVUtil().getConfig(activity).getUrl());

        activity.getWindow().getDecorView().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> !stored.isEmpty());
        // The upload ends with its success message, so none of its steps runs after this test.
        String uploaded = activity.getString(R.string.webdav_export_success_message, "");
        BooleanSupplier told = () -> start.Taps.windows().stream().anyMatch(w -> start.Screens.texts(w).contains(uploaded));
        waitFor(told);
        assertTrue(told.getAsBoolean());

        assertEquals(1, stored.size());
        String name = stored.keySet().iterator().next();
        assertTrue(name, name.startsWith("/dav/yjdata_") && name.endsWith(".back"));
        boolean hasPasswords = false;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(stored.get(name)))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                hasPasswords |= e.getName().endsWith(".back") && e.getName().contains("password");
            }
        }
        assertTrue(hasPasswords);
    }

    @Test
    public void aServerThatRefusesOrAnEmptyAddressIsNotKept() throws Exception {
        tapWebDavExport();
        pressOk("");
        // An empty address keeps the dialog open for a correction and keeps nothing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", new WebDAVUtil().getConfig(activity).getUrl());

        status = 401;
        pressOk(base);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getShownDialogs().size() > 1);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("", new WebDAVUtil().getConfig(activity).getUrl());
    }

    private void pressOk(String url) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        ((EditText) content.findViewById(R.id.et_webdav_url)).setText(url);
        ((EditText) content.findViewById(R.id.et_webdav_username)).setText("ann");
        ((EditText) content.findViewById(R.id.et_webdav_password)).setText("pw");
        clickText(content, activity.getString(R.string.sure));
        ShadowLooper.idleMainLooper();
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
