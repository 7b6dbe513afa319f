package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulemain.ExternalUrlDispatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.BookmarkPrefs;

/** C1: the web settings switch for custom tabs is saved, and the link dispatcher then opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WebSettleActivityTest {

    @Test
    public void customTabSwitchOffSendsLinksToMainScreen() throws Exception {
        BookmarkPrefs.setBoolean("CUSTOMTAB", true);
        WebSettleActivity activity = Robolectric.buildActivity(WebSettleActivity.class).setup().get();
        int row = waitForRow(activity, 506, "0");

        activity.listView.performItemClick(null, row, row);
        waitForRow(activity, 506, "1");

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        link.putExtra(CustomTabsIntent.EXTRA_SESSION, (android.os.Bundle) null);
        Robolectric.buildActivity(ExternalUrlDispatchActivity.class, link).create();
        Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BookmarkPrefs.setBoolean("CUSTOMTAB", true);
        assertEquals("cn.vellanex.MainActivity", forwarded.getComponent().getClassName());
    }

    /** The list is built on a pool thread; returns the row index once it shows the wanted value. */
    private int waitForRow(WebSettleActivity activity, int pos, String intro) throws InterruptedException {
        for (int tries = 0; tries < 100; tries++) {
            ShadowLooper.idleMainLooper();
            if (activity.adapter != null) {
                for (int i = 0; i < activity.adapter.getCount(); i++) {
                    SettleActivityBean bean = activity.adapter.getItem(i);
                    if (bean.getPos() == pos && intro.equals(bean.getIntro())) return i;
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("row " + pos + " never showed " + intro, null);
        return -1;
    }
}
