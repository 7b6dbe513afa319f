package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.download.task.DownloadInfo;
import app.download.task.ResourceRequest;
import app.search.results.SniffVideoPanel;
import cn.vellanex.MainActivity;
import start.Taps;

/**
 * D5: a resource a page loads is checked by the sniffer (ResourceSniffer); a video joins the list
 * that the sniff panel shows and plays.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceSniffTest {
    private HttpServer server;
    private String base;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Taps.serve("/media/clip.mp4", "video/mp4", new byte[2048]);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    @Test
    public void aVideoThePageLoadsIsSniffedIntoTheVideoList() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String url = base + "/media/clip.mp4";
        // As the web view client reports each request the page makes: a script is no media and
        // stays out of the list, the video (reported twice) is checked once.
        activity.sniffResource(base + "/app.js", false, null, ResourceRequest.ParseMode.XIUTAN, null);
        activity.sniffResource(url, false, null, ResourceRequest.ParseMode.XIUTAN, null);
        activity.sniffResource(url, false, null, ResourceRequest.ParseMode.XIUTAN, null);
        waitFor(() -> !activity.sniffedResources.isEmpty());

        assertEquals(1, activity.sniffedResources.size());
        DownloadInfo info = activity.sniffedResources.get(0);
        assertEquals(ResourceRequest.MediaType2.VIDEO, info.getMediaType());
        assertEquals(url, info.getTitle());
        assertEquals(2048, info.getFileSize());
        assertEquals(1, activity.getInputHistory().getUpdateInputs().size());
        assertEquals(url, activity.getInputHistory().getUpdateInputs().get(0).getUrl());

        // The bottom bar's videos button opens the sniff panel, which lists and plays the video.
        app.prefs.BookmarkPrefs.setBoolean("GUANYINGMOSHIXIEYI", true);
        activity.openVideos();
        SniffVideoPanel panel = SniffVideoPanel.getInstance(activity);
        waitFor(() -> panel.getPlayerView() != null && url.equals(panel.getPlayerView().getUrl()));
        assertTrue(panel.isDialogShowing());
        GridView list = ReflectionHelpers.getField(panel, "gridView");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(url, panel.getPlayerView().getUrl());
        panel.releaseAll();
    }
}
