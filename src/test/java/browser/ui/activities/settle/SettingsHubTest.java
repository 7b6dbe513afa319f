package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.BrowserSettings;
import app.urls.ApiUrls;
import browser.ui.activities.SettingsActivity;
import cn.vellanex.MainActivity;
import start.Screens;
import start.Taps;
import start.UserSteps;

/**
 * C10: the menu's update check (menu code 38) against the own server, and the About screen; C6:
 * the language chosen in the settings hub is the one the next screens start in, and full screen chosen in
 * the appearance settings hides the browser's status bar; C9: a website
 * subscription (menu code 62) needs a signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsHubTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
    }

    @Test
    public void theUpdateCheckOffersTheServersNewerVersionAndOpensItsPage() throws Exception {
        activity = UserSteps.startPastGuide();
        BrowserSettings.setString("MYUSESERVICEv2", Taps.ownApi());
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "38"));
        String offer = "1.1.0：书签同步更稳定，新闻源更新。";
        for (int i = 0; i < 100 && Taps.text(offer) == null; i++) {
            Thread.sleep(30);
        }
        Taps.tap(activity.getString(R.string.updateno));
        assertEquals(Taps.ownApi() + "/update/notes", activity.webTab.getUrl());
    }

    @Test
    public void aboutShowsTheVersionAndContactOpensTheForumPage() throws Exception {
        activity = UserSteps.startPastGuide();
        // The settings hub as the side menu's settings button opens it.
        Robolectric.buildActivity(SettingsActivity.class, new Intent(activity, SettingsActivity.class)).setup();
        Taps.tap(activity.getString(R.string.setting_4));
        Intent about = shadowOf(activity.getApplication()).getNextStartedActivity();
        AboutSettleActivity screen = Robolectric.buildActivity(AboutSettleActivity.class, about).setup().get();
        for (int i = 0; i < 100 && Taps.text(screen.getString(R.string.contact_us)) == null; i++) {
            Thread.sleep(30);
        }
        assertEquals("版本 1.0", ((TextView) screen.findViewById(R.id.tv_app_version)).getText().toString());

        Taps.tap(screen.getString(R.string.contact_us));
        Intent forum = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertNotNull(forum);
        assertEquals(ApiUrls.getClubUrl() + "archives/90/", forum.getStringExtra("url"));
    }

    @Test
    public void theChosenLanguageIsTheOneTheBrowserStartsIn() {
        activity = UserSteps.startPastGuide();
        Robolectric.buildActivity(SettingsActivity.class, new Intent(activity, SettingsActivity.class)).setup();
        Taps.tap(activity.getString(R.string.default_yy));
        Taps.tap("繁體中文(台灣)");
        Taps.tap(activity.getString(R.string.reload_later));
        EventBus.getDefault().unregister(activity);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("zh_TW", activity.getResources().getConfiguration().getLocales().get(0).toString());
    }

    @Test
    public void fullScreenChosenInTheAppearanceSettingsHidesTheBrowsersStatusBar() throws Exception {
        activity = UserSteps.startPastGuide();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(activity, SettingsActivity.class)).setup().get();
        Screens.tapRow(settings.listView, 310);
        StyleSettleActivity style = Screens.openStarted();
        Screens.tapRow(style.listView, 11);
        assertTrue(BrowserSettings.isFullScreen());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, activity.statusBarView.getVisibility());
    }

    @Test
    public void aWebsiteSubscriptionAsksAUserNotSignedInToSignIn() {
        activity = UserSteps.startPastGuide();
        activity.navigateTo("https://news.example.org/");
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIFINEDFUC, "62"));
        ShadowLooper.idleMainLooper();
        // The sign-in request opens the full-screen login over the browser.
        assertNotNull(UserSteps.find(activity, "edit_userName"));
    }
}
