package com.norvanex.moduleuser.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.view.JsEditDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.database.dao.MySptDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BrowserSettings;
import browser.ui.activities.SettingsActivity;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * X2: with the old script manager chosen in the settings, the menu's script action (menu code 37)
 * opens it; it lists the installed script, whose run switch decides whether it runs on a matching
 * page, and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptManagerTest {
    private static final String SCRIPT = "// ==UserScript==\n// @name Demo\n// @version 1.0\n"
            + "// @match https://*.example.com/*\n// ==/UserScript==\nwindow.demoRan = 1;";
    private MainActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    /** The tab shows url, as its web view reports; the last script the page was given. */
    private String pageLoaded(String url) {
        activity.navigateTo(url);
        WebView page = (WebView) activity.webTab.getCurrentChild();
        page.evaluateJavascript("", null);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void theManagerListsSwitchesAndDeletesAScriptThatRunsOnItsPages() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        // A script installed from its page (the install dialog, for example.com).
        JsEditDialog install = new JsEditDialog(activity);
        install.show();
        install.showWithData(SCRIPT, "Demo1.0", "", "intro", "https://site/demo.user.js", "example.com");
        install.saveBean();

        // Settings: the old script manager.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(activity, SettingsActivity.class)).setup().get();
        Taps.tap(settings.getString(R.string.scriptmanagesettle));
        UserSteps.find(settings, "ll_old_script").performClick();

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "37"));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SupportJSActivity.class.getName(), opened.getComponent().getClassName());
        SupportJSActivity manager = Robolectric.buildActivity(SupportJSActivity.class, opened).setup().get();
        for (int i = 0; i < 100 && Taps.text("Demo1.0") == null; i++) {
            Thread.sleep(30);
        }
        assertNotNull(Taps.text("Demo1.0"));

        assertTrue(pageLoaded("https://www.example.com/a").contains("window.demoRan = 1;"));
        assertFalse(pageLoaded("https://other.org/").contains("demoRan"));

        // The row's run switch off: the script no longer runs.
        UserSteps.tap(UserSteps.find(manager, "sc_open"));
        assertFalse(pageLoaded("https://www.example.com/b").contains("demoRan"));

        Taps.text("Demo1.0").performLongClick();
        Taps.tap(manager.getString(R.string.delete));
        assertNull(Taps.text("Demo1.0"));
        assertEquals(0, MySptDao.getAllParsed().size());
    }
}
