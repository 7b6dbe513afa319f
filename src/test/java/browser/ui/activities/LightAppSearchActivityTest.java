package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.example.moduledatabase.sp.UserPreferenceDefault;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.norvanex.modulemain.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.database.dao.MiniProgramDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;

/**
 * H6: the light-app screen lists the server's apps, searches them, and a long press adds one to
 * the home page's light apps, which the list then shows first as added.
 */
@RunWith(RobolectricTestRunner.class)
public class LightAppSearchActivityTest {
    private HttpServer server;
    private static final String APPS = "[{\"id\":1,\"name\":\"Weather\",\"url\":\"https://weather.example/\",\"intro\":\"forecast\"},"
            + "{\"id\":2,\"name\":\"Maps\",\"url\":\"https://maps.example/\",\"intro\":\"routes\"}]";

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/Lightapp/", exchange -> {
            String form = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            String reply = "[]";
            if (form.contains("page=1")) {
                reply = exchange.getRequestURI().getPath().endsWith("/search")
                        ? (form.contains("key=Map") ? "[" + APPS.substring(APPS.indexOf("{\"id\":2")) : "[]")
                        : APPS;
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        UserPreferenceDefault.save("MYUSESERVICEv2", "http://127.0.0.1:" + server.getAddress().getPort() + "/api");
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (BrowserDbHelper.instance != null) {
            BrowserDbHelper.instance.close();
        }
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private static List<String> names(ListView list, int expected) throws Exception {
        List<String> names = new ArrayList<>();
        for (int tries = 0; tries < 100; tries++) {
            ShadowLooper.idleMainLooper();
            names.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                names.add(((MiniProgramEvent) list.getAdapter().getItem(i)).getName());
            }
            if (names.size() == expected) break;
            Thread.sleep(30);
        }
        return names;
    }

    /** Opens the screen (the server's two apps) and searches "Map"; returns the list showing the one match. */
    private static ListView searchForMap() throws Exception {
        LightAppSearchActivity activity = Robolectric.buildActivity(LightAppSearchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.app_settle);
        assertEquals(List.of("Weather", "Maps"), names(list, 2));

        ((EditText) activity.findViewById(R.id.et_search)).setText("Map");
        activity.findViewById(R.id.tv_cancel).performClick();
        assertEquals(List.of("Maps"), names(list, 1));
        return list;
    }

    @Test
    public void searchListsMatchesAndALongPressAddsOneToTheHomePage() throws Exception {
        ListView list = searchForMap();


        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(1);
        List<String> home = new ArrayList<>();
        for (MiniProgramLists saved : MiniProgramDao.getAllEvents()) home.add(saved.getMiniProgramEvent().getName());
        assertEquals(List.of("Maps"), home);

        // Reopened, the added app comes first, marked as added, and the server's copy is not repeated.
        LightAppSearchActivity again = Robolectric.buildActivity(LightAppSearchActivity.class).setup().get();
        ListView list2 = again.findViewById(R.id.app_settle);
        assertEquals(List.of("Maps", "Weather"), names(list2, 2));
        View first = list2.getAdapter().getView(0, null, list2);
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_used).getVisibility());
    }

    @Test
    public void scrollingToTheEndOfSearchResultsPagesTheSearch() throws Exception {
        // The general list has a second page; the search for "Map" has none.
        server.createContext("/api/Lightapp/getlist", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = (form.contains("page=1") ? APPS
                    : "[{\"id\":3,\"name\":\"Notes\",\"url\":\"https://notes.example/\"}]").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        ListView list = searchForMap();

        // The user scrolls to the last row and stops there.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        scroll.onScroll(list, 0, 1, 1);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(List.of("Maps"), names(list, 2));
    }
}
