package com.norvanex.modulemovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bifan.txtreaderlib.js.JsHtmlInterface;
import com.bifan.txtreaderlib.main.TxtReaderView;
import com.example.moduledatabase.utils.UserPreferences;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulemovie.ui.activitys.ReadFullscreenActivity;
import com.norvanex.moduleuser.ui.activitys.ReadShelfActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


import app.bookmark.HistoryPanelTest;
import app.prefs.BrowserSettings;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/** N2: the bookshelf says when it is empty; a page opened in reader mode is read aloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderModeTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
        UserPreferences.putString("bookshelf", "");
    }

    @Test
    public void theEmptyBookshelfSaysSoAndAPageInReaderModeIsReadAloud() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        ReadShelfActivity shelf = Robolectric.buildActivity(ReadShelfActivity.class).setup().get();
        HistoryPanelTest.waitFor(() -> "书架空空如也".contentEquals(((TextView) shelf.findViewById(R.id.tv_tip)).getText()));

        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, "https://example.org/story"));
        ShadowLooper.idleMainLooper();
        UserSteps.tapMenuItem(activity, 6);
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        ReadFullscreenActivity reader = Robolectric.buildActivity(ReadFullscreenActivity.class, open).setup().get();
        WebView web = reader.findViewById(R.id.web);
        HistoryPanelTest.waitFor(() -> shadowOf(web).getJavascriptInterface("JSInterface") != null);
        // The reader's web view hands over the page it loaded.
        ((JsHtmlInterface) shadowOf(web).getJavascriptInterface("JSInterface"))
                .html("<html><body><div class=\"content\">Once upon a time a reader read aloud.</div></body></html>");
        TxtReaderView text = reader.findViewById(R.id.activity_hwtxtplay_readerView);
        HistoryPanelTest.waitFor(() -> text.getTxtReaderContext().getParagraphData().getParagraphNum() > 1);

        reader.findViewById(R.id.iv_read).performClick();
        Intent aloud = shadowOf(reader.getApplication()).getNextStartedService();
        assertEquals("play", aloud.getAction());
        assertTrue(aloud.getStringExtra("content").contains("Once upon a time a reader read aloud."));
    }

    @Test
    public void deletingABookFoundBySearchKeepsTheOtherBooks() throws Exception {
        activity = UserSteps.startPastGuide();
        app.prefs.BookmarkPrefs.setString("bookshelf",
                "[{\"title\":\"Alpha\",\"url\":\"https://example.org/a\"},{\"title\":\"Beta\",\"url\":\"https://example.org/b\"}]");
        ReadShelfActivity shelf = Robolectric.buildActivity(ReadShelfActivity.class).setup().get();
        android.widget.GridView grid = shelf.findViewById(R.id.BookmarksList);
        HistoryPanelTest.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        ((android.widget.EditText) shelf.findViewById(R.id.et_search)).setText("Alpha");
        UserSteps.tap(shelf.findViewById(R.id.iv_search));
        assertEquals(1, grid.getAdapter().getCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        Taps.tap(shelf.getString(R.string.deletehistory));
        HistoryPanelTest.waitFor(() -> !app.prefs.BookmarkPrefs.getString("bookshelf", "").contains("Alpha"));
        assertTrue(app.prefs.BookmarkPrefs.getString("bookshelf", "").contains("Beta"));
    }

    @Test
    public void theReaderLoadsThePageWhenTheRuleServerCannotBeReached() throws Exception {
        activity = UserSteps.startPastGuide();
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        BrowserSettings.setString("MYUSESERVICEv2", "http://127.0.0.1:" + closedPort + "/api");
        Intent open = new Intent(activity, ReadFullscreenActivity.class).putExtra("url", "https://example.org/story");
        ReadFullscreenActivity reader = Robolectric.buildActivity(ReadFullscreenActivity.class, open).setup().get();
        WebView web = reader.findViewById(R.id.web);
        // Without a rule the reader still loads the book page with its built-in rules.
        HistoryPanelTest.waitFor(() -> shadowOf(web).getJavascriptInterface("JSInterface") != null);
    }

    @Test
    public void aNewBookOpenedInTheReaderShowsItsFirstPage() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        Intent open = new Intent(activity, ReadFullscreenActivity.class).putExtra("url", "https://example.org/story");
        org.robolectric.android.controller.ActivityController<ReadFullscreenActivity> controller =
                Robolectric.buildActivity(ReadFullscreenActivity.class, open).setup();
        ReadFullscreenActivity reader = controller.get();
        WebView web = reader.findViewById(R.id.web);
        HistoryPanelTest.waitFor(() -> shadowOf(web).getJavascriptInterface("JSInterface") != null);
        ((JsHtmlInterface) shadowOf(web).getJavascriptInterface("JSInterface"))
                .html("<html><body><div class=\"content\">The first book begins here.</div></body></html>");
        TxtReaderView text = reader.findViewById(R.id.activity_hwtxtplay_readerView);
        HistoryPanelTest.waitFor(() -> text.getTxtReaderContext().getParagraphData().getParagraphNum() > 1);

        controller.newIntent(new Intent(activity, ReadFullscreenActivity.class).putExtra("url", "https://example.org/other"));
        ((JsHtmlInterface) shadowOf(web).getJavascriptInterface("JSInterface"))
                .html("<html><body><div class=\"content\">The second book starts now.</div></body></html>");
        HistoryPanelTest.waitFor(() -> shown(text).contains("The second book starts now."));
    }

    private static String shown(TxtReaderView text) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < text.getTxtReaderContext().getParagraphData().getParagraphNum(); i++) {
            all.append(text.getTxtReaderContext().getParagraphData().getParagraphStr(i));
        }
        return all.toString();
    }
}
