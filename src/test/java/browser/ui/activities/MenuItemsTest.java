package browser.ui.activities;

import static app.bookmark.HistoryPanelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;


import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.utils.AiWindowManager;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWebView;

import cn.vellanex.MainActivity;
import per.goweii.anylayer.widget.DragLayout;
import start.UserSteps;

/** Side-menu items tapped as a user does: translate, screen-on, save inputs, the AI panel. */
@RunWith(RobolectricTestRunner.class)
public class MenuItemsTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
        AiWindowManager.getInstance(activity).release();
    }

    /** Opens a page in a new tab. */
    private void openPage() throws Exception {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, "https://example.org/article"));
        waitFor(() -> activity.webTab != null && "https://example.org/article".equals(activity.webTab.getUrl()));
    }

    private ShadowWebView page() {
        return shadowOf((WebView) activity.webTab.getCurrentChild());
    }

    @Test
    public void translateItemOpensTheTranslateBarAndSendsThePageScript() throws Exception {
        activity = UserSteps.startPastGuide();
        openPage();
        UserSteps.tapMenuItem(activity, 30);
        waitFor(() -> UserSteps.find(activity, "ll_transroot") != null);
        waitFor(() -> page().getLastEvaluatedJavascript() != null && page().getLastEvaluatedJavascript().contains("revert()"));
    }

    /** The screen-on item's round button: the floating view in a shown drag area, or null. */
    private View roundButton(View view) {
        if (!view.isShown()) return null;
        if (view instanceof DragLayout && ((DragLayout) view).getChildCount() > 0) return ((DragLayout) view).getChildAt(0);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = roundButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void screenOnTurnsOffFromTheItemAndFromTheRoundButton() throws Exception {
        activity = UserSteps.startPastGuide();
        openPage();
        View decor = activity.getWindow().getDecorView();
        UserSteps.tapMenuItem(activity, 44);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNotNull(roundButton(decor));

        UserSteps.tapMenuItem(activity, 44);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        waitFor(() -> roundButton(decor) == null);

        UserSteps.tapMenuItem(activity, 44);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        waitFor(() -> roundButton(decor) != null);
        roundButton(decor).performClick();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        waitFor(() -> roundButton(decor) == null);
    }

    @Test
    public void saveInputsSheetButtonsShowTheirWords() throws Exception {
        activity = UserSteps.startPastGuide();
        openPage();
        UserSteps.tapMenuItem(activity, 49);
        waitFor(() -> page().getLastEvaluatedJavascript() != null && page().getLastEvaluatedJavascript().contains("JSInterface.rememberAll("));
        // The page's part: its script hands the page's input values to the bridge.
        ((custom.JsBridge) page().getJavascriptInterface("JSInterface")).rememberAll("https://example.org/article", "[\"alice\"]");
        waitFor(() -> UserSteps.find(activity, "tv_confirm") != null);
        assertEquals(activity.getString(R.string.cancel), ((TextView) UserSteps.find(activity, "tv_cancel")).getText().toString());
        assertEquals(activity.getString(R.string.sure), ((TextView) UserSteps.find(activity, "tv_confirm")).getText().toString());
    }

    @Test
    public void aiItemShowsThePanelOnASecondlyCreatedShell() throws Exception {
        MainActivity first = activity = UserSteps.startPastGuide();
        openPage();
        UserSteps.tapMenuItem(activity, 57);
        waitFor(() -> UserSteps.find(first, "ll_web") != null);

        // A rotation: the shell is destroyed and created again.
        Activity[] created = new Activity[1];
        ((Application) RuntimeEnvironment.getApplication()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { created[0] = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        first.recreate();
        waitFor(() -> created[0] != null && first.isDestroyed());
        activity = (MainActivity) created[0];
        openPage();
        UserSteps.tapMenuItem(activity, 57);
        waitFor(() -> UserSteps.find(activity, "ll_web") != null);
    }
}
