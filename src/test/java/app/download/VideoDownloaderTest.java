package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import download.TaskEventListener;
import download.TaskResultListener;
import fi.iki.elonen.NanoHTTPD;
import result.TaskResult;
import task.DownloadTask;
import util.FileUtils;

/** D3: an HLS playlist served over http is parsed through VideoDownloader, stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest {
    private NanoHTTPD server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new NanoHTTPD("127.0.0.1", 0) {
            @Override
            public Response serve(IHTTPSession session) {
                if (session.getUri().equals("/hls/index.m3u8")) {
                    return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl",
                            "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nseg0.ts\n#EXTINF:2.5,\nseg1.ts\n#EXT-X-ENDLIST\n");
                }
                if (session.getUri().equals("/live/index.m3u8")) {
                    return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl",
                            "#EXTM3U\n#EXTINF:4.0,\nseg0.ts\n");
                }
                return newFixedLengthResponse(Response.Status.OK, "video/mp4", "0123456789");
            }
        };
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        base = "http://127.0.0.1:" + server.getListeningPort();
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "vd");
        dir.mkdirs();
        FileUtils.getInstance().setDownloadDir(dir.getAbsolutePath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the listener's outcome; returns "success", "result", "end" or the failure text. */
    private String parse(DownloadTask task) throws Exception {
        final String[] outcome = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        VideoDownloader.getInstance().parseVideoInfoAsync(task, new TaskEventListener() {
            public void onStart(DownloadTask t) { }
            public void onSuccess(DownloadTask t) { outcome[0] = "success"; latch.countDown(); }
            public void onFail(Throwable e) { outcome[0] = "fail:" + e.getMessage(); latch.countDown(); }
            public void onCrash(Throwable e) { outcome[0] = "crash:" + e; latch.countDown(); }
            public void onEnd(DownloadTask t) { outcome[0] = "end"; latch.countDown(); }
            public void onResult(DownloadTask t, TaskResult r) { outcome[0] = "result"; latch.countDown(); }
        }, new HashMap<>());
        assertTrue(latch.await(20, TimeUnit.SECONDS));
        return outcome[0];
    }

    @Test
    public void playlistIsStoredWithAbsoluteSegmentsAndReadBack() throws Exception {
        DownloadTask task = new DownloadTask(base + "/hls/index.m3u8");
        assertEquals("result", parse(task));
        assertEquals(1, task.getStatus());
        assertEquals("m3u8", task.getType());
        assertTrue(new File(task.getFilePath(), "remote.m3u8").exists());

        final TaskResult[] read = new TaskResult[1];
        VideoDownloader.getInstance().readLocalM3u8(task, new TaskResultListener() {
            public void onSuccess(DownloadTask t, TaskResult r) { read[0] = r; }
            public void onError(DownloadTask t, Throwable e) { }
        });
        assertEquals(2, read[0].getSegments().size());
        assertEquals(base + "/hls/seg0.ts", read[0].getSegments().get(0));
        assertEquals(base + "/hls/seg1.ts", read[0].getSegments().get(1));
        assertEquals(6.5, read[0].getDuration(), 0.001);
    }

    @Test
    public void livePlaylistEndsWithStatusTwo() throws Exception {
        DownloadTask task = new DownloadTask(base + "/live/index.m3u8");
        assertEquals("end", parse(task));
        assertEquals(2, task.getStatus());
    }

    @Test
    public void plainFileGetsItsLengthAndBadUrlFails() throws Exception {
        DownloadTask file = new DownloadTask(base + "/movie.mp4");
        assertEquals("success", parse(file));
        assertEquals(10, file.getLength());
        assertNull(file.getType());
        assertEquals("fail:Cannot parse the request resource's schema", parse(new DownloadTask("ftp://x/y.m3u8")));
    }
}
