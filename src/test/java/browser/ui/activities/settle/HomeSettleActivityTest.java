package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static start.UserSteps.find;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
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
    }

    private void openHomeSettings() {
        activity = UserSteps.startPastGuide();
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
}
