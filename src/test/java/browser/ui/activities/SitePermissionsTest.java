package browser.ui.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.norvanex.modulemain.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


import app.bookmark.HistoryPanelTest;
import app.permissions.PermissionManager;
import app.prefs.BookmarkPrefs;
import browser.ui.activities.settle.SinglePowerActivity;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/** What a page's site is set to in 网页设置 is what the page gets: its downloads, its links into other apps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SitePermissionsTest {
    private HttpServer server;
    private String base;
    private MainActivity activity;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        server = Taps.serve("<p>report</p>");
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        activity = UserSteps.startPastGuide();
        page = UserSteps.openTab(activity, base + "/page");
    }

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
        server.stop(0);
        // The site's choices are stored; a new install has none.
        PermissionManager.clearAll();
    }

    /** In 网页设置 (the menu's item 45) of the shown page, picks choice for the row. */
    private void setForSite(int row, int choice) throws Exception {
        BookmarkPrefs.setString("RESIDEDATAv3", "[45]");
        UserSteps.tapMenuItem(activity, 45);
        Intent screen = shadowOf(activity.getApplication()).getNextStartedActivity();
        ActivityController<SinglePowerActivity> settings = Robolectric.buildActivity(SinglePowerActivity.class, screen).setup();
        HistoryPanelTest.waitFor(() -> Taps.text(activity.getString(row)) != null);
        Taps.tap(activity.getString(row));
        // The stored choice is shown ticked.
        String text = activity.getString(choice);
        Taps.tap(Taps.text(text) != null ? text : "√  " + text);
        settings.pause().stop().destroy();
    }

    /** The page's link answers with a file: WebView hands it to the tab's download listener. */
    private void pageOffersAFile() {
        shadowOf(page).getDownloadListener().onDownloadStart(base + "/get", "ua", "attachment; filename=report.txt", "text/plain", 13);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theSitesDownloadChoiceAnswersThePagesDownload() throws Exception {
        setForSite(R.string.powser_5, R.string.deny);
        pageOffersAFile();
        assertNull(Taps.text(activity.getString(R.string.HomeActivity_if_candownload)));
        assertNull(Taps.text("report.txt"));

        setForSite(R.string.powser_5, R.string.yunxu);
        pageOffersAFile();
        HistoryPanelTest.waitFor(() -> Taps.text("report.txt") != null);
        assertNull(Taps.text(activity.getString(R.string.HomeActivity_if_candownload)));
    }

    @Test
    public void withAskForTheSiteALinkIntoAnAppAsksFirst() throws Exception {
        // WeChat is installed.
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/scan")), wechat);
        setForSite(R.string.powser_0, R.string.ask);

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://dl/scan");
        ShadowLooper.idleMainLooper();
        assertNotNull(Taps.text(activity.getString(R.string.HomeActivity_if_openapp)));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    /** A site whose name is only part of the browser's own home domain is asked about like any other. */
    @Test
    public void aLinkIntoAnAppFromAnOrdinarySiteAsksFirst() {
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.ui.LauncherUI";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/scan")), wechat);
        WebView site = UserSteps.openTab(activity, "https://www.home.example/");

        shadowOf(site).getWebViewClient().shouldOverrideUrlLoading(site, "weixin://dl/scan");
        ShadowLooper.idleMainLooper();
        assertNotNull(Taps.text(activity.getString(R.string.HomeActivity_if_openapp)));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
