package browser.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.modulefunc.utils.SnackBarManager;
import com.norvanex.modulemain.R;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.database.dao.DownloadDao;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import browser.service.DownloadService;
import browser.utils.DownloadUtil;
import browser.utils.ResideUtil;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * A file a page offers (content-disposition attachment) is offered under the page's name, with the
 * sheet's download button, and is kept in the app's download folder; the downloads screen lists it
 * without the download error banner.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageDownloadTest {
    private static final String BODY = "quarterly numbers";
    private HttpServer server;
    private MainActivity activity;
    private DownloadedActivity downloads;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        if (downloads != null) EventBus.getDefault().unregister(downloads);
        server.stop(0);
        DownloadUtil.release();
        ResideUtil.release();
        // The snackbar singleton keeps its view of this activity (the downloads button releases it).
        SnackBarManager.getInstance().release();
        // The menu asks the cross-device floating manager for its state, which keeps this activity.
        HuLianFloatingManager.getInstance(activity).release();
        BrowserDbHelper helper = ReflectionHelpers.getStaticField(BrowserDbHelper.class, "instance");
        if (helper != null) helper.close();
        ReflectionHelpers.setStaticField(BrowserDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private static void waitFor(BooleanSupplier state) throws Exception {
        for (int i = 0; i < 200 && !state.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts the site's server, then the shell, which opens the site's page in its tab; the site's address. */
    private String openPageOf(HttpServer site) {
        site.start();
        String address = "http://127.0.0.1:" + site.getAddress().getPort();
        // External storage as a device lays it out: the app's own folders under the shared root.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        activity = UserSteps.startPastGuide();
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, address + "/page"));
        ShadowLooper.idleMainLooper();
        return address;
    }

    @Test
    public void aFileThePageOffersIsKeptInTheDownloadFolderUnderItsName() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] out = (exchange.getRequestURI().getPath().equals("/get") ? BODY : "<p>report</p>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=report.txt");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        String site = openPageOf(server);

        // The page's link answers with an attachment: WebView hands it to the tab's download listener.
        WebView page = (WebView) activity.webTab.getCurrentChild();
        shadowOf(page).getDownloadListener().onDownloadStart(site + "/get", "ua", "attachment; filename=report.txt",
                "text/plain", BODY.length());
        waitFor(() -> Taps.text(activity.getString(R.string.open)) != null);
        Taps.tap(activity.getString(R.string.open));
        waitFor(() -> Taps.text("report.txt") != null);
        assertNotNull(Taps.text(activity.getString(R.string.HomeActivity_download_file)));
        assertNotNull(Taps.text("report.txt"));
        // The sheet's buttons read what they do.
        assertEquals(R.id.ml_close, Taps.text(activity.getString(R.string.cancel)).getId());
        assertEquals(R.id.ml_download, Taps.text(activity.getString(R.string.download)).getId());
        Taps.tap(activity.getString(R.string.download));

        // Android starts the download service the app asks for.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity.getApplication()).getNextStartedService()) != null);
        Robolectric.buildService(DownloadService.class, started[0]).create().startCommand(0, 1);
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "report.txt");
        waitFor(() -> saved.length() == BODY.length());
        assertEquals(BODY, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // The snackbar's button opens the downloads screen.
        Taps.tap(activity.getString(R.string.opendown));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // (past the notification permission request the download sheet made)
        while (opened != null && opened.getComponent() == null) opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadedActivity.class.getName(), opened.getComponent().getClassName());
        downloads = Robolectric.buildActivity(DownloadedActivity.class, opened).setup().get();
        // The finished row offers to open the file (a failed one offers to retry).
        waitFor(() -> Taps.text("report.txt") != null && Taps.text(activity.getString(R.string.open)) != null);
        assertNotNull(Taps.text("report.txt"));
        assertNotNull(Taps.text(activity.getString(R.string.open)));
        assertNotNull(Taps.text(activity.getString(R.string.error_tip)));
        assertNull(Taps.text(activity.getString(R.string.download_error_2)));
    }

    @Test
    public void twoPicturesSavedOneAfterTheOtherEachKeepTheirOwnNameAndBytes() throws Exception {
        byte[] first = {(byte) 0x89, 'P', 'N', 'G', 1};
        byte[] second = {(byte) 0x89, 'P', 'N', 'G', 2, 2};
        CountDownLatch secondStarted = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The first picture's bytes arrive only once the user has started the second download.
            if (path.equals("/first.png") && exchange.getRequestMethod().equals("GET")) {
                try {
                    secondStarted.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            byte[] out = path.equals("/first.png") ? first : path.equals("/second.png") ? second
                    : "<p>pictures</p>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        String site = openPageOf(server);

        // The page offers two pictures one after the other; the user downloads both from the sheet.
        WebView page = (WebView) activity.webTab.getCurrentChild();
        DownloadDao records = new DownloadDao(activity);
        for (String name : new String[]{"first.png", "second.png"}) {
            shadowOf(page).getDownloadListener().onDownloadStart(site + "/" + name, "ua", "attachment; filename=" + name,
                    "image/png", 0);
            waitFor(() -> Taps.text(activity.getString(R.string.open)) != null);
            Taps.tap(activity.getString(R.string.open));
            waitFor(() -> Taps.text(name) != null);
            Taps.tap(activity.getString(R.string.download));
            waitFor(() -> records.findByUrl(site + "/" + name) != null);
            ShadowLooper.idleMainLooper();
        }
        secondStarted.countDown();

        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File firstSaved = new File(folder, "first.png");
        File secondSaved = new File(folder, "second.png");
        waitFor(() -> firstSaved.length() == first.length && secondSaved.length() == second.length);
        assertArrayEquals(first, Files.readAllBytes(firstSaved.toPath()));
        assertArrayEquals(second, Files.readAllBytes(secondSaved.toPath()));
        // Each kept download's tip comes half a second after its record; the last one shows before the screen goes.
        Thread.sleep(1000);
        waitFor(() -> Taps.text(activity.getString(R.string.opendown)) != null);
    }
}
