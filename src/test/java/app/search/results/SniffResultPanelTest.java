package app.search.results;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvanex.modulefunc.R;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import app.download.task.DownloadInfo;
import app.download.task.ResourceRequest;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/** D5: the sniffed resources are listed, filtered by type, and a tapped item is opened. */
@RunWith(RobolectricTestRunner.class)
public class SniffResultPanelTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.setup();
    }

    private static DownloadInfo item(String url, ResourceRequest.MediaType2 type) {
        DownloadInfo info = new DownloadInfo();
        info.setTitle(url);
        info.setFileName(url.substring(url.lastIndexOf('/') + 1));
        info.setMediaType(type);
        return info;
    }

    @Test
    public void listsFiltersAndOpensTappedItems() {
        ArrayList<DownloadInfo> sniffed = new ArrayList<>();
        sniffed.add(item("https://v.example/a.mp4", ResourceRequest.MediaType2.VIDEO));
        sniffed.add(item("https://i.example/p1.jpg", ResourceRequest.MediaType2.PICTURE));
        sniffed.add(item("https://i.example/p2.jpg", ResourceRequest.MediaType2.PICTURE));
        SniffResultPanel panel = new SniffResultPanel(activity, 800, sniffed);
        ShadowLooper.idleMainLooper();
        ListView list = ReflectionHelpers.getField(panel, "resultList");
        TextView count = ReflectionHelpers.getField(panel, "resultCountView");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("3", count.getText().toString());

        // Tapping the second picture opens the viewer on both pictures, starting at index 1.
        list.performItemClick(null, 2, 2);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvanex.modulefunc.views.photosort.PhotoSortrActivity", viewer.getComponent().getClassName());
        assertArrayEquals(new String[]{"https://i.example/p1.jpg", "https://i.example/p2.jpg"}, viewer.getStringArrayExtra("imgurl"));
        assertEquals(1, viewer.getIntExtra("position", -1));

        // The videos tab leaves only the video; tapping it plays it in the app's player.
        per.goweii.anylayer.dialog.DialogLayer dialog = ReflectionHelpers.getField(panel, "dialog");
        UserSteps.tap(dialog.getView(R.id.tv_movie));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1", count.getText().toString());
        list.performItemClick(null, 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.norvanex.moduleplayer.activitys.VideoActivity", play.getComponent().getClassName());
        assertEquals("https://v.example/a.mp4", play.getStringExtra("url"));
        assertEquals("a.mp4", play.getStringExtra("name"));
    }

    @Test
    public void theX5PlayerOptionPlaysTheVideoInTheTbsPlayer() {
        MainActivity shell = UserSteps.startPastGuide();
        ArrayList<DownloadInfo> sniffed = new ArrayList<>();
        sniffed.add(item("https://v.example/a.mp4", ResourceRequest.MediaType2.VIDEO));
        SniffResultPanel panel = new SniffResultPanel(shell, 800, sniffed);
        ShadowLooper.idleMainLooper();
        ListView list = ReflectionHelpers.getField(panel, "resultList");

        // The row's menu button, then the menu's X5 player: the tbssdk player is asked to play it.
        UserSteps.tap(list.getChildAt(0).findViewById(R.id.iv_more));
        Taps.tap(shell.getString(R.string.x5players));
        Intent play = shadowOf(shell).getNextStartedActivity();
        assertNotNull(play);
        assertEquals("com.tencent.smtt.tbs.video.PLAY", play.getAction());
        assertEquals("https://v.example/a.mp4", play.getBundleExtra("extraData").getString("videoUrl"));
        assertEquals("com.tencent.smtt.sdk.VideoActivity",
                shell.getPackageManager().resolveActivity(play, 0).activityInfo.name);
        UserSteps.closeShell(shell);
    }
}
