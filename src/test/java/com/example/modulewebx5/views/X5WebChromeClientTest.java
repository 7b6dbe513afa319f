package com.example.modulewebx5.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulewebbase.R;
import com.norvanex.moduleuser.utils.SearchEngineConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

import app.browser.nav.TestBrowserActivity;
import cn.vellanex.MainActivity;

/**
 * The JS dialogs of a page in an X5 tab reach the tab's prompter (WebPermissionPrompter) through
 * X5WebChromeClient: the tbssdk WebView, running on the system WebView, hands the page's alert on.
 */
@RunWith(RobolectricTestRunner.class)
public class X5WebChromeClientTest {
    private MainActivity main;

    @After
    public void tearDown() {
        if (main != null) EventBus.getDefault().unregister(main);
        new SearchEngineConfig(RuntimeEnvironment.getApplication()).setMode(0);
    }

    @Test
    public void anAlertOfAnX5PageIsAskedAndOkAnswersThePage() throws Exception {
        TestBrowserActivity.prepareApp();
        new SearchEngineConfig(RuntimeEnvironment.getApplication()).setMode(1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, "https://example.org/a"));
        ShadowLooper.idleMainLooper();
        X5WebView page = (X5WebView) main.getTabManager().getCurrentTab().getCurrentChild();
        WebView engine = (WebView) page.getView();

        final Boolean[] answer = {null};
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class[]{receiverType}, (p, m, a) -> {
            if (m.getName().equals("onJsResultComplete")) {
                answer[0] = (Boolean) a[0].getClass().getMethod("getResult").invoke(a[0]);
            }
            return null;
        });
        Constructor<JsResult> make = JsResult.class.getDeclaredConstructor(receiverType);
        make.setAccessible(true);

        assertTrue(shadowOf(engine).getWebChromeClient().onJsAlert(engine, "https://example.org/a", "Saved!", make.newInstance(receiver)));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(withText(dialog.getWindow().getDecorView(), "Saved!"));
        withText(dialog.getWindow().getDecorView(), main.getString(R.string.layout_custom_notification_button_text_0)).performClick();
        assertEquals(Boolean.TRUE, answer[0]);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
