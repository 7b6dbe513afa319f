package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static start.UserSteps.find;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.events.DownloadEvent;
import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import browser.ui.activities.DownloadedActivity;
import browser.ui.activities.settle.DownloadSettleActivity;
import browser.utils.DownloadUtil;
import cn.vellanex.MainActivity;
import start.UserSteps;

/**
 * D4: an app chosen as the downloader in the download settings (downloads screen, settings, first
 * row) gets the link of the next download a page asks for, instead of the download dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloaderSelectDialogTest {
    private MainActivity main;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(main);
        ReflectionHelpers.setStaticField(DownloadUtil.class, "mInstance", null);
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    @Test
    public void theChosenDownloaderGetsThePagesDownloadLink() throws Exception {
        main = UserSteps.startPastGuide();
        // A downloader app on the device that opens links of any type.
        Intent probe = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://example.com/test.apk"), "*/*");
        ResolveInfo getter = new ResolveInfo();
        getter.activityInfo = new ActivityInfo();
        getter.activityInfo.packageName = "org.example.getter";
        getter.activityInfo.name = "org.example.getter.Fetch";
        getter.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        getter.activityInfo.applicationInfo.packageName = "org.example.getter";
        getter.nonLocalizedLabel = "Getter";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(probe, getter);

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "8"));
        DownloadedActivity downloads = Robolectric.buildActivity(DownloadedActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        find(downloads, "iv_settle").performClick();
        DownloadSettleActivity settings = Robolectric.buildActivity(DownloadSettleActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        ListView rows = settings.findViewById(com.norvanex.modulemain.R.id.lv_main);
        for (int i = 0; i < 100 && rows.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        rows.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        RecyclerView apps = (RecyclerView) find(settings, "rv_third_party");
        apps.measure(0, 0);
        apps.layout(0, 0, 320, 400);
        assertEquals(1, apps.getAdapter().getItemCount());
        apps.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        DownloadEvent download = new DownloadEvent();
        download.setUrl("https://files.example/report.zip");
        download.setFileName("report.zip");
        EventBus.getDefault().post(download);
        ShadowLooper.idleMainLooper();
        Intent handed = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handed.getAction());
        assertEquals("https://files.example/report.zip", handed.getDataString());
        assertEquals("org.example.getter.Fetch", handed.getComponent().getClassName());
        assertFalse(app.browser.DownloadDialog.getInstance(main).isShowing());
    }
}
