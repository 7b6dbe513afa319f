package cn.vellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garralia.extension.ExtensionManager;
import com.garralia.extension.ExtensionRepository;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.activitys.SupportJSActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.bookmark.HistoryPanelTest;
import app.prefs.BookmarkPrefs;
import app.util.FileUtils;
import start.Taps;
import start.UserSteps;

/**
 * The script manager extension as a .crx (Cr24 header on a zip with manifest, locales, popup,
 * background and content script), picked in the script manager: installed, its background page
 * loaded, and the menu's 脚本 (37) shows its popup from 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptManagerExtensionTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
        TipDialog.dismiss();
        ReflectionHelpers.setStaticField(ExtensionRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(ExtensionManager.class, "instance", null);
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The shown web view under view whose last load passes the check, or null. */
    private static WebView webView(View view, java.util.function.Predicate<WebView> check) {
        if (view instanceof WebView && check.test((WebView) view)) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i), check);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aPickedCrxIsInstalledRunsItsBackgroundPageAndShowsItsPopupFromTheMenu() throws Exception {
        ReflectionHelpers.setStaticField(ExtensionRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(ExtensionManager.class, "instance", null);
        activity = UserSteps.startPastGuide();
        File crx = new File(activity.getCacheDir(), ExtensionManager.SCRIPT_MANAGER_ID + ".crx");
        try (FileOutputStream file = new FileOutputStream(crx)) {
            file.write(new byte[]{'C', 'r', '2', '4', 3, 0, 0, 0, 4, 0, 0, 0, 9, 9, 9, 9});
            ZipOutputStream zip = new ZipOutputStream(file);
            put(zip, "manifest.json", "{\"name\":\"__MSG_extName__\",\"version\":\"1.0\",\"manifest_version\":2,\"default_locale\":\"en\","
                    + "\"browser_action\":{\"default_popup\":\"popup.html\"},\"background\":{\"scripts\":[\"bg.js\"]},"
                    + "\"content_scripts\":[{\"matches\":[\"https://*.example.com/*\"],\"js\":[\"cs.js\"]}]}");
            put(zip, "_locales/en/messages.json", "{\"extName\":{\"message\":\"Monkey\"}}");
            put(zip, "popup.html", "<html><head></head><body>monkey popup</body></html>");
            put(zip, "bg.js", "window.bgRan = 1;");
            put(zip, "cs.js", "window.csRan = 1;");
            zip.finish();
        }

        SupportJSActivity manager = Robolectric.buildActivity(SupportJSActivity.class, new Intent(activity, SupportJSActivity.class)).setup().get();
        UserSteps.find(manager, "iv_more").performClick();
        Taps.tap(manager.getString(com.norvanex.moduleuser.R.string.form_local));
        Intent pick = shadowOf(manager).getNextStartedActivityForResult().intent;
        shadowOf(manager).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(crx)));
        HistoryPanelTest.waitFor(() -> Taps.text(activity.getString(R.string.install_success)) != null);
        // The background page, a hidden web view on the browser's window.
        assertNotNull(webView(activity.findViewById(android.R.id.content), w -> shadowOf(w).getLastLoadDataWithBaseURL() != null
                && shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<script src=\"bg.js\">")));

        // The user's menu holds 脚本 (37) (the default grid has none): tapped there.
        for (String flag : new String[]{"ADDMENUS", "ADDDINGYUE", "ADDDEVTOOL", "FULLSCREENNAME", "ADDPICNAME"}) {
            BookmarkPrefs.setBoolean(flag + "bottom", false);
        }
        BookmarkPrefs.setString("RESIDEDATAv3", "[37]");
        UserSteps.tapMenuItem(activity, 37);
        WebView[] popup = new WebView[1];
        HistoryPanelTest.waitFor(() -> Taps.windows().stream().anyMatch(root -> (popup[0] = webView(root,
                w -> String.valueOf(shadowOf(w).getLastLoadedUrl()).matches("http://127\\.0\\.0\\.1:\\d+/popup\\.html"))) != null));
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(popup[0]).getLastLoadedUrl()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(FileUtils.readStreamText(page.getInputStream()).contains("monkey popup"));
    }
}
