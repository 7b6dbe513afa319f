package browser.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.database.dao.AutoFillDao;
import app.prefs.BrowserSettings;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * B9: a finished page gets the login capture script; its form's submit saves the login (保存网页密码
 * on, the default), and the next page is given the saved logins to fill in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PageLoginTest.PageScripts.class)
public class PageLoginTest {
    private static final String PAGE = "https://example.org/login";
    private MainActivity activity;

    /** Keeps every script the web views are given. */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        static final List<String> run = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            run.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
        for (com.example.moduledatabase.sql.model.AutoFillBean bean : AutoFillDao.getAll()) AutoFillDao.deleteById(bean.getId());
    }

    private static boolean given(String part) {
        return new ArrayList<>(PageScripts.run).stream().anyMatch(js -> js.contains("onSubmitForm") && js.contains(part));
    }

    /** The login page opened in a new tab, with the own server's stand-in, and finished loading; its web view. */
    private WebView openLoginPage() throws Exception {
        PageScripts.run.clear();
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, PAGE));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        WebView page = (WebView) activity.webTab.getCurrentChild();
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
        return page;
    }

    /** The page's script reports ann's login form submitted with this password (JSON-escaped); waits until it is saved. */
    private static void submitLogin(WebView page, String password) throws InterruptedException {
        ((custom.JsBridge) shadowOf(page).getJavascriptInterface("JSInterface")).onKeyValueMsg("onSubmitForm",
                "{\"auto_fill_type\":\"auto_fill_passwd\",\"host\":\"example.org\",\"login_name\":\"ann\",\"password\":\"" + password + "\"}");
        for (int i = 0; i < 100 && AutoFillDao.getAll().isEmpty(); i++) {
            Thread.sleep(30);
        }
    }

    @Test
    public void aSubmittedLoginIsSavedAndGivenToTheNextPage() throws Exception {
        WebView page = openLoginPage();
        assertTrue(given("JSON.parse('[]')"));

        // The script's part: the form is submitted.
        submitLogin(page, "pa\\\"ss");
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
        assertTrue(given("\"login_name\":\"ann\"") && given("pa\\\\\"ss"));
    }

    @Test
    public void anotherSitesPageIsNotGivenTheLogin() throws Exception {
        WebView page = openLoginPage();
        submitLogin(page, "secret");

        // The tab goes on to another site: its page gets the capture script without example.org's login.
        PageScripts.run.clear();
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://other.net/");
        assertTrue(given("JSON.parse('[]')"));
        assertFalse(given("secret"));

        // Back on example.org the login is given to fill in.
        shadowOf(page).getWebViewClient().onPageFinished(page, PAGE);
        assertTrue(given("\"login_name\":\"ann\"") && given("secret"));
    }
}
