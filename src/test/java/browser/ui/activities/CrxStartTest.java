package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.garralia.extension.ExtensionManager;
import com.garralia.extension.ExtensionRepository;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.moduleuser.ui.activitys.SupportJSActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.bookmark.HistoryPanelTest;
import browser.utils.ResideUtil;
import browser.utils.VellaNexCrxUtil;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * A .crx picked in the script manager is listed in the script list, and its background page
 * (VellaNexCrx) is made, loaded and hosts its popup; a restarted browser loads it again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ExtensionMessagesTest.Scripts.class)
public class CrxStartTest {
    private MainActivity activity;
    private MainActivity restarted;

    @After
    public void tearDown() {
        for (MainActivity a : new MainActivity[]{activity, restarted}) {
            if (a != null) EventBus.getDefault().unregister(a);
        }
        ResideUtil.release();
        HuLianFloatingManager.getInstance(activity).release();
        TipDialog.dismiss();
        VellaNexCrxUtil.getInstance().dismissDialog();
        VellaNexCrxUtil.getInstance().release();
        browser.view.JsWindowUtil.getInstance(activity).destory();
        ReflectionHelpers.setStaticField(ExtensionRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(ExtensionManager.class, "instance", null);
        ExtensionMessagesTest.Scripts.run.clear();
        ExtensionMessagesTest.Scripts.loaded.clear();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static List<VellaNexCrxBean> loaded() {
        return com.norvanex.modulebase.globalvariable.BaseApplication.getAppContext().getCrxList();
    }

    @Test
    public void aPickedCrxIsListedAndItsBackgroundPageRunsAgainAfterARestart() throws Exception {
        ReflectionHelpers.setStaticField(ExtensionRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(ExtensionManager.class, "instance", null);
        activity = UserSteps.startPastGuide();
        File crx = new File(activity.getCacheDir(), "demo.crx");
        try (FileOutputStream file = new FileOutputStream(crx)) {
            file.write(new byte[]{'C', 'r', '2', '4', 3, 0, 0, 0, 4, 0, 0, 0, 9, 9, 9, 9});
            ZipOutputStream zip = new ZipOutputStream(file);
            put(zip, "manifest.json", "{\"name\":\"__MSG_extName__\",\"version\":\"1.0\",\"manifest_version\":2,\"description\":\"d\","
                    + "\"browser_action\":{\"default_popup\":\"popup.html\"},\"background\":{\"scripts\":[\"bg.js\"]}}");
            put(zip, "_locales/en/messages.json", "{\"extName\":{\"message\":\"Demo\"}}");
            put(zip, "popup.html", "<html><head></head><body>demo popup</body></html>");
            put(zip, "bg.js", "window.bgRan = 1;");
            zip.finish();
        }
        SupportJSActivity manager = Robolectric.buildActivity(SupportJSActivity.class, new Intent(activity, SupportJSActivity.class)).setup().get();
        // Installed twice, it is listed once.
        for (int i = 0; i < 2; i++) {
            TipDialog.dismiss();
            UserSteps.find(manager, "iv_more").performClick();
            Taps.tap(manager.getString(com.norvanex.moduleuser.R.string.form_local));
            Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
            shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(crx)));
            HistoryPanelTest.waitFor(() -> Taps.text(activity.getString(com.norvanex.modulemain.R.string.install_success)) != null);
        }
        assertEquals(1, loaded().size());

        // Its background page: made for the extension, it loads its generated page, which runs bg.js.
        VellaNexCrxBean bean = loaded().get(0);
        String page = bean.getBaseUrl("_generated_background_page.html");
        WebView background = ExtensionMessagesTest.Scripts.loaded.get(page);
        assertNotNull(background);
        shadowOf(background).getWebViewClient().onPageStarted(background, page, null);
        List<String> run = ExtensionMessagesTest.Scripts.run.get(background);
        assertTrue(run.stream().anyMatch(js -> js.contains("yujiancrx.runtime.setManifest(\"{\\\"name\\\":\\\"__MSG_extName__")));
        assertTrue(run.contains("[\"bg.js\"].forEach(function(s){var e=document.createElement('script');e.src=s;document.head.appendChild(e)});"));

        // The script list (the menu's plug card 全部) lists it; its row shows the popup in the background page.
        browser.view.JsWindowUtil.getInstance(activity).loadAndShow(activity.pageScripts);
        HistoryPanelTest.waitFor(() -> Taps.text("Demo") != null);
        View row = Taps.text("Demo");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(background.isShown() && run.stream().anyMatch(js -> js.contains("iframe.src = \"" + bean.getBaseUrl("popup.html"))));
        VellaNexCrxUtil.getInstance().dismissDialog();

        // The browser started again loads it once more, on a new background page.
        restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, loaded().size());
        assertEquals("Demo", loaded().get(0).getName());
        WebView again = ExtensionMessagesTest.Scripts.loaded.get(loaded().get(0).getBaseUrl("_generated_background_page.html"));
        assertNotNull(again);
        assertNotSame(background, again);
    }
}
