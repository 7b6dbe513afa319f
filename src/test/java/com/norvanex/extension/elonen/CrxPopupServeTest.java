package com.norvanex.extension.elonen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.norvanex.modulebase.beans.VellaNexCrxBean;
import browser.utils.VellaNexCrxMainFestUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.extension.model.ExtensionInfo;
import app.util.FileUtils;
import util.ZipExtractor;

@RunWith(RobolectricTestRunner.class)
public class CrxPopupServeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String MANIFEST = "{\"name\":\"__MSG_extName__\",\"version\":\"1.0\",\"manifest_version\":2,"
            + "\"description\":\"d\",\"browser_action\":{\"default_popup\":\"popup.html\",\"default_title\":\"T\"}}";

    @Test
    public void unpackedCrxPopupIsServedOnLoopbackWithTheBridgeConfig() throws Exception {
        File crx = tmp.newFile("demo.crx");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(crx))) {
            put(zip, "manifest.json", MANIFEST);
            put(zip, "_locales/en/messages.json", "{\"extName\":{\"message\":\"Demo Ext\"}}");
            put(zip, "popup.html", "<html><head><title>p</title></head><body>hello popup</body></html>");
        }
        File dir = tmp.newFolder("ext");
        ZipExtractor.unzip(crx, dir);

        String manifest = FileUtils.readText(VellaNexCrxMainFestUtil.findManifest(dir));
        File messages = VellaNexCrxMainFestUtil.findLocalesMessages(dir);
        VellaNexCrxBean bean = VellaNexCrxMainFestUtil.parseManifest(manifest, messages);
        assertEquals("Demo Ext", bean.getName());
        String popup = bean.getBrowser_action().getDefault_popup();
        assertEquals("popup.html", popup);

        ExtensionInfo info = new ExtensionInfo();
        info.id = bean.getID();
        info.manifest = manifest;
        info.messages = FileUtils.readText(messages);
        LocalHttpServer server = new LocalHttpServer(0, dir, info, RuntimeEnvironment.getApplication());
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getListeningPort() + "/";
            HttpURLConnection conn = (HttpURLConnection) new URL(base + popup).openConnection();
            assertEquals(200, conn.getResponseCode());
            assertTrue(conn.getContentType().startsWith("text/html"));
            String body = read(conn.getInputStream());
            // The config script sits right after <head>, ahead of the page's own markup.
            assertTrue(body, body.startsWith("<html><head>\n<script>window.__extensionConfigs"));
            assertTrue(body.contains("window.__currentExtensionId = '" + info.id + "'"));
            assertTrue(body.endsWith("<title>p</title></head><body>hello popup</body></html>"));

            assertEquals(404, ((HttpURLConnection) new URL(base + "missing.html").openConnection()).getResponseCode());
            assertEquals(403, ((HttpURLConnection) new URL(base + "_locales/../popup.html").openConnection()).getResponseCode());
        } finally {
            server.stop();
        }
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int r;
        while ((r = in.read(buf)) != -1) out.write(buf, 0, r);
        in.close();
        return out.toString("UTF-8");
    }
}
