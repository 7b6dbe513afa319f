package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.example.modulewebx5.views.X5WebView;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulewebsys.view.SysInerWebView;
import com.norvanex.moduleuser.utils.SearchEngineConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.browser.nav.TestBrowserActivity;
import cn.vellanex.MainActivity;

/**
 * S13: the engine picked in CoreSettleActivity is the one the next tab is made with. X5 is the
 * tbssdk WebView, which runs on the system WebView while its core is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreSettleActivityTest {
    private MainActivity main;

    @After
    public void tearDown() {
        if (main != null) EventBus.getDefault().unregister(main);
        new SearchEngineConfig(RuntimeEnvironment.getApplication()).setMode(0);
    }

    @Test
    public void pickingTheSystemCoreMakesTheNextTabASystemWebView() throws Exception {
        TestBrowserActivity.prepareApp();
        // X5 was picked earlier (CoreSettleActivity stores the row plus one; row 0 is X5)
        new SearchEngineConfig(RuntimeEnvironment.getApplication()).setMode(1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(openTabAndGetPage("https://example.org/a") instanceof X5WebView);

        CoreSettleActivity settle = Robolectric.buildActivity(CoreSettleActivity.class,
                new Intent(main, CoreSettleActivity.class)).setup().get();
        waitForRows(settle);
        // position 0 is the header; 1 is X5, 2 the system core
        settle.listView.performItemClick(null, 2, 2);
        assertEquals(1, settle.selectedIndex);

        assertTrue(openTabAndGetPage("https://example.org/b") instanceof SysInerWebView);
    }

    /** On Android 14 and up the X5 row is refused and the stored core stays. */
    @Test
    public void theX5RowIsRefusedOnAndroid14AndUp() throws Exception {
        TestBrowserActivity.prepareApp();
        new SearchEngineConfig(RuntimeEnvironment.getApplication()).setMode(2);
        CoreSettleActivity settle = Robolectric.buildActivity(CoreSettleActivity.class).setup().get();
        waitForRows(settle);
        settle.listView.performItemClick(null, 1, 1);
        assertEquals(2, new SearchEngineConfig(settle).getMode());
        assertEquals(1, settle.selectedIndex);
    }

    private View openTabAndGetPage(String url) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
        ShadowLooper.idleMainLooper();
        return (View) main.getTabManager().getCurrentTab().getCurrentChild();
    }

    private void waitForRows(CoreSettleActivity settle) throws InterruptedException {
        for (int tries = 0; tries < 100 && (settle.coreAdapter == null || settle.listView.getOnItemClickListener() == null); tries++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, settle.coreAdapter.getCount());
    }
}
