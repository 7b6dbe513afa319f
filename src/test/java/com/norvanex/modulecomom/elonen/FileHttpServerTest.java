package com.norvanex.modulecomom.elonen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileHttpServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void servesTheFileAtItsAbsolutePath() throws Exception {
        // As RemotePlayLauncher casts a local video: the root is the file, the URL path its path.
        File video = tmp.newFile("clip.mp4");
        byte[] bytes = new byte[10000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        FileHttpServer server = new FileHttpServer(0, video);
        server.start();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getListeningPort() + video.getAbsolutePath()).openConnection();
            assertEquals(200, conn.getResponseCode());
            assertEquals("video/mp4", conn.getContentType());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int r;
                while ((r = in.read(buf)) != -1) body.write(buf, 0, r);
            }
            assertArrayEquals(bytes, body.toByteArray());
        } finally {
            server.stop();
        }
    }
}
