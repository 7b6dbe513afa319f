package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.UserSteps.find;
import static start.UserSteps.tap;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.media.projection.MediaProjectionManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.activitys.ScreenCaptureActivity;
import com.norvanex.modulefunc.utils.DownloadUtils;
import com.norvanex.modulefunc.views.photosort.PhotoSortrActivity;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.activitys.SearchActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.db.SearchHistoryDao;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import browser.ui.activities.settle.WebMenuSettleActivity;
import cn.vellanex.MainActivity;
import custom.ScanQrcodeByNetActivity;
import start.UserSteps;

/** S7, S8, S10, S11, S12, S16, S18, D12: the shell's jobs reached from the menu codes and the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShellJobsTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private static void menu(int code) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, String.valueOf(code)));
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private void search(String words) {
        tap(find(activity, "returnHomeTabBtn"));
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        ActivityController<SearchActivity> page = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        ((EditText) find(page.get(), "UrlText")).setText(words);
        find(page.get(), "iv_go_search").performClick();
        page.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> searches() {
        List<String> words = new ArrayList<>();
        for (HomeHistoryBean bean : SearchHistoryDao.getRecentSearches()) words.add(bean.getTitle());
        return words;
    }

    @Test
    public void incognitoKeepsSearchesOutOfTheHistory() throws Exception {
        activity = UserSteps.startPastGuide();
        search("before");
        menu(35);
        find(activity, "rl_software").performClick();
        waitFor(() -> activity.isPrivateMode());
        search("during");
        assertTrue(searches().contains("before"));
        assertFalse(searches().contains("during"));
        menu(35);
        assertFalse(activity.isPrivateMode());
    }

    @Test
    public void nightAndEyeCareModesAreKept() {
        activity = UserSteps.startPastGuide();
        menu(7);
        find(activity, "item_dark").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, BrowserSettings.getNightMode());
        assertTrue(BaseApplication.getAppContext().isNightMode());

        menu(7);
        find(activity, "item_eyecare").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(MmkvPrefs.getBoolean("GREENBG", false));
        assertEquals(-1, BrowserSettings.getNightMode());
    }

    /** The own server's stand-in on a free port of this machine, set as the app's server. */
    private static String startOwnApi() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        ownapi.OwnApiServer.main(new String[]{String.valueOf(port)});
        String base = "http://127.0.0.1:" + port + "/api";
        BrowserSettings.setString("MYUSESERVICEv2", base);
        return base;
    }

    private void openPage(String url) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, url));
        ShadowLooper.idleMainLooper();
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

    private View findText(String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the row or grid cell that holds this text. */
    private void tapItem(String text) {
        View view = findText(text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theShareSheetsShortLinkShowsTheLinksQrCode() throws Exception {
        activity = UserSteps.startPastGuide();
        String base = startOwnApi();
        openPage("https://example.org/page");
        menu(10);
        tapItem(activity.getString(R.string.getshort));
        String qr = base + "/qrcodebynet/image?text=" + URLEncoder.encode("https://example.org/page", "UTF-8");
        waitFor(() -> findText(qr) != null);
    }

    @Test
    public void thePageToolsPinThePageToTheLauncher() throws Exception {
        activity = UserSteps.startPastGuide();
        openPage("https://example.org/page");
        menu(34);
        tapItem(activity.getString(R.string.desktop_shortcut));
        ((EditText) find(activity, "item_title")).setText("Example");
        UserSteps.tap(find(activity, "ll_addtohome"));
        ShadowLooper.idleMainLooper();
        List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Example", pinned.get(0).getShortLabel().toString());
        assertEquals("https://example.org/page", pinned.get(0).getIntent().getStringExtra("query"));
    }

    private void longPressLink(String url) {
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, url);
    }

    private void longPress(int type, String url) {
        WebView page = (WebView) activity.webTab.getCurrentChild();
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        // Robolectric's WebView answers performLongClick itself; the press goes to the page's long-click listener as View does.
        View.OnLongClickListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnLongClickListener");
        assertTrue(listener.onLongClick(page));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aLinksLongPressMenuShowsTheItemsKeptInItsSettings() throws Exception {
        activity = UserSteps.startPastGuide();
        String base = startOwnApi();
        openPage("https://example.org/page");
        String copyLink = activity.getString(R.string.Main_MenuCopyLinkUrl);
        longPressLink("https://example.org/linked");
        assertTrue(findText(copyLink) != null);

        // The menu's head opens its settings: the copy item is switched off and the choice saved.
        tapItem("https://example.org/linked");
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(WebMenuSettleActivity.class, settings).setup().get();
        View row = findText(screen.getWindow().getDecorView(), copyLink);
        ((View) row.getParent()).findViewById(R.id.visibilityButton).performClick();
        find(screen, "tv_ok").performClick();
        // Back on the page, a tap beside the menu closes it (the layer's dimmed background).
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ((ViewGroup) decor.getChildAt(decor.getChildCount() - 1)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        longPressLink("https://example.org/linked");
        assertTrue(findText(copyLink) == null);
        tapItem(activity.getString(R.string.creatduan));
        waitFor(() -> shortLinkShown(base));
    }

    @Test
    public void anImagesLongPressMenuOpensTheImage() {
        activity = UserSteps.startPastGuide();
        openPage("https://example.org/page");
        longPress(WebView.HitTestResult.IMAGE_TYPE, "https://example.org/photo.png");
        // The page view then asks the WebView for the link around the image (requestFocusNodeHref), whose
        // answer comes back to its handler; Robolectric's WebView leaves it unanswered, so it is sent here.
        Handler answer = ReflectionHelpers.getField(activity.webTab.getCurrentChild(), "mHandler");
        answer.obtainMessage().sendToTarget();
        ShadowLooper.idleMainLooper();
        tapItem(activity.getString(R.string.seebigpic));
        Intent viewer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(PhotoSortrActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://example.org/photo.png", viewer.getStringArrayExtra("imgurl")[0]);
    }

    private static boolean shortLinkShown(String base) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findEdit(dialog.getWindow().getDecorView(), base + "/s/");
    }

    private static boolean findEdit(View view, String prefix) {
        if (view instanceof EditText && ((EditText) view).getText().toString().startsWith(prefix)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findEdit(((ViewGroup) view).getChildAt(i), prefix)) return true;
            }
        }
        return false;
    }

    @Test
    public void aLongScreenshotOfThePageIsSavedFromItsPreview() throws Exception {
        activity = UserSteps.startPastGuide();
        // As on a device, the app's external files lie in the external storage.
        String pictures = DownloadUtils.getPicturesDir();
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(pictures.substring(0, pictures.indexOf("/Android/data/"))));
        openPage("https://example.org/page");
        // Robolectric's WebView lays out no content: the page's full size is given as its minimum.
        View page = (View) activity.webTab.getCurrentChild();
        page.setMinimumWidth(320);
        page.setMinimumHeight(900);
        menu(51);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Intent preview = shadowOf(activity.getApplication()).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(PhotoSortrActivity.class, preview).setup().get();
        find(viewer, "tv_save").performClick();
        Bitmap[] saved = {null};
        waitFor(() -> {
            File[] files = new File(pictures).listFiles();
            try {
                saved[0] = files == null || files.length == 0 ? null : BitmapFactory.decodeStream(new FileInputStream(files[0]));
            } catch (IOException e) {
                saved[0] = null;
            }
            return saved[0] != null;
        });
        Bitmap shot = saved[0];
        assertEquals(320, shot.getWidth());
        assertEquals(900, shot.getHeight());
    }

    @Test
    public void aScannedCodesTextOpensInTheTab() {
        activity = UserSteps.startPastGuide();
        menu(22);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanQrcodeByNetActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_QRCODE_RESULT_TEXT", "https://example.org/scanned"));
        ShadowLooper.idleMainLooper();
        assertEquals("https://example.org/scanned", activity.webTab.getUrl());
    }

    @Test
    public void theScreenshotScreenAsksTheSystemForTheScreen() throws Exception {
        activity = UserSteps.startPastGuide();
        openPage("https://example.org/page");
        menu(36);
        Intent capture = shadowOf(activity.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(ScreenCaptureActivity.class, capture).setup().get();
        waitFor(() -> ReflectionHelpers.getField(screen, "mMediaProjectionManager") != null);
        find(screen, "capture_all").performClick();
        ShadowLooper.idleMainLooper();
        Intent consent = screen.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        assertEquals(consent.getComponent(), shadowOf(screen).getNextStartedActivityForResult().intent.getComponent());
    }

}
