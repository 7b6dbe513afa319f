package browser.ui.activities.settle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.prefs.BrowserSettings;
import app.util.FileUtils;

/**
 * C5: a page font picked in the web settings is put in place, sent to the font converter (a
 * server on this machine) and the converted web font it answers with is downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class FontSettleTest {
    private HttpServer server;
    private final byte[] woff = "wOFF-font-bytes".getBytes(StandardCharsets.UTF_8);
    private final byte[] ttf = "ttf-font-bytes".getBytes(StandardCharsets.UTF_8);
    private volatile String converted;
    private volatile int woffStatus = 200;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/convert", exchange -> {
            converted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            byte[] out = (base + "/files/Customized-Regular.woff").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.createContext("/files/", exchange -> {
            exchange.sendResponseHeaders(woffStatus, woffStatus == 200 ? woff.length : -1);
            if (woffStatus == 200) exchange.getResponseBody().write(woff);
            exchange.close();
        });
        server.createContext("/api/Upload/uploadtemp", exchange -> {
            byte[] out = "{\"code\":1,\"data\":\"https://cdn.example.org/fonts/custom.ttf\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        BrowserSettings.migrateFromPrefs(RuntimeEnvironment.getApplication());
        BrowserSettings.setString("MYUSESERVICEv2", base + "/api");
        BrowserSettings.setString("WOFFSERVER", base + "/convert");
        // A font the user imported earlier.
        Files.write(new File(new File(FileUtils.getCustomFontPath()).getParentFile(), "Kai.ttf").toPath(), ttf);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private File woffFile() {
        Application app = RuntimeEnvironment.getApplication();
        return new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Customized-Regular.woff");
    }

    /** Opens the web settings as the settings hub does and picks the page-font menu entry. */
    private void chooseFont(String label) throws Exception {
        WebSettleActivity activity = Robolectric.buildActivity(WebSettleActivity.class).setup().get();
        for (int i = 0; i < 100 && (activity.adapter == null || activity.adapter.getCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        int row = -1;
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            if (activity.adapter.getItem(i).getPos() == 507) row = i;
        }
        activity.listView.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(click(menu.getWindow().getDecorView(), label));
        ShadowLooper.idleMainLooper();
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aChosenFontIsConvertedAndItsWebFontDownloaded() throws Exception {
        chooseFont("Kai");
        waitFor(() -> woffFile().isFile());

        assertArrayEquals(woff, Files.readAllBytes(woffFile().toPath()));
        assertArrayEquals(ttf, Files.readAllBytes(new File(FileUtils.getCustomFontPath()).toPath()));
        assertTrue(converted.contains("ttf-font-bytes"));
        assertEquals("Kai", BrowserSettings.getString("UP_CHINAFONTNAME", ""));
        assertEquals("https://cdn.example.org/fonts/custom.ttf", BrowserSettings.getString("FONTABOT", ""));
    }

    @Test
    public void aFailedDownloadLeavesNoWebFontAndTheDefaultClearsTheFont() throws Exception {
        woffStatus = 404;
        woffFile().delete();
        chooseFont("Kai");
        waitFor(() -> converted != null);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(woffFile().exists());

        chooseFont(RuntimeEnvironment.getApplication().getString(com.norvanex.modulemain.R.string.moren));
        assertEquals("", BrowserSettings.getString("UP_CHINAFONTNAME", "x"));
        assertEquals("", BrowserSettings.getString("FONTABOT", "x"));
    }
}
