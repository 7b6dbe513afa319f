package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.moduledatabase.sql.model.AutoFillBean;
import com.norvanex.modulecommon.activitys.LightSysApp;
import com.norvanex.modulemain.R;
import com.opencsv.CSVReader;

import java.io.FileReader;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.database.dao.AutoFillDao;
import app.db.BrowserDbHelper;
import app.db.DatabaseManager;
import app.prefs.BookmarkPrefs;
import app.urls.ApiUrls;
import browser.ui.activities.SettingsActivity;
import start.Screens;

/** C1: the settings hub's rows open their screens (registered, as the hub starts them) and each shows its content. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @After
    public void tearDown() {
        BookmarkPrefs.setBoolean("HULIANSERVICE", false);
        BrowserDbHelper helper = ReflectionHelpers.getStaticField(BrowserDbHelper.class, "instance");
        if (helper != null) helper.close();
        ReflectionHelpers.setStaticField(BrowserDbHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** A saved login for mail.example.org, then the hub's password row (102) opens the password manager. */
    private PassWordRainsActivity passwordManagerWithALogin() throws Exception {
        AutoFillBean login = new AutoFillBean();
        login.setLogin_url("https://mail.example.org/login");
        login.setUsername("ann");
        login.setPassword("secret");
        AutoFillDao.save(login, "onSubmitForm");
        SettingsActivity settings = settings();
        Screens.tapRow(settings.listView, 102);
        return Screens.openStarted();
    }

    /** C4: password manager, its cloud sync asking to sign in, then its saved-password list showing a saved login. */
    @Test
    public void passwordManagerShowsItsRowsAndTheSavedLogins() throws Exception {
        PassWordRainsActivity manager = passwordManagerWithALogin();
        assertTrue(Screens.texts(manager).contains(manager.getString(R.string.password_tip_0)));
        // The screen takes the white theme for its bars.
        assertEquals(manager.getColor(R.color.huawei_white), manager.getWindow().getNavigationBarColor());
        // The cloud sync switch stops at the sign-in check for a signed-out user.
        Screens.tapRow(manager.findViewById(R.id.lv_top_settle), 7);
        assertEquals(manager.getString(R.string.please_login), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        Screens.tapRow(manager.findViewById(R.id.lv_top_settle), 1);
        PassWordRainsListActivity list = Screens.openStarted();
        Screens.settle(() -> Screens.texts(list).contains("mail.example.org"), 5000);
        String shown = Screens.texts(list);
        assertTrue(shown, shown.contains("mail.example.org") && shown.contains(list.getString(R.string.edit)));
    }

    /** C4: the CSV export, behind the lock screen's check, writes a value under each of its columns. */
    @Test
    public void passwordExportFillsEachColumn() throws Exception {
        PassWordRainsActivity manager = passwordManagerWithALogin();
        shadowOf(manager.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);

        Screens.tapRow(manager.findViewById(R.id.lv_top_settle), 5);
        Intent check = shadowOf(manager).getNextStartedActivityForResult().intent;
        shadowOf(manager).receiveResult(check, Activity.RESULT_OK, null);
        List<String[]> rows = new CSVReader(new FileReader((String) ReflectionHelpers.getField(manager, "exportPath"))).readAll();
        assertEquals("guid", rows.get(0)[5]);
        assertEquals(Arrays.asList("https://mail.example.org", "ann", "secret", "", "", ""),
                Arrays.asList(rows.get(1)).subList(0, 6));
        assertEquals(9, rows.get(1).length);
    }

    /** Video player settings and their two sub-screens, which it opens by its rows 449 and 448. */
    @Test
    public void videoSettingsOpenTheirHelperAndPlayerScreens() throws Exception {
        Screens.tapRow(settings().listView, 100);
        VideoSettleActivity video = Screens.openStarted();
        assertTrue(Screens.texts(video).contains(video.getString(R.string.video_player)));

        Screens.tapRow(video.listView, 449);
        assertTrue(Screens.texts(Screens.openStarted()).contains(video.getString(R.string.media_help_open)));
        Screens.tapRow(video.listView, 448);
        assertTrue(Screens.texts(Screens.openStarted()).contains(video.getString(R.string.open_video_2)));
    }

    @Test
    public void preferencesAndFoldableScreensShowTheirRows() throws Exception {
        Screens.tapRow(settings().listView, 96);
        ObsessionSettleActivity prefs = Screens.openStarted();
        assertTrue(prefs.adapter.getCount() > 3);

        // The hub lists the fold row only on a device with a hinge.
        shadowOf(prefs.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_HINGE_ANGLE, true);
        Screens.tapRow(settings().listView, 475);
        FoldDeviceActivity fold = Screens.openStarted();
        assertTrue(Screens.texts(fold).contains(fold.getString(R.string.fold_0)));
    }

    /** The sync-service screen offers its login; without the service set up, its settings screen offers the guide. */
    @Test
    public void syncServiceScreensShowTheirButtons() throws Exception {
        Screens.tapRow(settings().listView, 343);
        FirefoxSettleActivity sync = Screens.openStarted();
        assertTrue(Screens.texts(sync).contains(sync.getString(R.string.gologin)));

        app.util.ActivityLauncher.startYunSettleActivity(sync);
        YunSettleActivity yun = Screens.openStarted();
        assertTrue(Screens.texts(yun).contains(yun.getString(R.string.open_service)));
        yun.listView.performItemClick(null, 0, 0);
        ClipboardManager clip = (ClipboardManager) yun.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("f.appvendor.example", clip.getPrimaryClip().getItemAt(0).getText().toString());

        BookmarkPrefs.setBoolean("HULIANSERVICE", true);
        app.util.ActivityLauncher.startYunSettleActivity(sync);
        YunSettleActivity on = Screens.openStarted();
        assertTrue(Screens.texts(on).contains(on.getString(R.string.open_show_ball)));
    }

    /** Menu settings' "sort buttons" row opens the side-menu editor with the menu's buttons. */
    @Test
    public void menuSortRowOpensTheSideMenuEditor() throws Exception {
        MenuSettleActivity menu = Robolectric.buildActivity(MenuSettleActivity.class).setup().get();
        Screens.tapRow(menu.listView, 352);
        browser.ui.activities.ResideSettleActivity reside = Screens.openStarted();
        String shown = Screens.texts(reside);
        assertTrue(shown, shown.contains(reside.getString(R.string.sort_edit_button)) && shown.contains(reside.getString(R.string.finish)));
    }

    /** The help row opens the help documents in the light-app screen for the app's own pages. */
    @Test
    public void helpRowOpensTheHelpDocuments() throws Exception {
        Screens.tapRow(settings().listView, 383);
        LightSysApp help = Screens.openStarted();
        ViewGroup frame = help.findViewById(R.id.fl_container);
        String url = ApiUrls.getClubUrl() + "category/帮助文档/";
        Screens.settle(() -> url.equals(shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl()), 3000);
        assertEquals(url, shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
    }

    /** C2: the clear-cache row opens its sheet with the storage use and the kinds of data to clear. */
    @Test
    public void clearCacheRowShowsTheStorageAndTheDataToClear() throws Exception {
        SettingsActivity settings = settings();
        Screens.tapRow(settings.listView, 20);
        String clear = settings.getString(R.string.clean_layer_clear_now_format, "");
        Screens.settle(() -> Screens.texts(settings).contains(clear.substring(0, 4)), 5000);
        String shown = Screens.texts(settings);
        assertTrue(shown, shown.contains(settings.getString(R.string.clean_layer_history_desc))
                && shown.contains(settings.getString(R.string.clean_layer_internal_storage)));
    }
}
