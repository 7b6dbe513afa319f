package browser.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.utils.AiWindowManager;
import com.norvanex.modulemain.R;
import com.norvanex.modulerainai.AiHelpView;


import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import app.menu.SettleMenu;
import browser.utils.ResideUtil;
import cn.vellanex.MainActivity;
import start.UserSteps;

/**
 * N4: the main menu's AI entry opens the assistant panel, which takes a screenshot of the page
 * and opens the assistant on that page.
 */
@RunWith(RobolectricTestRunner.class)
public class AiPanelTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
        AiWindowManager.getInstance(activity).release();
    }

    private void idle(int millis) throws Exception {
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theMenusAiEntryOpensTheAssistantOnThePage() throws Exception {
        activity = UserSteps.startPastGuide();
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, "https://example.org/article"));
        idle(300);

        UserSteps.tap(UserSteps.find(activity, "ib_menu"));
        idle(1000);
        RecyclerView grid = ResideUtil.getInstance(activity).getMenuView().findViewById(R.id.pagemenu);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        String ai = SettleMenu.getItemsById(activity).get(57).getName();
        boolean tapped = false;
        for (int i = 0; i < grid.getChildCount() && !tapped; i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.tv_title);
            if (ai.contentEquals(title.getText())) tapped = grid.getChildAt(i).performClick();
        }
        assertTrue(tapped);
        idle(2500);

        assertTrue(AiWindowManager.getInstance(activity).isShowing());
        AiHelpView assistant = (AiHelpView) activity.getAiHelpView();
        String loaded = shadowOf((android.webkit.WebView) assistant.mCurrentWebView.getView()).getLastLoadedUrl();
        String page = Base64.encodeToString("https://example.org/article".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(loaded, loaded.startsWith("https://agent.example?mode=agent") && loaded.contains("&weburl=" + page));
    }
}
