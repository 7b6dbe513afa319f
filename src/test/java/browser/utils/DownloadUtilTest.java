package browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.liulishuo.okdownload.OkDownload;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import app.database.dao.DownloadDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.util.FileUtils;
import browser.service.DownloadService;

/**
 * D1, W3: a file confirmed in the download dialog runs in the download service, in the foreground
 * with its notification, and ends as a finished row.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {
    private static final byte[] BODY = "0123456789".getBytes();
    private Application app;
    private HttpServer server;
    private File dir;
    private final java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        try {
            OkDownload.setSingletonInstance(new OkDownload.Builder(app).build());
        } catch (IllegalArgumentException alreadySet) {
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.bin", exchange -> {
            try {
                // The file is sent once the test has seen the download under way.
                release.await(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        server.start();
        // App-specific storage: the service keeps the file where it was downloaded.
        dir = new File(FileUtils.getExternalStorageRoot() + "/Android/data/" + app.getPackageName() + "/files/Download");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ReflectionHelpers.setStaticField(DownloadUtil.class, "mInstance", null);
        BrowserDbHelper helper = ReflectionHelpers.getStaticField(BrowserDbHelper.class, "instance");
        if (helper != null) helper.close();
        ReflectionHelpers.setStaticField(BrowserDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    @Test
    public void fileDownloadIsRecordedAndCompleted() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/f.bin";
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // What the download dialog's callback runs once the name and folder are confirmed.
        DownloadUtil.getInstance(activity).downloadFileInternal(url, "ua", BODY.length, dir.getPath(), "f.bin", "");
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            Thread.sleep(50);
            intent = shadowOf(app).getNextStartedService();
        }
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
        // W3: the download runs in the foreground, under its notification named after the file.
        android.app.Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("f.bin", shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        release.countDown();

        DownloadV2Bean row = null;
        for (int i = 0; i < 200; i++) {
            row = new DownloadDao(app).findByNameAndUrl(url, "f.bin");
            if (row != null && "taskComplete".equals(row.getStatus())) break;
            Thread.sleep(50);
        }
        assertNotNull(row);
        assertEquals("taskComplete", row.getStatus());
        assertEquals("100", row.getProgress());
        assertTrue(new File(dir, "f.bin").isFile());
        assertEquals(new String(BODY), new String(Files.readAllBytes(new File(dir, "f.bin").toPath())));
        // Once it is done the service leaves the foreground.
        for (int i = 0; i < 100 && !shadowOf(service).isForegroundStopped(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
