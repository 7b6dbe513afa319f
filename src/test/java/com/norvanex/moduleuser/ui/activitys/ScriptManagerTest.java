package com.norvanex.moduleuser.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.view.JsEditDialog;

import com.garralia.extension.ExtensionRepository;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.database.dao.MySptDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BrowserSettings;
import browser.ui.activities.SettingsActivity;
import cn.vellanex.MainActivity;
import start.Screens;
import start.Taps;
import start.UserSteps;

/**
 * X2: with the old script manager chosen in the settings, the menu's script action (menu code 37)
 * opens it; it lists the installed script, whose run switch decides whether it runs on a matching
 * page, and deletes it; X3: an extension file picked there is installed.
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
        browser.view.JsWindowUtil.getInstance(activity).dismiss();
        ReflectionHelpers.setStaticField(browser.view.JsWindowUtil.class, "instance", null);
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

    @Test
    public void withNoScriptInstalledTheStoreListsTheServersScriptAndATapInstallsIt() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        SupportJSActivity manager = Robolectric.buildActivity(SupportJSActivity.class, new Intent(activity, SupportJSActivity.class)).setup().get();
        UserSteps.find(manager, "iv_more").performClick();
        Taps.tap(manager.getString(R.string.js_store));
        android.widget.ListView list = manager.findViewById(R.id.mylist);
        assertTrue(Screens.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
        assertTrue(Screens.settle(() -> list.getChildCount() == 1, 2000));
        UserSteps.tap(list.getChildAt(0));
        assertEquals("0", ((com.example.moduledatabase.sql.model.JSForListViewNetBean) list.getAdapter().getItem(0)).getOpen());
    }

    /** X3: a .crx picked in the script manager ("from local") is installed into the extensions folder. */
    @Test
    public void aCrxPickedInTheScriptManagerIsInstalled() throws Exception {
        activity = UserSteps.startPastGuide();
        File crx = new File(activity.getCacheDir(), "pickedext.crx");
        try (FileOutputStream file = new FileOutputStream(crx)) {
            file.write(new byte[]{'C', 'r', '2', '4', 3, 0, 0, 0, 4, 0, 0, 0, 9, 9, 9, 9});
            ZipOutputStream zip = new ZipOutputStream(file);
            zip.putNextEntry(new ZipEntry("manifest.json"));
            zip.write("{\"name\":\"Picked\",\"version\":\"1\"}".getBytes(StandardCharsets.UTF_8));
            zip.finish();
        }
        ReflectionHelpers.setStaticField(ExtensionRepository.class, "instance", null);
        try {
            SupportJSActivity manager = Robolectric.buildActivity(SupportJSActivity.class, new Intent(activity, SupportJSActivity.class)).setup().get();
            UserSteps.find(manager, "iv_more").performClick();
            Taps.tap(manager.getString(R.string.form_local));
            Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
            shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(crx)));
            ExtensionRepository repository = ExtensionRepository.getInstance(activity);
            Screens.settle(() -> repository.getInfo("pickedext") != null, 5000);
            assertEquals("Picked", new JSONObject(repository.getInfo("pickedext").manifest).getString("name"));
        } finally {
            ReflectionHelpers.setStaticField(ExtensionRepository.class, "instance", null);
        }
    }

    /** X2: the manager's "running scripts" closes it and shows the page's script window. */
    @Test
    public void runningScriptsShowsThePagesScriptWindow() throws Exception {
        activity = UserSteps.startPastGuide();
        SupportJSActivity manager = Robolectric.buildActivity(SupportJSActivity.class, new Intent(activity, SupportJSActivity.class)).setup().get();
        UserSteps.find(manager, "iv_more").performClick();
        Taps.tap(manager.getString(R.string.runningplug));
        assertTrue(manager.isFinishing());
        assertTrue(Screens.settle(() -> Taps.windows().stream().anyMatch(w -> {
            android.view.View list = w.findViewById(com.norvanex.modulemain.R.id.lv_all);
            return list != null && list.isShown();
        }), 2000));
    }
}
