package com.norvanex.moduleuser.ui.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulenews.NewsDingyueActivity;
import com.norvanex.moduleuser.R;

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
import app.prefs.BrowserSettings;
import cn.vellanex.MainActivity;
import start.Taps;
import start.UserSteps;

/**
 * Q6: the search subscriptions (opened by the search results' subscribe request) and the news
 * subscriptions list the own server's sources; one subscribed stays subscribed, a custom one added
 * is listed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubscriptionScreensTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        if (BrowserDbHelper.instance != null) BrowserDbHelper.instance.close();
        BrowserDbHelper.instance = null;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    /** Opens the screen with the intent, waits for the server's source and subscribes to it. */
    private <T extends Activity> T subscribeToTheServersSource(Class<T> screen, Intent intent) throws Exception {
        T shown = Robolectric.buildActivity(screen, intent).setup().get();
        for (int i = 0; i < 100 && Taps.text("维基百科") == null; i++) {
            Thread.sleep(30);
        }
        Taps.tap(shown.getString(R.string.subscribe));
        return shown;
    }

    @Test
    public void theServersSourcesAreListedSubscribedAndACustomOneAdded() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "dingyue"));
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SearchDingyueActivity.class.getName(), opened.getComponent().getClassName());
        SearchDingyueActivity search = subscribeToTheServersSource(SearchDingyueActivity.class, opened);
        Taps.tap(search.getString(android.R.string.ok));

        Taps.tap(search.getString(R.string.add));
        View form = Taps.windows().get(Taps.windows().size() - 1);
        ((EditText) form.findViewById(R.id.tv_name)).setText("My wiki");
        ((EditText) form.findViewById(R.id.tv_url)).setText("https://wiki.example.org");
        Taps.tap(search.getString(R.string.sure));
        for (int i = 0; i < 100 && Taps.text("My wiki") == null; i++) {
            Thread.sleep(30);
        }
        assertNotNull(Taps.text("My wiki"));

        // News subscriptions, as the news list's subscribe button opens them.
        subscribeToTheServersSource(NewsDingyueActivity.class, new Intent(activity, NewsDingyueActivity.class));
        // Opened again, both screens show the source subscribed.
        for (Class<? extends Activity> screen : new Class[]{SearchDingyueActivity.class, NewsDingyueActivity.class}) {
            Activity again = Robolectric.buildActivity(screen, new Intent(activity, screen)).setup().get();
            for (int i = 0; i < 100 && Taps.text(again.getString(R.string.ya_3)) == null; i++) {
                Thread.sleep(30);
            }
            assertEquals(View.VISIBLE, Taps.text(again.getString(R.string.ya_3)).getVisibility());
        }
    }
}
