package cn.vellanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * S1: the launcher starts on the home page with one tab; the requests menus and bars post
 * (HomeActivityEvent) reach the browser: a link opens in a new tab, a tab is selected and closed.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheHomePageAndPostedRequestsDriveTheTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isHomeVisible());
        assertNotNull(activity.currentPage);
        assertEquals(1, activity.getTabCount());

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, "https://example.org/"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, activity.getTabCount());

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "0"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getTabManager().getCurrentIndex());

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, "1"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getTabCount());
        EventBus.getDefault().unregister(activity);
    }
}
