package browser.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvanex.modulebase.globalvariable.Constants;
import com.norvanex.modulebase.globalvariable.GlobalConstants;
import com.norvanex.modulecommon.wedges.NewAppWidget;
import com.rainsee.create.R;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import app.prefs.BookmarkPrefs;
import start.Screens;
import start.Taps;

/**
 * W1: the home-screen widgets draw when the host places them (the news and quote widgets what their
 * servers, on this machine, answered), and their taps send the intents the app handles.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenWidgetsTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MMKV.initialize(app, app.getFilesDir().getAbsolutePath(), null, MMKVLogLevel.LevelInfo, null);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private String shown(int id, int view) {
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }

    @Test
    public void dailyNewsWidgetShowsTheServersNewsRefreshesAndOpensTheNews() throws Exception {
        HttpServer server = Taps.serve("{\"data\":{\"lists\":[{\"title\":\"Rain tomorrow\"},{\"title\":\"Markets up\"}]}}");
        BookmarkPrefs.setString("NEWSWIDGETSERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/news/get");
        int id = widgets.createWidget(DailyNewsAppWidget.class, R.layout.widget_layout);
        View widget = widgets.getViewFor(id);
        assertEquals("loading...", ((TextView) widget.findViewById(R.id.news_list)).getText().toString());
        assertTrue(Screens.settle(() -> "• Rain tomorrow\n• Markets up\n".equals(shown(id, R.id.news_list)), 5000));
        server.stop(0);
        long updated = BookmarkPrefs.getLong(GlobalConstants.newsWidgetUpdateTime, 0L);
        assertTrue(updated > 0);

        widget.findViewById(R.id.widget_container).performClick();
        assertEquals("com.norvanex.modulenews.NewsV2Activity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The refresh button goes back to the widget, which updates every placed instance.
        widget.findViewById(R.id.btn_refresh).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent refresh = sent.get(sent.size() - 1);
        assertEquals(DailyNewsAppWidget.class.getName(), refresh.getComponent().getClassName());
        BookmarkPrefs.setLong(GlobalConstants.newsWidgetUpdateTime, 0L);
        new DailyNewsAppWidget().onReceive(app, refresh);
        assertTrue(BookmarkPrefs.getLong(GlobalConstants.newsWidgetUpdateTime, 0L) > 0);
    }

    /** The quote widget's server is this machine's, answering quote. */
    private static HttpServer serveQuote(String quote) throws Exception {
        HttpServer server = Taps.serve("{\"hitokoto\":\"" + quote + "\"}");
        BookmarkPrefs.setString("QUOTEWIDGETSERVER", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    @Test
    public void quoteWidgetShowsTheServersQuoteKeepsItAndOpensTheMemberScreen() throws Exception {
        // Online quotes (the default): the quote server's answer is shown and kept.
        HttpServer server = serveQuote("Hello");
        BookmarkPrefs.setBoolean(Constants.yiyancheck, true);
        int online = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        assertTrue(Screens.settle(() -> "Hello".equals(shown(online, R.id.appwidget_text)), 5000));
        server.stop(0);

        // Online quotes off: the kept quote shows.
        BookmarkPrefs.setBoolean(Constants.yiyancheck, false);
        int id = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        View widget = widgets.getViewFor(id);
        TextView quote = widget.findViewById(R.id.appwidget_text);
        assertEquals("Hello", quote.getText().toString());

        quote.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.norvanex.modulecommon.activitys.VipActivity", started.getComponent().getClassName());
        assertEquals("from_appwidget_search_inputHello", started.getStringExtra("from"));
    }

    @Test
    public void tappingTheQuoteWidgetAfterARefreshPassesTheNewQuote() throws Exception {
        HttpServer first = serveQuote("Hello");
        BookmarkPrefs.setBoolean(Constants.yiyancheck, true);
        int id = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        assertTrue(Screens.settle(() -> "Hello".equals(shown(id, R.id.appwidget_text)), 5000));
        first.stop(0);

        // The host refreshes the widget and the quote server now answers another quote.
        HttpServer second = serveQuote("World");
        new NewAppWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{id});
        assertTrue(Screens.settle(() -> "World".equals(shown(id, R.id.appwidget_text)), 5000));
        second.stop(0);

        widgets.getViewFor(id).findViewById(R.id.appwidget_text).performClick();
        assertEquals("from_appwidget_search_inputWorld", shadowOf(app).getNextStartedActivity().getStringExtra("from"));
    }

    @Test
    public void colorfulAndSecondSearchWidgetsOpenTheLauncherWithTheirActions() {
        int colorful = widgets.createWidget(ColorFulWidget.class, R.layout.widget_colorful);
        int search2 = widgets.createWidget(NewSearch2Widget.class, R.layout.new_search2_widget);
        int[] areas = {R.id.ll_search, R.id.ll_news, R.id.ll_shop, R.id.iv_qrcode, R.id.ll_collect, R.id.ll_history,
                R.id.mll_1, R.id.mll_2};
        String[] actions = {"screen_search", "screen_news", "screen_shop", "screen_qrcode", "screen_collect", "screen_history",
                "screen_search", "screen_yuyin"};
        for (int i = 0; i < areas.length; i++) {
            widgets.getViewFor(i < 6 ? colorful : search2).findViewById(areas[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(actions[i], started.getAction());
            assertEquals("cn.vellanex.MainActivity", started.getComponent().getClassName());
        }
    }
}
