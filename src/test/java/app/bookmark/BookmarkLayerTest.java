package app.bookmark;

import static app.bookmark.HistoryPanelTest.findText;
import static app.bookmark.HistoryPanelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static start.UserSteps.find;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.moduleuser.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import app.util.HashUtils;
import cn.vellanex.MainActivity;
import dao.BookmarkDao;
import start.Taps;
import start.UserSteps;

/**
 * B2: in the bookmark screen (menu code 2) a folder is sorted A-Z, its duplicate bookmarks are
 * removed, a bookmark is moved to another folder, and the locked folder opens only with its
 * password; a page starred from the bar while the list shows appears in it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookmarkLayerTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        // The panel is closed as the user leaves it: it hears no later bookmark change.
        ((BookmarkLayer) ReflectionHelpers.getField(activity, "bookmarkLayer")).dismissLayer();
        ShadowLooper.idleMainLooper();
        UserSteps.closeShell(activity);
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    /** Opens the bookmark panel (code 2) and its mobile bookmarks folder, showing this many rows. */
    private void openMobileBookmarks(int rows) throws Exception {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "2"));
        waitFor(() -> findText(activity.getWindow().getDecorView(), activity.getString(R.string.mobile_bookmarks)) != null);
        ((View) findText(activity.getWindow().getDecorView(), activity.getString(R.string.mobile_bookmarks)).getParent()).performClick();
        waitFor(() -> find(activity, "rv_folder_list") != null && shown().size() == rows);
    }

    private List<NewBookmarkBean> shown() {
        return ((BookmarkAdapter) ((RecyclerView) find(activity, "rv_folder_list")).getAdapter()).getBookmarks();
    }

    private void tapInDialog(String text) throws Exception {
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
        waitFor(() -> true);
    }

    private void tap(String idName) throws Exception {
        find(activity, idName).performClick();
        waitFor(() -> true);
    }

    @Test
    public void aFolderIsSortedDeduplicatedMovedAndLocked() throws Exception {
        activity = UserSteps.startPastGuide();
        // A user who turned on encrypted bookmarks with the password 1234.
        BookmarkPrefs.setString("bookkey", HashUtils.md5("1234"));
        BookmarkPrefs.setBookmarkEncrypt(true);
        BookmarkDao.insertSimple("Example", "https://example.com/", "0");
        BookmarkDao.insertSimple("Example", "https://example.com/", "0");
        String alpha = String.valueOf(BookmarkDao.insertSimple("Alpha", "https://alpha.org/", "0"));
        String later = String.valueOf(BookmarkDao.insertSimple("Later", null, "0"));
        BookmarkDao.insertSimple("Secret", "https://secret.example/", "-2");

        openMobileBookmarks(5);

        tap("btn_nav_toolbox");
        tap("ll_sort");
        tap("btn_sort_az");
        waitFor(() -> "Alpha".equals(shown().get(0).getTitle()));

        tap("btn_nav_toolbox");
        tap("btn_smart_action");
        tapInDialog(activity.getString(R.string.sure));
        waitFor(() -> BookmarkDao.countChildren("0") == 3 && shown().size() == 4);

        tap("btn_nav_edit");
        ((View) findText(find(activity, "rv_folder_list"), "Alpha").getParent().getParent().getParent()).performClick();
        tap("btn_edit_move");
        tap("arrow_icon");
        ((View) findText(find(activity, "cl_atv_inner"), "Later").getParent()).performClick();
        tapInDialog(activity.getString(R.string.sure));
        waitFor(() -> later.equals(BookmarkDao.findById(alpha, activity).getParentId()));
        tap("btn_edit_done");

        ((View) findText(find(activity, "rv_folder_list"), activity.getString(R.string.add_pw)).getParent().getParent()).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("1234");
        tapInDialog(activity.getString(R.string.sure));
        waitFor(() -> shown().size() == 1 && "Secret".equals(shown().get(0).getTitle()));
    }

    @Test
    public void aPageStarredFromTheBarShowsInTheOpenBookmarkList() throws Exception {
        activity = UserSteps.startPastGuide();
        // A tablet user (the bookmark panel sits in the middle, the shell's bars stay at hand) who
        // keeps new bookmarks off the cloud.
        BrowserSettings.setPadMode(true);
        BookmarkPrefs.setBoolean("UserPreference_cbtonet", false);
        BookmarkDao.insertSimple("Alpha", "https://alpha.org/", "0");
        UserSteps.openTab(activity, "https://example.com/");
        openMobileBookmarks(1);

        // The bar's star button (code 47) saves the page while the list is open.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "47"));
        waitFor(() -> Taps.text(activity.getString(android.R.string.ok)) != null);
        Taps.type("Example");
        Taps.tap(activity.getString(android.R.string.ok));
        waitFor(() -> BookmarkDao.countChildren("0") == 2);
        waitFor(() -> shown().size() == 2);
    }

    @Test
    public void tappingTheMoveHandleLeavesNoRowLifted() throws Exception {
        activity = UserSteps.startPastGuide();
        BookmarkDao.insertSimple("Alpha", "https://alpha.org/", "0");
        openMobileBookmarks(1);
        tap("btn_nav_edit");
        waitFor(() -> find(activity, "iv_move") != null);

        // A finger's tap on the handle, through the window so the list's drag helper sees it too.
        View handle = find(activity, "iv_move");
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + handle.getWidth() / 2f, at[1] + handle.getHeight() / 2f, 0));
        }
        View row = handle;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        View lifted = row;
        waitFor(() -> lifted.getAlpha() == 1f);
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
