package browser.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulemain.R;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.net.Socket;

import app.database.dao.DownloadDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.util.FileUtils;
import cn.vellanex.MainActivity;
import start.UserSteps;
import browser.ui.activities.DownloadedActivity;

/**
 * D2: the downloads screen (menu code 8) opens, shares, renames and deletes a finished file from its row and
 * its long-press sheet; the type labels filter the list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadListAdapterTest {
    private Application app;
    private File dir;
    private DownloadedActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Under this app's Android/data, where files are renamed and deleted as plain files.
        dir = new File(FileUtils.getExternalStorageRoot() + "/Android/data/" + app.getPackageName() + "/files/Download");
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        BrowserDbHelper helper = ReflectionHelpers.getStaticField(BrowserDbHelper.class, "instance");
        if (helper != null) helper.close();
        ReflectionHelpers.setStaticField(BrowserDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private void store(String name, int date) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write("data".getBytes());
        }
        new DownloadDao(app).insert(new DownloadV2Bean(-1, "t", "100", date, "https://a.com/" + name, "ua", "4",
                dir.getPath(), "taskComplete", name, "", "https://a.com/", "-1"));
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private DownloadListAdapter adapter() {
        return ReflectionHelpers.getField(activity, "adapter");
    }

    /** Finished downloads of these names (dated 100, 200, ...), then the menus' downloads entry (code 8) opens this screen on them. */
    private void openFromMenuWith(String... names) throws Exception {
        MainActivity main = UserSteps.startPastGuide();
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "8"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        EventBus.getDefault().unregister(main);
        assertEquals(DownloadedActivity.class.getName(), opened.getComponent().getClassName());
        for (int i = 0; i < names.length; i++) {
            store(names[i], 100 * (i + 1));
        }
        activity = Robolectric.buildActivity(DownloadedActivity.class, opened).setup().get();
        for (int i = 0; i < 100 && java.util.Arrays.stream(names).anyMatch(name -> row(name) == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private View row(String name) {
        RecyclerView list = activity.findViewById(R.id.download_recycler_view);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), name) != null) return list.getChildAt(i);
        }
        return null;
    }

    /** Long-presses the row and taps the action sheet's entry. */
    private View menu(String name, int entry) {
        row(name).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(entry)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void aFinishedFileOpensSharesRenamesAndDeletesFromTheMenuOpenedList() throws Exception {
        openFromMenuWith("a.txt", "b.txt");

        row("b.txt").performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("/b.txt"));

        menu("b.txt", R.string.share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());

        View rename = menu("b.txt", R.string.copyfilename);
        findEdit(rename).setText("c.txt");
        findText(rename, activity.getString(R.string.sure)).performClick();
        assertTrue(new File(dir, "c.txt").isFile());
        assertFalse(new File(dir, "b.txt").exists());
        assertEquals("c.txt", new DownloadDao(app).findByUrl("https://a.com/b.txt").getFileName());

        findText(menu("a.txt", R.string.download_delete), activity.getString(R.string.deletewithfile)).performClick();
        for (int i = 0; i < 100 && new File(dir, "a.txt").exists(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(dir, "a.txt").exists());
        assertNull(new DownloadDao(app).findByUrl("https://a.com/a.txt"));
        assertEquals(1, adapter().getItemCount());
    }

    @Test
    public void castingAVideoTwiceLeavesOnlyTheLastCastsServerListening() throws Exception {
        openFromMenuWith("v.mp4");

        int first = castPort();
        int second = castPort();
        new Socket("127.0.0.1", second).close();
        try {
            new Socket("127.0.0.1", first).close();
            fail("the first cast's server still listens on " + first);
        } catch (ConnectException expected) {
        }
    }

    /** Casts v.mp4 from its menu; the port of the address handed to the cast app. */
    private int castPort() {
        menu("v.mp4", R.string.dlan_way);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getPort();
    }

    @Test
    public void installPackageLabelListsOnlyApks() throws Exception {
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        store("a.txt", 100);
        store("c.apk", 300);
        activity = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
        for (int i = 0; i < 100 && adapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        LinearLayout types = activity.findViewById(R.id.ll_types);
        findText(types, activity.getString(R.string.filetype_2)).performClick();
        for (int i = 0; i < 100 && adapter().getItemCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, adapter().getItemCount());
        assertEquals("c.apk", adapter().getDownloads().get(0).getFileName());
    }
}
