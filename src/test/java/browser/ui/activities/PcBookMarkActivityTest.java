package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.adapters.BookmarkAdapter;
import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.modulemain.R;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.browser.nav.SubscribeWebView;
import app.prefs.BookmarkPrefs;
import app.prefs.BrowserSettings;
import cn.vellanex.MainActivity;
import dao.BookmarkDao;

/**
 * B3/C8: the cross-device panel's "desktop bookmarks" command opens PcBookMarkActivity, which
 * lists the other device's bookmarks from the own server and merges them into the local ones.
 */
@RunWith(RobolectricTestRunner.class)
public class PcBookMarkActivityTest {
    private HttpServer server;
    private MainActivity home;

    private static final String TREE = "[{\"title\":\"Bookmarks bar\",\"id\":\"b\",\"children\":["
            + "{\"title\":\"Example\",\"url\":\"https://example.com/\",\"id\":\"1\",\"parentId\":\"b\"},"
            + "{\"title\":\"Docs\",\"id\":\"2\",\"parentId\":\"b\",\"children\":["
            + "{\"title\":\"Manual\",\"url\":\"https://docs.example.org/manual\",\"id\":\"3\",\"parentId\":\"2\"}]}]}]";

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String reply = path.startsWith("/api/hulian/index")
                    ? "{\"data\":[{\"name\":\"Laptop\",\"md5\":\"m1\",\"updatetime\":1700000000,"
                    + "\"downloadurl\":\"http://127.0.0.1:" + port + "/files/laptop.json\"}]}"
                    : TREE;
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        BrowserSettings.migrateFromPrefs(app);
        // The device list's server (ApiUrls.getHulianIndexUrl) is this machine's.
        BrowserSettings.setString("HULIANSERVER", "http://127.0.0.1:" + port + "/api/hulian/");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        if (home == null) return;
        EventBus.getDefault().unregister(home);
        HuLianFloatingManager.getInstance(home).release();
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks the view of the latest dialog that shows this text. */
    private static void clickDialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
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
    public void theDesktopBookmarksOpenFromThePanelAndMergeIntoTheLocalOnes() throws Exception {
        // The menu's cross-device entry (28) opens the panel; its page asks for the desktop bookmarks.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "28"));
        ShadowLooper.idleMainLooper();
        SubscribeWebView panel = ReflectionHelpers.getField(HuLianFloatingManager.getInstance(home), "webView");
        WebView page = (WebView) panel.getRealView();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("norvanex:gopccollect#"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PcBookMarkActivity.class.getName(), opened.getComponent().getClassName());

        PcBookMarkActivity activity = Robolectric.buildActivity(PcBookMarkActivity.class, opened).setup().get();
        RecyclerView list = activity.findViewById(R.id.lv_rvmain);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        List<NewBookmarkBean> shown = ((BookmarkAdapter) list.getAdapter()).getBookmarks();
        assertEquals("Example", shown.get(0).getTitle());
        assertEquals("Docs", shown.get(1).getTitle());
        ViewGroup devices = activity.findViewById(R.id.ll_topview_inner);
        assertTrue(((TextView) devices.getChildAt(0).findViewById(R.id.tv_title)).getText().toString().endsWith("Laptop"));

        activity.findViewById(R.id.iv_more).performClick();
        ShadowLooper.idleMainLooper();
        clickDialogText(activity.getString(R.string.conbine_local_book));
        clickDialogText(activity.getString(android.R.string.ok));
        waitFor(() -> BookmarkDao.listUrlBookmarks().size() == 2);
        List<String> urls = new ArrayList<>();
        for (NewBookmarkBean bean : BookmarkDao.listUrlBookmarks()) urls.add(bean.getUrl());
        assertTrue(urls.contains("https://example.com/") && urls.contains("https://docs.example.org/manual"));
        waitFor(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                String.format(activity.getString(R.string.combine_tip), 2, 1)) != null);
    }

    /** A task the desktop leaves reaches the panel page once that page has loaded, not before. */
    @Test
    public void aTaskFromTheDesktopWaitsForThePanelPage() throws Exception {
        byte[] task = "{\"code\":1,\"data\":\"https://example.com/it's\"}".getBytes(StandardCharsets.UTF_8);
        server.createContext("/admin/upload/getPcData", exchange -> {
            exchange.sendResponseHeaders(200, task.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(task);
            }
        });
        BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        BookmarkPrefs.setBoolean("HULIANSERVICE", true);
        BookmarkPrefs.setString("HULIANTOKEN", "t1");
        // The session the user turned on polls the desktop's task; the panel comes up with it.
        home.restoreHuLianSession();
        HuLianFloatingManager manager = HuLianFloatingManager.getInstance(home);
        waitFor(() -> ReflectionHelpers.getField(manager, "webView") != null);
        WebView page = (WebView) ((SubscribeWebView) ReflectionHelpers.getField(manager, "webView")).getRealView();
        assertEquals(null, shadowOf(page).getLastEvaluatedJavascript());

        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals("addTask('https://example.com/it\\'s')", shadowOf(page).getLastEvaluatedJavascript());
        home.cancelHandlers();
    }

    /** Sorted by title, back in a folder goes up to the rows it was opened from. */
    @Test
    public void backInAFolderOfASortedListGoesUpALevel() throws Exception {
        byte[] tree = ("[{\"title\":\"Bookmarks bar\",\"id\":\"b\",\"children\":["
                + "{\"title\":\"Zoo\",\"url\":\"https://zoo.example/\",\"id\":\"1\",\"parentId\":\"b\"},"
                + "{\"title\":\"Docs\",\"id\":\"2\",\"parentId\":\"b\",\"children\":["
                + "{\"title\":\"Zeta\",\"url\":\"https://zeta.example/\",\"id\":\"3\",\"parentId\":\"2\"},"
                + "{\"title\":\"Alpha\",\"url\":\"https://alpha.example/\",\"id\":\"4\",\"parentId\":\"2\"}]}]}]")
                .getBytes(StandardCharsets.UTF_8);
        server.createContext("/files/laptop.json", exchange -> {
            exchange.sendResponseHeaders(200, tree.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(tree);
            }
        });
        BookmarkPrefs.setInt("BOOKMARKSORTTYPEPC", 3);
        try {
            PcBookMarkActivity activity = Robolectric.buildActivity(PcBookMarkActivity.class).setup().get();
            RecyclerView list = activity.findViewById(R.id.lv_rvmain);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            List<NewBookmarkBean> shown = ((BookmarkAdapter) list.getAdapter()).getBookmarks();
            assertEquals("Docs", shown.get(0).getTitle());

            activity.onItemClick(0);
            assertEquals("Alpha", shown.get(0).getTitle());
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertTrue(!activity.isFinishing());
            assertEquals("Docs", shown.get(0).getTitle());
            assertEquals("Zoo", shown.get(1).getTitle());
        } finally {
            BookmarkPrefs.setInt("BOOKMARKSORTTYPEPC", 0);
        }
    }
}
