package app.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.NetCodeDetailActivity;
import com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import dao.BookmarkDao;

/**
 * The bookmark page as the menu opens it (BookmarksHistoryActivity, no extras): B5 checks every
 * link against a server on this machine and shows each answer code, which opens the link-check
 * screen; B4's cloud sync button stops at the sign-in check.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkPageTest {
    private HttpServer server;
    private String base;
    private Activity page;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        BookmarkPrefs.migrateFromPrefs(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The user leaves the page through its panel, which then hears no later bookmark change.
        ((BookmarkLayer) ReflectionHelpers.getField(page, "bookmarkLayer")).dismissLayer();
        ShadowLooper.idleMainLooper();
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

    /** Opens the bookmark page as IntentUtil.openCollect does and enters the phone's bookmarks. */
    private Activity openMobileBookmarks() throws InterruptedException {
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                "com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity"));
        Activity activity = Robolectric.buildActivity(BookmarksHistoryActivity.class, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        String mobile = activity.getString(R.string.mobile_bookmarks);
        waitFor(() -> findText(decor, mobile) != null);
        click(findText(decor, mobile));
        return page = activity;
    }

    /** Clicks the row or button that holds this view. */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void layout(View decor) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 2400);
    }

    /** What the page tells the user through the app's toast event. */
    public static class Said {
        final List<String> said = new ArrayList<>();

        @Subscribe
        public void onToast(ShowToastMessageEvent event) {
            said.add(event.getMessage());
        }
    }

    @Test
    public void checkingTheLinksShowsEachAnswerCodeAndItsDetailScreen() throws Exception {
        BookmarkDao.insertSimple("Working", base + "/ok", "0");
        String goneId = String.valueOf(BookmarkDao.insertSimple("Gone", base + "/gone", "0"));
        Activity activity = openMobileBookmarks();
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> decor.findViewById(R.id.btn_nav_toolbox) != null);

        decor.findViewById(R.id.btn_nav_toolbox).performClick();
        ShadowLooper.idleMainLooper();
        decor.findViewById(R.id.ll_check_links).performClick();
        waitFor(() -> {
            layout(decor);
            return findText(decor, "#200") != null && findText(decor, "#404") != null;
        });

        click(findText(decor, "#404"));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetCodeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(goneId, detail.getStringExtra("id"));
        NetCodeDetailActivity screen = Robolectric.buildActivity(NetCodeDetailActivity.class, detail).setup().get();
        assertEquals("404", ((TextView) screen.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(base + "/gone", ((TextView) screen.findViewById(R.id.tv_intro)).getText().toString());
    }

    @Test
    public void theCloudSyncButtonAsksASignedOutUserToLogIn() throws Exception {
        Activity activity = openMobileBookmarks();
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> decor.findViewById(R.id.ll_sync_status) != null);
        Said listener = new Said();
        EventBus.getDefault().register(listener);
        decor.findViewById(R.id.ll_sync_status).performClick();
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().unregister(listener);
        assertEquals(Collections.singletonList(activity.getString(R.string.please_login)), listener.said);
    }

    @Test
    public void backFromTheMobileBookmarksReturnsToTheListAndKeepsThePageOpen() throws Exception {
        Activity activity = openMobileBookmarks();
        BookmarkLayer layer = ReflectionHelpers.getField(activity, "bookmarkLayer");
        waitFor(() -> !layer.layerStack.isEmpty());

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(layer.layerStack.isEmpty());
        assertTrue(!activity.isFinishing());
    }
}
