package com.norvanex.moduleadblockview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.geek.thread.GeekThreadPools;
import com.norvanex.moduleadblock.ad.AdManager;
import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ThreadPoolExecutor;

import app.adblock.AdBlockManager;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BrowserSettings;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * A3, A4, A5, A6, A7: the ad-block screens reached from the menu's ad-block action (menu code 50), and
 * what the tab's web view client then does with a page's requests; the link menu's ad marker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdBlockScreensTest {

    private static final String PAGE = "https://news.example.org/today";
    private static final String AD = "https://ads.example.com/banner.js";
    private MainActivity activity;

    @Before
    public void setUp() throws InterruptedException {
        // The engine and the manager live once per JVM: each test starts from no rules.
        ReflectionHelpers.setStaticField(AdBlockManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdBlockManager.class, "initialized", false);
        ((List<?>) ReflectionHelpers.getField(AdManager.INSTANCE, "ruleFileList")).clear();
        AdManager.INSTANCE.invalidateCaches();
        activity = UserSteps.startPastGuide();
        // The start loads the server's hosts (none answer here), the whitelist and the rule files.
        for (int i = 0; i < 250 && !(boolean) ReflectionHelpers.getStaticField(AdBlockManager.class, "initialized"); i++) {
            Thread.sleep(20);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        EventBus.getDefault().unregister(activity);
        // Block hits are written to the history on a pool thread; let them land first.
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(GeekThreadPools.class, "NORMAL_POOL");
        for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    /** The menu's ad-block action, as a menu item posts it (on a page it offers a choice). */
    private void adMenu() {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "50"));
        ShadowLooper.idleMainLooper();
    }

    /** The ad-block settings list, from the page's ad-block menu. */
    private AdSettleActivity adSettings() {
        adMenu();
        Taps.tap(activity.getString(R.string.ad_settle));
        return started();
    }

    /** The screen the last tap started, opened with the intent it was sent. */
    private AdSettleActivity started() {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(AdSettleActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdSettleActivity.class, intent).setup().get();
    }

    /** Taps the settings row with this text on the ad-block settings list. */
    private static void tapRow(AdSettleActivity screen, int textId) {
        Taps.tap(screen.getString(textId));
    }

    /** The tab shows PAGE, as its web view reports; then the page asks for url. */
    private boolean blocked(String url) {
        WebView page = (WebView) activity.webTab.getCurrentChild();
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, PAGE, null);
        return client.shouldInterceptRequest(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        }) != null;
    }

    private void addCustomRule(String rule) {
        tapRow(adSettings(), R.string.ad_s_2);
        AdSettleActivity rules = started();
        UserSteps.find(rules, "iv_more").performClick();
        Taps.tap(rules.getString(R.string.add));
        Taps.type(rule);
        Taps.tap(rules.getString(R.string.sure));
    }

    @Test
    public void aCustomRuleAddedOnItsScreenBlocksThePagesRequestsAndIsListed() {
        activity.navigateTo(PAGE);
        assertFalse(blocked(AD));
        addCustomRule("||ads.example.com^");
        assertTrue(blocked(AD));
        assertFalse(blocked("https://cdn.example.net/app.js"));
        assertNotNull(Taps.text("||ads.example.com^"));
    }

    @Test
    public void whitelistingTheSiteFromTheMenuLetsItsRequestsThrough() {
        activity.navigateTo(PAGE);
        addCustomRule("||ads.example.com^");
        assertTrue(blocked(AD));

        adMenu();
        Taps.tap(activity.getString(R.string.addwhite));
        assertFalse(blocked(AD));

        // The whitelist page lists the site.
        tapRow(adSettings(), R.string.ad_s_3);
        started();
        assertNotNull(Taps.text("news.example.org"));
    }

    @Test
    public void theBlockHistoryShowsWhatWasBlocked() throws InterruptedException {
        activity.navigateTo(PAGE);
        addCustomRule("||ads.example.com^");
        assertTrue(blocked(AD));
        tearDownPoolWait();

        tapRow(adSettings(), R.string.ad_s_0);
        AdSettleActivity history = started();
        ListView list = history.findViewById(R.id.mylist);
        TextView path = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_path);
        assertEquals(AD, path.getText().toString());

        // The manager's history page, as it opens it by name, is that page.
        AdBlockManager.getInstance().openHistoryPage(activity);
        list = started().findViewById(R.id.mylist);
        path = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_path);
        assertEquals(AD, path.getText().toString());
    }

    @Test
    public void theSwitchTurnsBlockingOffAndBackOnWithTheServersDefaultHostsAndRuleList() throws Exception {
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        BrowserSettings.setString("ADBLOCKSERVER", Taps.ownApi() + "/White/adblock");
        activity.navigateTo(PAGE);
        addCustomRule("||ads.example.com^");
        AdSettleActivity settings = adSettings();
        tapRow(settings, R.string.ad_filter);
        assertFalse(blocked(AD));

        // On again with few rules: the server's default hosts are fetched (the stand-in serves one),
        // and, with no rule list stored, the default list from its server (the stand-in's).
        String served = "https://easylist.to/easylist/easyprivacy.txt";
        String listed = "https://pagead2.googlesyndication.com/pagead/show_ads.js";
        assertFalse(blocked(served));
        tapRow(settings, R.string.ad_filter);
        // The rules load again on a pool thread once the list is in.
        boolean all = false;
        for (int i = 0; i < 100 && !(all = blocked(listed) && blocked(served) && blocked(AD)); i++) {
            Thread.sleep(50);
        }
        assertTrue(all);
    }

    @Test
    public void anElementRuleHidesItsElementOnThatSitesPages() {
        activity.navigateTo(PAGE);
        addCustomRule("news.example.org##.sponsored-box");
        // The page starting gets the hide script, which asks the page's bridge for the selectors.
        WebView page = (WebView) activity.webTab.getCurrentChild();
        shadowOf(page).getWebViewClient().onPageStarted(page, PAGE, null);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("JSInterface.getAdblockElement()"));
        custom.JsBridge bridge = (custom.JsBridge) shadowOf(page).getJavascriptInterface("JSInterface");
        assertEquals(".sponsored-box,", bridge.getAdblockElement());
    }

    @Test
    public void theLinkMenusAdMarkPicksTheElementWhoseRuleHidesIt() {
        activity.navigateTo(PAGE);
        WebView page = (WebView) activity.webTab.getCurrentChild();
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, AD));
        View.OnLongClickListener press = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnLongClickListener");
        press.onLongClick(page);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Taps.tap(activity.getString(R.string.admark));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("JSInterface.touedDom("));

        // The page reports the element under the press; the picker shows it and its rule hides it.
        custom.JsBridge bridge = (custom.JsBridge) shadowOf(page).getJavascriptInterface("JSInterface");
        bridge.touedDom("{\"class_name\":\"sponsored-box\",\"href\":\"" + AD + "\",\"all\":\"<div class=\\\"sponsored-box\\\"><a>Ad</a></div>\"}");
        assertNotNull(Taps.text("class::sponsored-box"));
        Taps.tap(activity.getString(R.string.domblock));
        shadowOf(page).getWebViewClient().onPageStarted(page, PAGE, null);
        assertEquals("div.sponsored-box,", bridge.getAdblockElement());
    }

    private static void tearDownPoolWait() throws InterruptedException {
        ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(GeekThreadPools.class, "NORMAL_POOL");
        for (int i = 0; i < 100 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(20);
        }
    }
}
