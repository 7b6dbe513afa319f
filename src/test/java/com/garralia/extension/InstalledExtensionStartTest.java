package com.garralia.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import app.extension.model.ExtensionInfo;
import app.util.FileUtils;
import cn.vellanex.MainActivity;

/**
 * X3: an extension unpacked into the extensions folder is read at the browser's start (its
 * manifest through VellaNexCrxMainFestUtil: localized name, content scripts, popup) and its pages
 * are served on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class InstalledExtensionStartTest {
    private MainActivity main;

    @After
    public void tearDown() {
        if (main != null) EventBus.getDefault().unregister(main);
    }

    @Test
    public void anInstalledExtensionIsReadAndItsPopupServedAtStart() throws Exception {
        ExtensionRepository repository = ExtensionRepository.getInstance(RuntimeEnvironment.getApplication());
        File ext = new File(repository.getRoot(), "demoext");
        FileUtils.writeFileText(new File(ext, "manifest.json"), "{\"name\":\"__MSG_appName__\",\"version\":\"2.1\",\"manifest_version\":2,"
                + "\"content_scripts\":[{\"matches\":[\"https://example.org/*\"],\"js\":[\"content.js\"]}],"
                + "\"browser_action\":{\"default_popup\":\"popup.html\"}}");
        FileUtils.writeFileText(new File(ext, "_locales/en/messages.json"), "{\"appName\":{\"message\":\"Demo Tools\"}}");
        FileUtils.writeFileText(new File(ext, "popup.html"), "<html><body>demo popup</body></html>");
        repository.reload();

        main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ExtensionInfo info = repository.getInfo("demoext");
        assertEquals("Demo Tools", info.title);
        assertTrue(info.contentScripts.get(0).matches("https://example.org/page"));
        assertEquals("popup.html", ExtensionManager.popupPage(info));
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + info.getPort() + "/popup.html").openConnection();
        assertEquals(200, conn.getResponseCode());
        assertTrue(FileUtils.readStreamText(conn.getInputStream()).contains("demo popup"));
    }
}
