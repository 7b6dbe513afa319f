package custom;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garralia.extension.ExtensionRepository;
import com.norvanex.modulemain.R;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.prefs.BrowserSettings;
import app.util.ActivityLauncher;
import app.util.FileUtils;
import browser.ui.activities.settle.PlugSettleActivity;
import ownapi.OwnApiServer;
import start.Screens;

/** The extension manager (custom.PlugActivity), started by name as its callers start it. */
@RunWith(RobolectricTestRunner.class)
public class PlugActivityTest {
    private ExtensionRepository repository;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(ExtensionRepository.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        repository = ExtensionRepository.getInstance(app);
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(ExtensionRepository.class, "instance", null);
    }

    /** Starts the own server's stand-in on a free port with this data file and points the app at it. */
    private static String ownApi(String dataFile) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        OwnApiServer.main(new String[]{String.valueOf(port), dataFile});
        BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:" + port + "/api");
        return "http://127.0.0.1:" + port;
    }

    /** The extension settings row lists the installed extensions and those the own server offers. */
    @Test
    public void settingsRowListsInstalledAndServedExtensions() throws Exception {
        FileUtils.writeFileText(new File(repository.getRoot(), "toolsext/manifest.json"), "{\"name\":\"Demo Tools\",\"version\":\"1\"}");
        repository.reload();
        ownApi("stubs/ownapi/own-api-data.json");
        PlugSettleActivity settle = Robolectric.buildActivity(PlugSettleActivity.class).setup().get();

        Screens.tapRow(settle.listView, 37);
        PlugActivity plug = Screens.openStarted();
        Screens.settle(() -> Screens.texts(plug).contains("Dark Reader"), 10000);
        String shown = Screens.texts(plug);
        assertTrue(shown, shown.contains("Demo Tools") && shown.contains("Dark Reader") && shown.contains(plug.getString(R.string.install)));
    }

    /** A page's "plug:<id>" text installs that extension from the address the own server gives for it (a .crx). */
    @Test
    public void plugIdFromAPageIsInstalledAndListed() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write("{\"name\":\"Page Helper\",\"version\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream crx = new ByteArrayOutputStream();
        crx.write(new byte[]{'C', 'r', '2', '4', 3, 0, 0, 0, 4, 0, 0, 0, 9, 9, 9, 9});
        crx.write(zip.toByteArray());
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/helper.crx", ex -> {
            ex.sendResponseHeaders(200, crx.size());
            ex.getResponseBody().write(crx.toByteArray());
            ex.close();
        });
        files.start();
        File data = File.createTempFile("own-api", ".json");
        Files.write(data.toPath(), ("{\"pages\":{},\"extensions\":{\"lists\":[{\"name\":\"Page Helper\",\"crxkey\":\"helperext\",\"status\":1,"
                + "\"icon_image\":\"\",\"intro\":\"\",\"downloadurl\":\"http://127.0.0.1:" + files.getAddress().getPort() + "/helper.crx\"}]}}")
                .getBytes(StandardCharsets.UTF_8));
        ownApi(data.getPath());

        ActivityLauncher.startPlugActivityWithId(Robolectric.buildActivity(PlugSettleActivity.class).setup().get(), "helperext");
        PlugActivity plug = Screens.openStarted();
        try {
            Screens.settle(() -> Screens.texts(plug).split("Page Helper", -1).length == 3, 10000);
        } finally {
            files.stop(0);
        }
        assertNotNull(repository.getInfo("helperext"));
        // Listed as running, and in the server's list without the install mark.
        String shown = Screens.texts(plug);
        assertTrue(shown, shown.split("Page Helper", -1).length == 3 && !shown.contains(plug.getString(R.string.install)));
    }
}
