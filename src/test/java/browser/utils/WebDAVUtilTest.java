package browser.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class WebDAVUtilTest {

    private HttpServer server;
    private final Map<String, byte[]> store = new TreeMap<>();
    private String auth;
    private Context context;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/dav/", this::handle);
        server.start();
        context = RuntimeEnvironment.getApplication();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/dav";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // A tiny WebDAV folder: PUT stores, GET reads, DELETE removes, PROPFIND lists with Depth 1.
    private void handle(HttpExchange exchange) throws IOException {
        auth = exchange.getRequestHeaders().getFirst("Authorization");
        String path = exchange.getRequestURI().getRawPath();
        byte[] body = new byte[0];
        int code = 200;
        switch (exchange.getRequestMethod()) {
            case "PUT":
                store.put(path, readAll(exchange.getRequestBody()));
                code = 201;
                break;
            case "GET":
                body = store.get(path);
                if (body == null) {
                    code = 404;
                    body = new byte[0];
                }
                break;
            case "DELETE":
                store.remove(path);
                code = 204;
                break;
            case "PROPFIND":
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><D:multistatus xmlns:D=\"DAV:\">"
                        + "<D:response><D:href>/dav/</D:href><D:propstat><D:prop><D:resourcetype><D:collection/></D:resourcetype></D:prop></D:propstat></D:response>");
                int second = 0;
                for (Map.Entry<String, byte[]> e : store.entrySet()) {
                    second++;
                    xml.append("<D:response><D:href>").append(e.getKey()).append("</D:href><D:propstat><D:prop>")
                            .append("<D:getcontentlength>").append(e.getValue().length).append("</D:getcontentlength>")
                            .append("<D:getlastmodified>Mon, 14 Dec 2026 10:00:").append(String.format("%02d", second))
                            .append(" GMT</D:getlastmodified><D:resourcetype/></D:prop></D:propstat></D:response>");
                }
                body = xml.append("</D:multistatus>").toString().getBytes(StandardCharsets.UTF_8);
                code = 207;
                break;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void uploadListAndDownloadBackup() throws Exception {
        WebDAVUtil util = new WebDAVUtil();
        util.saveConfig(context, base, "user", "pw");
        File local = new File(context.getCacheDir(), "yjdata_1.back");
        byte[] data = "backup-archive".getBytes(StandardCharsets.UTF_8);
        Files.write(local.toPath(), data);
        store.put("/dav/notes.txt", new byte[]{1});

        String remote = util.upload(context, local, null);
        List<WebDAVUtil.RemoteFile> files = util.listBackups(context);
        File restored = new File(context.getCacheDir(), "restored.back");
        util.download(context, restored, files.get(0).getPath(), null);

        assertEquals(base + "/yjdata_1.back", remote);
        assertEquals(1, files.size());
        assertEquals("yjdata_1.back", files.get(0).getName());
        assertEquals(data.length, files.get(0).getSize());
        assertArrayEquals(data, Files.readAllBytes(restored.toPath()));
        assertTrue(auth.startsWith("Basic "));
    }

    @Test
    public void uploadKeepsOnlyTheNewestBackups() throws Exception {
        WebDAVUtil util = new WebDAVUtil();
        util.saveConfig(context, base + "/", "", "");
        for (int i = 0; i < WebDAVUtil.MAX_BACKUPS; i++) {
            store.put("/dav/old" + i + ".back", new byte[]{2});
        }
        File local = new File(context.getCacheDir(), "zz_new.back");
        Files.write(local.toPath(), new byte[]{3});

        util.upload(context, local, null);

        // The server gives later dates to later names, so old0 is the oldest and is the one dropped.
        assertEquals(WebDAVUtil.MAX_BACKUPS, store.size());
        assertTrue(store.containsKey("/dav/zz_new.back"));
        assertTrue(!store.containsKey("/dav/old0.back"));
    }

    @Test
    public void missingFileIsBackupNotFound() throws Exception {
        WebDAVUtil util = new WebDAVUtil();
        util.saveConfig(context, base, "", "");
        try {
            util.download(context, new File(context.getCacheDir(), "x.back"), base + "/none.back", null);
            fail();
        } catch (WebDAVUtil.BackupNotFoundException expected) {
            assertEquals("HTTP 404", expected.getMessage());
        }
    }
}
