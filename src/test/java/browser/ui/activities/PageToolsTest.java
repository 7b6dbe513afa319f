package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;


import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.safe.SafeUtil;
import com.norvanex.modulemain.R;


import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import cn.vellanex.MainActivity;
import start.UserSteps;

/**
 * S9: the main menu's page tools entry opens the page tools sheet for the page, and its copy
 * action copies the page's address.
 */
@RunWith(RobolectricTestRunner.class)
public class PageToolsTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
    }

    private void idle(int millis) throws Exception {
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Opens a page, then the main menu, and taps the menu entry with this action code. */
    private void tapMenuEntry(int code) throws Exception {
        activity = UserSteps.startPastGuide();
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, "https://example.org/article"));
        idle(300);
        UserSteps.tapMenuItem(activity, code);
        idle(500);
    }

    @Test
    public void thePageToolsSheetCopiesThePageAddress() throws Exception {
        tapMenuEntry(31);
        SafeUtil tools = SafeUtil.getInstance(activity);
        assertTrue(tools.isShowing());
        assertEquals("https://example.org/article", ((TextView) tools.mMDrawercontentView.findViewById(R.id.tb_url)).getText().toString());

        tools.mMDrawercontentView.findViewById(R.id.btn_copy_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/article", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
