package app.webview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norvanex.modulewebbase.WebSettingsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebRequestConverterTest {

    /**
     * Each setting of the engine-neutral bridge reaches the same WebView setting, and JavaScript
     * is reported as the WebView has it.
     */
    @Test
    public void settingsBridgeChangesTheMatchingWebViewSettings() {
        WebSettings settings = new WebView(RuntimeEnvironment.getApplication()).getSettings();
        WebSettingsBridge bridge = WebRequestConverter.getInstance().createSettings(settings);

        bridge.setJavaScriptEnabled(true);
        bridge.setDomStorageEnabled(true);
        bridge.setSupportZoom(false);

        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertFalse(settings.supportZoom());
        assertTrue(bridge.isJavaScriptEnabled());

        bridge.setJavaScriptEnabled(false);
        assertFalse(bridge.isJavaScriptEnabled());
    }
}
