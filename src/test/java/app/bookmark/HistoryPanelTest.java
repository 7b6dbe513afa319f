package app.bookmark;

import static org.junit.Assert.assertEquals;
import static start.UserSteps.find;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import app.database.dao.HistoryDao;
import app.database.dao.PlayerHistoryDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import cn.vellanex.MainActivity;
import start.UserSteps;

/**
 * B6: the history screen (menu code 3) searches the list (cleared after a search that matched
 * nothing, it shows every visit again), removes duplicate visits and clears the browsing history
 * (the video history stays).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryPanelTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /** Lets the worker threads and the main looper run until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        int i = 0;
        do {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        } while (++i < 200 && !condition.call());
        assertEquals(true, condition.call());
    }

    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private int shownVisits(HistoryPanel panel) {
        Object adapter = ReflectionHelpers.getField(panel, "webAdapter");
        if (adapter == null) return -1;
        int n = 0;
        for (com.norvanex.modulebase.beans.HistoryGroupBean g : ((HistoryAdapter2) adapter).getGroups()) {
            n += g.getChildList().size();
        }
        return n;
    }

    @Test
    public void theHistoryScreenSearchesDeduplicatesAndClears() throws Exception {
        activity = UserSteps.startPastGuide();
        HistoryDao.insertHistory("Example", "https://example.com/", null);
        HistoryDao.insertHistory("Example", "https://example.com/", null);
        HistoryDao.insertHistory("Other", "https://other.example/", null);
        PlayerHistoryDao.addHistory("Clip", "https://video.example/clip.mp4", "https://video.example/");

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "3"));
        HistoryPanel panel = ReflectionHelpers.getField(activity, "historyPanel");
        waitFor(() -> shownVisits(panel) == 3);

        ((EditText) find(activity, "et_search")).setText("other");
        waitFor(() -> shownVisits(panel) == 1);
        ((EditText) find(activity, "et_search")).setText("");
        waitFor(() -> shownVisits(panel) == 3);
        ((EditText) find(activity, "et_search")).setText("zzz");
        waitFor(() -> shownVisits(panel) == 0);
        ((EditText) find(activity, "et_search")).setText("");
        waitFor(() -> shownVisits(panel) == 3);

        find(activity, "ll_btn_dedup").performClick();
        waitFor(() -> count(HistoryDao.queryActiveHistory()) == 2 && shownVisits(panel) == 2);

        find(activity, "ll_btn_clear").performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        findText(confirm.getWindow().getDecorView(), activity.getString(com.norvanex.modulebase.R.string.sure)).performClick();
        waitFor(() -> count(HistoryDao.queryActiveHistory()) == 0);
        assertEquals(1, count(PlayerHistoryDao.queryAll()));
    }
}
