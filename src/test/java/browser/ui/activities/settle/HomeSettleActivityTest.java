package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static start.UserSteps.find;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.background.HomeDataStore;
import app.background.KvStore;
import app.home.ChromeHomeFragment;
import app.home.DefaultHomeFragment;
import app.home.HomePageFragment2;
import app.home.HomeQrFragment;
import app.home.OldHomeFragment;
import app.home.QuarkHomeFragment;
import app.util.BrowserConfig;
import app.util.FileUtils;
import cn.vellanex.MainActivity;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.activitys.ImageClipperActivity;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.activitys.DragActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.BooleanSupplier;

import start.UserSteps;

/** H1, H5: a home style chosen in the home settings is the home page the launcher shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSettleActivityTest {
    private MainActivity activity;
    private HomeSettleActivity settle;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(activity);
        // The settings cache keeps the chosen home address in memory; the next test is a new user.
        ReflectionHelpers.setStaticField(SettingsCache.class, "sInstance", null);
        ReflectionHelpers.setStaticField(KvStore.class, "prefs", null);
    }

    private void openHomeSettings() {
        activity = UserSteps.startPastGuide();
        // The rain home's store is held in a static; this user's starts empty.
        ReflectionHelpers.setStaticField(KvStore.class, "prefs", null);
        // As the style settings and the home editor open it: no extras.
        settle = Robolectric.buildActivity(HomeSettleActivity.class,
                new Intent(activity, HomeSettleActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Taps the style at this place of the preview strip. */
    private void choose(int position) throws InterruptedException {
        RecyclerView strip = settle.findViewById(R.id.rv_icons);
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, 4000, 600);
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_root).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    @Test
    public void eachStyleChosenIsTheHomePageShown() throws Exception {
        openHomeSettings();
        // The strip: original style (6), code home (5), then the built-in styles 0 to 4.
        Class<?>[] pages = {OldHomeFragment.class, DefaultHomeFragment.class, QuarkHomeFragment.class,
                ChromeHomeFragment.class, HomeQrFragment.class};
        for (int theme = 0; theme < 5; theme++) {
            choose(theme + 2);
            assertEquals(theme, BaseApplication.getAppContext().getHomeTheme());
            assertEquals(pages[theme], activity.currentPage.getClass());
            assertNotNull(find(activity, "homepage_tx"));
        }
        // The original style is the rain home: its view, with its settings button, fills the page.
        choose(0);
        assertEquals("https://m.browser.example", SettingsCache.getInstance().getHomeUrl());
        assertNotNull(find(activity, "fab_settings"));
        // Its icons' commands open what they name, the home page staying in place.
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        com.norvanex.rainhome.widget.RainHomeView.onEvent("URL", "ktllq://downloads");
        assertEquals(browser.ui.activities.DownloadedActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isHomeVisible());
    }

    @Test
    public void aCustomHtmlAndCssHomeShowsWhatWasTyped() throws Exception {
        openHomeSettings();
        choose(1);
        // The code home asks first, then takes the page's HTML and its CSS.
        clickDialogText(settle.getString(R.string.sure));
        typeAndUse("<h1 id=\"mine\">My own home</h1>");
        typeAndUse("#mine{color:#c00}");

        File html = new File(BrowserConfig.getInstance().getHomepageHtmlPath());
        File css = new File(BrowserConfig.getInstance().getHomepageCssPath());
        assertTrue(waitFor(() -> FileUtils.readFile(html).contains("<h1 id=\"mine\">My own home</h1>")
                && FileUtils.readFile(css).endsWith("#mine{color:#c00}")));
        // The home page is the web home with that file in its web view, the stylesheet linked.
        assertTrue(waitFor(() -> activity.currentPage instanceof HomePageFragment2
                && ((HomePageFragment2) activity.currentPage).webController != null));
        assertEquals("file://" + html.getPath(), ((HomePageFragment2) activity.currentPage).webController.getUrl());
        assertTrue(FileUtils.readFile(html).contains("href=\"" + css.getPath() + "\""));

        // A long-press on the page's icons goes through the page's bridge to the icon screen.
        Matcher longPress = Pattern.compile("longPress\\('bookmark_part',\\(\\)=>\\{yjbrowser.go\\('([^']*)'\\)")
                .matcher(FileUtils.readFile(html));
        assertTrue(longPress.find());
        WebView web = (WebView) ((HomePageFragment2) activity.currentPage).webController.getRealView();
        ((HomePageFragment2.HomeBridge) shadowOf(web).getJavascriptInterface("yjbrowser")).go(longPress.group(1));
        assertEquals(DragActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void typeAndUse(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) findType(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        clickDialogText(settle.getString(R.string.use));
    }

    /** Clicks the view of the latest dialog that shows this text. */
    private static void clickDialogText(String text) {
        View view = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Chooses the original style (the rain home) and opens its settings panel at this page. */
    private void openRainHomeSettingsAt(int page) throws InterruptedException {
        openHomeSettings();
        choose(0);
        RecyclerView grid = (RecyclerView) find(activity, "recyclerView");
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6));
        find(activity, "fab_settings").performClick();
        ShadowLooper.idleMainLooper();
        ((ViewPager2) find(activity, "vp_settings_content")).setCurrentItem(page, false);
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp")
    public void theRainHomeShowsItsCardsAndTheSettingsAddOne() throws Exception {
        openRainHomeSettingsAt(2);
        RecyclerView grid = (RecyclerView) find(activity, "recyclerView");
        // The new user's cards: among them the clock and the hot searches kept.
        assertTrue(find(activity, "tc_clock") instanceof TextClock);
        assertTrue(((ViewGroup) find(activity, "ll_hot_items")).getChildCount() > 0);

        // The component page adds the AI search card: it shows its search types and is kept.
        View row = findText(find(activity, "rv_components"), settle.getString(R.string.widget_ai_search_title));
        ((View) row.getParent()).findViewById(R.id.btn_add_component).performClick();
        find(activity, "btn_close").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 7));
        assertNotNull(findText(grid, settle.getString(R.string.ai_search_type_scholar)));
        assertTrue(waitFor(() -> HomeDataStore.load() != null && HomeDataStore.load().getContent().contains("ai-search")));
    }

    @Test
    // Decoding picture files in native graphics needs java.io opened to the test JVM, which the
    // downloads' file streams don't stand; the legacy graphics decode them.
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void aPictureFromTheGalleryBecomesTheRainHomeWallpaper() throws Exception {
        openRainHomeSettingsAt(0);
        find(activity, "layout_upload_zone").performClick();
        ShadowLooper.idleMainLooper();
        // The gallery hands back a picture, the cropper cuts it to the screen's shape.
        File picture = new File(activity.getCacheDir(), "beach.png");
        Bitmap red = Bitmap.createBitmap(90, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        ImageClipperActivity cropper = Robolectric.buildActivity(ImageClipperActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.tv_clip_ok).performClick();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        ShadowLooper.idleMainLooper();

        ImageView wallpaper = (ImageView) find(activity, "iv_background");
        assertTrue(waitFor(() -> wallpaper.getDrawable() instanceof BitmapDrawable));
        // The picture, cut to the screen's width-to-height shape.
        Bitmap shown = ((BitmapDrawable) wallpaper.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(1, 1));
        View screen = activity.getWindow().getDecorView();
        assertEquals(90f / shown.getHeight(), (float) screen.getWidth() / screen.getHeight(), 0.02f);
    }
}
