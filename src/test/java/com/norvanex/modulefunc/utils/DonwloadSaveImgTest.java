package com.norvanex.modulefunc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Saving an image the page shows, through the redirects its server answers with. */
@RunWith(RobolectricTestRunner.class)
public class DonwloadSaveImgTest {

    @Test
    public void redirectToAnotherHostGetsNoCookiesButSameHostKeepsThem() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Map<String, String> cookies = new ConcurrentHashMap<>();
        HttpServer img = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 0), 0);
        img.createContext("/img.png", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            cookies.put("other", cookie == null ? "none" : cookie);
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(png);
            }
        });
        img.start();
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int sitePort = site.getAddress().getPort();
        site.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/start")) {
                exchange.getResponseHeaders().add("Set-Cookie", "step=1");
                exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + sitePort + "/next");
            } else {
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                cookies.put("same", cookie == null ? "none" : cookie);
                exchange.getResponseHeaders().add("Location", "http://localhost:" + img.getAddress().getPort() + "/img.png");
            }
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        site.start();
        File dir = Files.createTempDirectory("saveimg").toFile();
        File saved = new File(dir, "img.png");
        try {
            DonwloadSaveImg.donwloadImg(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + sitePort + "/start",
                    dir.getPath(), "img.png", "site=secret", "http://127.0.0.1:" + sitePort + "/page");
            for (int i = 0; i < 100 && saved.length() < png.length; i++) {
                Thread.sleep(100);
            }
            assertEquals(png.length, saved.length());
            assertTrue(cookies.get("same"), cookies.get("same").contains("site=secret") && cookies.get("same").contains("step=1"));
            assertEquals("none", cookies.get("other"));
        } finally {
            site.stop(0);
            img.stop(0);
        }
    }
}
