package browser.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.norvanex.modulemain.R;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import app.database.dao.DownloadDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.util.FileUtils;
import browser.ui.activities.DownloadedActivity;

/** D2: the downloads screen lists the stored downloads; renaming and deleting a row change the file and the table. */
@RunWith(RobolectricTestRunner.class)
public class DownloadListAdapterTest {
    private Application app;
    private File dir;
    private DownloadedActivity activity;
    private DownloadListAdapter adapter;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        // Under this app's Android/data, where files are renamed and deleted as plain files.
        dir = new File(FileUtils.getExternalStorageRoot() + "/Android/data/" + app.getPackageName() + "/files/Download");
        dir.mkdirs();
        store("a.txt", 100);
        store("b.txt", 200);
        activity = Robolectric.buildActivity(DownloadedActivity.class).setup().get();
        for (int i = 0; i < 100 && adapter == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            adapter = ReflectionHelpers.getField(activity, "adapter");
        }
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

    @Test
    public void listShowsRowsAndRenameChangesFileAndTable() {
        assertEquals(2, adapter.getItemCount());
        DownloadListAdapter.DownloadViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        // newest first
        assertEquals("b.txt", ((TextView) holder.itemView.findViewById(R.id.download_name)).getText().toString());

        adapter.showRenameDialog(adapter.getDownloads().get(0), 0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        findEdit(root).setText("c.txt");
        findText(root, activity.getString(R.string.sure)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(dir, "b.txt").exists());
        assertTrue(new File(dir, "c.txt").isFile());
        assertEquals("c.txt", new DownloadDao(app).findByUrl("https://a.com/b.txt").getFileName());
    }

    @Test
    public void deleteWithFileRemovesRowRecordAndFile() throws Exception {
        DownloadV2Bean bean = adapter.getDownloads().get(1);
        new DownloadListAdapter.DeleteWithFileListener(adapter, bean, 1).onClick(null, null);
        for (int i = 0; i < 100 && new File(dir, "a.txt").exists(); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(dir, "a.txt").exists());
        assertNull(new DownloadDao(app).findByUrl("https://a.com/a.txt"));
        assertEquals(1, adapter.getItemCount());
        assertTrue(new File(dir, "b.txt").isFile());
    }

    @Test
    public void installPackageLabelListsOnlyApks() throws Exception {
        store("c.apk", 300);
        LinearLayout types = activity.findViewById(R.id.ll_types);
        findText(types, activity.getString(R.string.filetype_2)).performClick();
        for (int i = 0; i < 100 && adapter.getItemCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, adapter.getItemCount());
        assertEquals("c.apk", adapter.getDownloads().get(0).getFileName());
    }
}
