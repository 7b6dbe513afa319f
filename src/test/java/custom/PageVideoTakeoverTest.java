package custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import app.download.task.ResourceRequest;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * 智能播放 (on by default): a page's video that the sniffer found gets the app's player over it once
 * the page reports where its video is (JSInterface.setVideoParm, from the 2 s page script); the
 * player's 网页播放 button takes it off again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageVideoTakeoverTest {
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
        UserSteps.closeShell(activity);
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    private static SuperPlayerView player(ViewGroup page) {
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i) instanceof SuperPlayerView) return (SuperPlayerView) page.getChildAt(i);
        }
        return null;
    }

    @Test
    public void theSniffedVideoPlaysInTheAppsPlayerOverThePageAndItsCloseRemovesIt() throws Exception {
        activity = UserSteps.startPastGuide();
        WebView page = UserSteps.openTab(activity, base + "/watch.html");
        // The web view client reports the video the page loads; the sniffer checks it.
        String video = base + "/media/clip.mp4";
        activity.sniffResource(video, false, null, ResourceRequest.ParseMode.XIUTAN, null);
        waitFor(() -> !activity.sniffedResources.isEmpty());

        // The page script reports its video's box: 40% of the window high, full width, 10% down.
        ((JsBridge) shadowOf(page).getJavascriptInterface("JSInterface")).setVideoParm(1, 0.4f, 1f, 0f, 0.1f);
        waitFor(() -> player(page) != null && video.equals(player(page).getUrl()));

        SuperPlayerView player = player(page);
        assertNotNull(player);
        assertEquals(video, player.getUrl());
        assertEquals(View.VISIBLE, player.getVisibility());

        // The player's close button (tv_useweb, back to the page's own player) takes it off the page.
        UserSteps.tap(player.findViewById(com.norvanex.moduleplayer.R.id.tv_useweb));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player(page));
        assertTrue(activity.getCurrentTab().getVideoview().isClosed());
    }
}
