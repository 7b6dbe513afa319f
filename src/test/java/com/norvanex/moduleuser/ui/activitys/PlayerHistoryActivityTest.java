package com.norvanex.moduleuser.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.example.moduledatabase.sql.PlayerHistoryProviderWrapper;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.HistoryPlayerItem;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.database.dao.PlayerHistoryDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;

/** The video play history screen lists the saved videos by day, deletes one from its menu and clears all. */
@RunWith(RobolectricTestRunner.class)
public class PlayerHistoryActivityTest {

    @After
    public void tearDown() {
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static int videos() {
        Cursor cursor = PlayerHistoryDao.queryAll();
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private static void clickDialogText(String text) {
        View view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void listsTheSavedVideosDeletesOneAndClearsAll() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BookmarkPrefs.migrateFromPrefs(app);
        PlayerHistoryProviderWrapper.addHistory("First clip", "https://video.example/one.mp4", "https://video.example/");
        PlayerHistoryProviderWrapper.addHistory("Second clip", "https://video.example/two.mp4", "https://video.example/");
        PlayerHistoryActivity activity = Robolectric.buildActivity(PlayerHistoryActivity.class).setup().get();
        ExpandableListView list = activity.findViewById(R.id.BookmarksList);
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        HistoryPlayerItem first = (HistoryPlayerItem) list.getExpandableListAdapter().getChild(0, 0);

        // A long press on a row offers "origin" and "delete".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowLooper.idleMainLooper();
        clickDialogText(activity.getString(R.string.deletehistory));
        waitFor(() -> videos() == 1 && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertTrue(((HistoryPlayerItem) list.getExpandableListAdapter().getChild(0, 0)).getId() != first.getId());

        activity.findViewById(R.id.sorbIb).performClick();
        ShadowLooper.idleMainLooper();
        clickDialogText(activity.getString(R.string.sure));
        waitFor(() -> videos() == 0 && list.getExpandableListAdapter().getGroupCount() == 0);
    }
}
