package com.norvanex.moduleuser.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.norvanex.moduleuser.R;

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

/**
 * Q5: the home engine card's AI search opens the AI search page with the card's mode and range;
 * it shows the own server's hot searches, and the query's answer page opens in the tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchAiActivityTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
    }

    @Test
    public void theQueryIsAskedWithTheCardsModeAndRangeAndItsAnswerOpensInTheTab() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        // What the home view's listener does with the card's search button.
        activity.openUrl("ktllq://gometasearch?mode=fast_thinking&type=pdf", null);
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        SearchAiActivity search = Robolectric.buildActivity(SearchAiActivity.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.UrlText)).setText("what is robolectric");
        HistoryPanelTest.waitFor(() -> Taps.text("天气预报") != null);
        search.findViewById(R.id.GoBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("https://metaso.cn/?s=aujyjb&referrer_s=aujyjb&q=what+is+robolectric&et=pdf&mdl=fast_thinking",
                activity.webTab.getUrl());
    }

    @Test
    public void afterTheInputIsClearedTheGoButtonCloses() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        SearchAiActivity search = Robolectric.buildActivity(SearchAiActivity.class, new Intent(activity, SearchAiActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.UrlText)).setText("what is robolectric");
        android.view.View clear = search.findViewById(R.id.delectid);
        HistoryPanelTest.waitFor(() -> clear.isShown());
        UserSteps.tap(clear);
        // The input watcher's work on the pool thread ends and posts its changes.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        UserSteps.tap(search.findViewById(R.id.GoBtn));
        assertEquals(true, search.isFinishing());
    }
}
