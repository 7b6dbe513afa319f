package com.norvanex.moduleuser.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import app.database.dao.MySptDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.util.HashUtils;

@RunWith(RobolectricTestRunner.class)
public class JsEditDialogInstallTest {

    private static final String SCRIPT = "// ==UserScript==\n// @name Demo\n// @version 1.0\n"
            + "// @match https://*.example.com/*\n// ==/UserScript==\nalert(1);";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
    }

    @After
    public void tearDown() {
        // Each test gets a fresh database file, so the shared handles are dropped.
        if (BrowserDbHelper.instance != null) {
            BrowserDbHelper.instance.close();
        }
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    @Test
    public void installedScriptIsStoredOnceWithItsHostRuleAndListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JsEditDialog dialog = new JsEditDialog(activity);
        dialog.initViews();

        // What the install task hands over: name plus version, the page it came from, the host.
        dialog.showWithData(SCRIPT, "Demo1.0", "", "intro", "https://site/demo.user.js", "example.com");
        dialog.saveBean();
        ArrayList<MySptBean> stored = MySptDao.getAllParsed();
        assertEquals(1, stored.size());
        JSFromNetBean detail = stored.get(0).getDetail();
        assertEquals("Demo1.0", detail.getJsname());
        assertEquals(SCRIPT, detail.getJsconttent());
        assertEquals("https://site/demo.user.js", detail.getJscourse());
        // A plain host becomes a contains-anywhere pattern.
        assertEquals(".*example.com.*", detail.getJscondition());
        assertEquals(HashUtils.md5("Demo1.0"), stored.get(0).getMd5());

        // Installing the same name again replaces the row; "*" means every host (empty rule).
        dialog.showWithData(SCRIPT, "Demo1.0", "", "intro", "https://site/demo.user.js", "*");
        dialog.saveBean();
        stored = MySptDao.getAllParsed();
        assertEquals(1, stored.size());
        assertEquals("", stored.get(0).getDetail().getJscondition());

        // Without a name nothing is stored.
        dialog.showWithData("alert(2);", "", "", "", "", "other.org");
        dialog.saveBean();
        assertEquals(1, MySptDao.getAllParsed().size());
    }
}
