package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.norvanex.modulemain.ExternalUrlDispatchActivity;
import com.norvanex.modulemain.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.BookmarkPrefs;

/**
 * S3: a link another app opens as a custom tab reaches the custom tab screen through the
 * dispatcher and loads there; without a link the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTabDemoActivityTest {

    private static WebView webView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) return (WebView) group.getChildAt(i);
            if (group.getChildAt(i) instanceof ViewGroup) {
                WebView w = webView((ViewGroup) group.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void aCustomTabLinkOpensInTheCustomTab() {
        Application app = RuntimeEnvironment.getApplication();
        BookmarkPrefs.setBoolean("CUSTOMTAB", true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example.org/story"));
        Bundle session = new Bundle();
        session.putBinder(CustomTabsIntent.EXTRA_SESSION, null);
        link.putExtras(session);
        Robolectric.buildActivity(ExternalUrlDispatchActivity.class, link).create();
        Intent forwarded = shadowOf(app).getNextStartedActivity();
        assertTrue(app.getPackageManager().queryIntentActivities(forwarded, 0).size() > 0);

        CustomTabDemoActivity tab = Robolectric.buildActivity(CustomTabDemoActivity.class, forwarded).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("news.example.org", ((TextView) tab.findViewById(R.id.tv_domain)).getText().toString());
        WebView page = webView(tab.findViewById(R.id.web_container));
        assertEquals("https://news.example.org/story", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withoutALinkTheScreenCloses() {
        CustomTabDemoActivity tab = Robolectric.buildActivity(CustomTabDemoActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        assertTrue(tab.isFinishing());
    }
}
