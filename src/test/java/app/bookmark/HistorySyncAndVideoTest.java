package app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.PlayerHistoryProviderWrapper;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.utils.ActivityNavigator;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import app.database.dao.PlayerHistoryDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import browser.ui.activities.settle.BookmarkSettleActivity;

/**
 * The history page as the menu opens it (ActivityNavigator.openBookmarks): B8 lists the videos the
 * player saved, deletes one and clears the rest; B7's history sync stops at the sign-in check,
 * which sends a signed-out user to the sync settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HistorySyncAndVideoTest {
    private AppCompatActivity activity;
    private View decor;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BookmarkPrefs.migrateFromPrefs(app);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
        decor = activity.getWindow().getDecorView();
    }

    @After
    public void tearDown() {
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 2400);
        }
        assertTrue(done.getAsBoolean());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int videos() {
        Cursor cursor = PlayerHistoryDao.queryAll();
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    private void openVideoTabWithTwoClips() throws Exception {
        PlayerHistoryProviderWrapper.addHistory("First clip", "https://video.example/one.mp4", "https://video.example/");
        PlayerHistoryProviderWrapper.addHistory("Second clip", "https://video.example/two.mp4", "https://video.example/");
        ActivityNavigator.openBookmarks(activity);
        ShadowLooper.idleMainLooper();
        click(decor.findViewById(R.id.tv_tab_videos));
        waitFor(() -> findText(decor, "First clip") != null && findText(decor, "Second clip") != null);
    }

    @Test
    public void theVideoTabListsWhatThePlayerSavedDeletesOneAndClearsAll() throws Exception {
        openVideoTabWithTwoClips();

        click(decor.findViewById(R.id.ll_btn_edit));
        click(findText(decor, "First clip"));
        click(decor.findViewById(R.id.ll_btn_delete));
        waitFor(() -> videos() == 1 && findText(decor, "First clip") == null);
        assertTrue(findText(decor, "Second clip") != null);

        click(decor.findViewById(R.id.ll_btn_clear));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(findText(confirm.getWindow().getDecorView(), activity.getString(R.string.sure)));
        waitFor(() -> videos() == 0 && findText(decor, "Second clip") == null);
    }

    @Test
    public void selectAllWhileSearchingDeletesOnlyTheFoundVideos() throws Exception {
        openVideoTabWithTwoClips();

        ((android.widget.EditText) decor.findViewById(R.id.et_search)).setText("First");
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        waitFor(() -> findText(decor, "Second clip") == null);
        click(decor.findViewById(R.id.ll_btn_edit));
        click(decor.findViewById(R.id.ll_btn_select_all));
        click(decor.findViewById(R.id.ll_btn_delete));
        waitFor(() -> videos() == 1);
        Cursor cursor = PlayerHistoryDao.queryAll();
        assertTrue(cursor.moveToFirst());
        assertEquals("Second clip", cursor.getString(cursor.getColumnIndex("TITLE")));
        cursor.close();
    }

    @Test
    public void historySyncSendsASignedOutUserToTheSyncSettings() {
        ActivityNavigator.openBookmarks(activity);
        ShadowLooper.idleMainLooper();
        click(decor.findViewById(R.id.ll_sync));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarkSettleActivity.class.getName(), next.getComponent().getClassName());
    }
}
