package app.browser.tabs;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.vellanex.MainActivity;
import start.UserSteps;

/** The tab panel that the bottom bar opens, as the system rebuilds the shell on a rotation. */
@RunWith(RobolectricTestRunner.class)
public class TabsPanelTest {
    @Test
    public void theShellComesBackFromARotationAfterTheTabPanelWasOpened() {
        MainActivity activity = UserSteps.startPastGuide();
        UserSteps.tap(UserSteps.find(activity, "mNewTabButton"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        activity.recreate();
        ShadowLooper.idleMainLooper();

        MainActivity rotated = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).iterator().next();
        assertNotSame(activity, rotated);
        boolean restored = false;
        for (Fragment fragment : rotated.getSupportFragmentManager().getFragments()) {
            restored |= fragment instanceof LocalTabsFragment && fragment.getView() != null;
        }
        assertTrue(restored);
        UserSteps.closeShell(rotated);
    }
}
