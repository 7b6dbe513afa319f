package com.garralia.extension;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import app.extension.bridge.ScriptRegistry;
import app.extension.bridge.UserScriptsApi;
import app.extension.model.ExtensionInfo;

@RunWith(RobolectricTestRunner.class)
public class ScriptInjectorMatchTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        ScriptRegistry.getInstance().removeScripts(null);
    }

    private String inject(ScriptInjector injector, ExtensionInfo info, String url) {
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        injector.injectScripts(view, info, url);
        return Shadows.shadowOf(view).getLastEvaluatedJavascript();
    }

    @Test
    public void onlyScriptsWhosePatternsMatchThePageAreInjected() throws Exception {
        File root = tmp.newFolder("extensions");
        File extDir = new File(root, "ext1");
        extDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(extDir, "cs.js"))) {
            out.write("window.csRan = 1;".getBytes(StandardCharsets.UTF_8));
        }
        ExtensionInfo info = new ExtensionInfo();
        info.id = "ext1";
        ExtensionInfo.ContentScript cs = new ExtensionInfo.ContentScript();
        cs.patterns.add("https://*.example.com/*");
        cs.files.add("cs.js");
        cs.runAt = "document_end";
        info.contentScripts.add(cs);

        ScriptRegistry.getInstance().removeScripts(null);
        new UserScriptsApi().handle(new String[]{"userScripts", "register"}, new JSONArray(
                "[{\"id\":\"a\",\"js\":[{\"code\":\"userA()\"}],\"matches\":[\"<all_urls>\"],"
                        + "\"excludeMatches\":[\"*://*.example.com/private/*\"]},"
                        + "{\"id\":\"b\",\"js\":[{\"code\":\"userB()\"}],\"matches\":[\"https://other.org/*\"]}]"),
                "1", result -> { });

        ScriptInjector injector = new ScriptInjector(root);
        String page = inject(injector, info, "https://www.example.com/index.html");
        assertTrue(page.contains("window.csRan = 1;"));
        assertTrue(page.contains("userA()"));
        assertFalse(page.contains("userB()"));

        // The excluded path drops the user script but keeps the content script.
        String excluded = inject(injector, info, "https://example.com/private/x");
        assertTrue(excluded.contains("window.csRan = 1;"));
        assertFalse(excluded.contains("userA()"));

        // "https" in the pattern does not match http, and a look-alike host is not a subdomain.
        assertFalse(inject(injector, info, "http://www.example.com/").contains("csRan"));
        assertFalse(inject(injector, info, "https://notexample.com/").contains("csRan"));
        assertTrue(inject(injector, info, "https://other.org/p").contains("userB()"));
    }
}
