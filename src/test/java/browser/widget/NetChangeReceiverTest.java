package browser.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norvanex.modulefunc.utils.SettingsCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;
import browser.ui.activities.settle.WebSettleActivity;
import cn.vellanex.MainActivity;
import com.norvanex.modulemain.R;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import start.Taps;
import start.UserSteps;

/**
 * W2: with "no images on mobile data" on, losing wifi pauses images, and getting it back resumes them;
 * "no images" chosen in the settings stays on whatever the network does.
 */
@RunWith(RobolectricTestRunner.class)
public class NetChangeReceiverTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        if (activity != null) EventBus.getDefault().unregister(activity);
        SettingsCache.getInstance().setPaused(false);
    }

    private void connectWifi(Application app, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        new NetChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void imagesPauseOffWifiAndResumeOnWifi() {
        Application app = RuntimeEnvironment.getApplication();
        BrowserSettings.migrateFromPrefs(app);
        MmkvPrefs.putInt("noimg", 1);

        connectWifi(app, false);
        assertTrue(SettingsCache.getInstance().isPaused());
        connectWifi(app, true);
        assertFalse(SettingsCache.getInstance().isPaused());
    }

    @Test
    public void noImagesChosenInTheSettingsStaysOnWhenTheNetworkChanges() {
        activity = UserSteps.startPastGuide();
        WebSettleActivity settings = Robolectric.buildActivity(WebSettleActivity.class).setup().get();
        Taps.tap(settings.getString(R.string.pic_mode));
        Taps.tap(settings.getString(R.string.all_noimg));
        assertTrue(SettingsCache.getInstance().isPaused());

        connectWifi(activity.getApplication(), true);
        assertTrue(SettingsCache.getInstance().isPaused());
        connectWifi(activity.getApplication(), false);
        assertTrue(SettingsCache.getInstance().isPaused());
    }
}
