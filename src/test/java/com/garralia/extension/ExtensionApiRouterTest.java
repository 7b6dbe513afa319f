package com.garralia.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.extension.bridge.ScriptRegistry;
import app.extension.model.ExtensionInfo;
import model.ScriptEntry;

@RunWith(RobolectricTestRunner.class)
public class ExtensionApiRouterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Map<Integer, String> answers = new HashMap<>();

    private ExtensionApiRouter router() throws Exception {
        // The application initialises MMKV at start; storage keeps its areas there.
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        ExtensionInfo info = new ExtensionInfo();
        info.id = "ext1";
        return new ExtensionApiRouter(app, info, null, tmp.getRoot());
    }

    private void call(ExtensionApiRouter router, int id, String api, String args) {
        router.handleApiCall("{\"id\":" + id + ",\"api\":\"" + api + "\",\"args\":" + args + "}", "tab",
                (callId, json) -> answers.put(callId, json));
    }

    @Test
    public void storageCallsAreAnsweredThroughTheBridge() throws Exception {
        ExtensionApiRouter router = router();
        call(router, 1, "storage.local.set", "[{\"color\":\"red\",\"n\":3}]");
        call(router, 2, "storage.local.get", "[\"color\"]");
        // Defaults fill only the keys that are not stored.
        call(router, 3, "storage.local.get", "[{\"n\":0,\"missing\":5}]");
        call(router, 4, "nosuch.api", "[]");

        assertEquals("null", answers.get(1));
        assertEquals("red", new JSONObject(answers.get(2)).getString("color"));
        JSONObject withDefaults = new JSONObject(answers.get(3));
        assertEquals(3, withDefaults.getInt("n"));
        assertEquals(5, withDefaults.getInt("missing"));
        assertEquals("{\"error\": \"Unknown API\"}", answers.get(4));
    }

    @Test
    public void registeredUserScriptFollowsItsMatchAndExcludePatterns() throws Exception {
        ExtensionApiRouter router = router();
        call(router, 1, "userScripts.register", "[{\"id\":\"s1\",\"js\":[{\"code\":\"a()\"},{\"code\":\"b()\"}],"
                + "\"matches\":[\"*://*.example.com/*\"],\"excludeMatches\":[\"*://*.example.com/private/*\"]}]");
        assertEquals("null", answers.get(1));

        List<ScriptEntry> scripts = ScriptRegistry.getInstance().getScripts();
        assertEquals(1, scripts.size());
        ScriptEntry s = scripts.get(0);
        assertEquals("a()\nb()", s.js);
        assertEquals("document_idle", s.runAt);
        assertTrue(s.matches("https://example.com/page"));
        assertTrue(s.matches("http://www.example.com:8080/a?b"));
        assertFalse(s.matches("https://example.com/private/x"));
        assertFalse(s.matches("https://notexample.com/page"));
        assertFalse(s.matches("ftp://example.com/page"));

        call(router, 2, "userScripts.unregister", "[{\"ids\":[\"s1\"]}]");
        assertTrue(ScriptRegistry.getInstance().getScripts().isEmpty());
    }
}
