package custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvanex.modulewebbase.HomeView;
import com.norvanex.modulewebsys.view.SysInerWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.browser.nav.TestBrowserActivity;
import app.core.CoreType;

@RunWith(RobolectricTestRunner.class)
public class YjWebViewTest {
    private TestBrowserActivity activity;
    private YjWebView tab;

    /** A page that keeps the text it was asked to find. */
    static class FindRecordingPage extends SysInerWebView {
        String found;

        FindRecordingPage(Context context) {
            super(context);
        }

        @Override
        public void findAllAsync(String find) {
            found = find;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestBrowserActivity.prepareApp();
        activity = Robolectric.buildActivity(TestBrowserActivity.class).create().get();
        tab = new YjWebView(activity, CoreType.SYSWEBVIEW.getState(), new Object());
    }

    @Test
    public void findInPageSearchesThePageShown() {
        FindRecordingPage below = new FindRecordingPage(activity);
        FindRecordingPage shown = new FindRecordingPage(activity);
        tab.addView(below);
        tab.addView(shown);

        tab.findAllAsync("needle");

        assertEquals("needle", shown.found);
        assertEquals(null, below.found);
    }

    /**
     * A page with no history of its own is left by dropping it; going forward brings it back.
     */
    @Test
    public void backDropsThePageAndForwardBringsItBack() {
        tab.addHomeView();
        SysInerWebView page = new SysInerWebView(activity);
        tab.addView(page);

        assertTrue(tab.canGoBack());
        tab.goBack();
        assertTrue(tab.getCurrentChild() instanceof HomeView);

        assertTrue(tab.canGoForward());
        tab.goForward();
        assertSame(page, tab.getCurrentChild());
    }

    /** A page the user went back from is destroyed once a new page is opened in its place. */
    @Test
    public void aPageGoneBackFromIsDestroyedWhenANewPageOpens() {
        tab.addHomeView();
        WebView left = (WebView) tab.addWeb("https://example.org/a", null);
        tab.goBack();
        tab.addWeb("https://example.org/b", null);
        assertTrue(shadowOf(left).wasDestroyCalled());
    }

    /**
     * A page paused with its state saved gets its own clients back on every resume.
     */
    @Test
    public void aPageResumedAfterASavedPauseKeepsItsClients() {
        SysInerWebView page = new SysInerWebView(activity);
        WebViewClient client = new WebViewClient();
        WebChromeClient chrome = new WebChromeClient();
        page.setWebViewClient(client);
        page.setWebChromeClient(chrome);

        for (int i = 0; i < 2; i++) {
            page.setStatus_indongjiewithmusic(true, true);
            page.setStatus_indongjiewithmusic(false, true);

            assertSame(client, page.getWebViewClient());
            assertSame(chrome, page.getWebChromeClient());
        }
    }
}
