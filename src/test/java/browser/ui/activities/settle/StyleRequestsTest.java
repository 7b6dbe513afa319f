package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.modulefunc.utils.SubscribeWindow;
import com.tencent.mmkv.ShadowMMKV;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.V8NewBottom;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import browser.utils.BottomViewUtil;
import browser.utils.ResideUtil;
import cn.vellanex.MainActivity;
import start.Screens;
import start.Taps;
import start.UserSteps;

/**
 * Appearance settings: the pad-mode switch turns pad mode on; the V8 bar picked in the bar style
 * sheet is the browser's bar, and its subscribe button opens the subscribe window; the progress
 * colour picked here is the colour a page's progress bar paints.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleRequestsTest {
    private MainActivity main;
    private StyleSettleActivity style;

    @After
    public void tearDown() {
        BottomViewUtil.getInstance(style, false).destory();
        SubscribeWindow.releaseInstance();
        EventBus.getDefault().unregister(main);
        ResideUtil.release();
        HuLianFloatingManager.getInstance(main).release();
        // The bar style and pad mode chosen here are stored settings.
        ShadowMMKV.reset();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void openStyleSettings() {
        // A new process has no subscription window left bound to an earlier activity.
        SubscribeWindow.releaseInstance();
        main = UserSteps.startPastGuide();
        style = Robolectric.buildActivity(StyleSettleActivity.class).setup().get();
    }

    @Test
    public void thePadModeSwitchTurnsOn() throws Exception {
        openStyleSettings();
        Screens.tapRow(style.listView, 312);
        assertTrue(Screens.settle(() -> {
            for (int i = 0; i < style.listView.getAdapter().getCount(); i++) {
                SettleActivityBean row = (SettleActivityBean) style.listView.getAdapter().getItem(i);
                if (row.getPos() == 312) return "0".equals(row.getIntro());
            }
            return false;
        }, 3000));
        assertTrue(BaseApplication.getAppContext().isPad());
    }

    @Test
    public void theV8BarPickedInTheStyleSheetOpensTheSubscribeWindow() throws Exception {
        openStyleSettings();
        Screens.tapRow(style.listView, 311);
        View v8 = null;
        for (View window : Taps.windows()) if (window.findViewById(R.id.ll_8) != null) v8 = window.findViewById(R.id.ll_8);
        UserSteps.tap(v8);
        assertTrue(((ViewGroup) main.findViewById(R.id.fl_bottom_bar)).getChildAt(0) instanceof V8NewBottom);
        UserSteps.tap(UserSteps.find(main, "fl_feed"));
        assertTrue(SubscribeWindow.getInstance(main).isDialogShowing());
    }

    @Test
    public void theProgressColourPickedPaintsAPreviewedPagesProgressBar() {
        openStyleSettings();
        // The colour picker's answer, as the progress colour row's picker gives it.
        style.colorChangeListener.onColorSelected(129294, 0xFFE53935);

        // A link held down in a page, then 预览: the preview loads it under its progress bar.
        WebView page = UserSteps.openTab(main, "https://news.example.org/today");
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://news.example.org/more"));
        View.OnLongClickListener press = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnLongClickListener");
        press.onLongClick(page);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Taps.tap(main.getString(R.string.yulan));
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        View popup = null;
        for (View window : Taps.windows()) if (window.findViewById(R.id.webviewcontent2) != null) popup = window.findViewById(R.id.webviewcontent);
        WebView preview = (WebView) ((ViewGroup) popup.findViewById(R.id.webviewcontent2)).getChildAt(0);
        shadowOf(preview).getWebChromeClient().onProgressChanged(preview, 100);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        View bar = popup.findViewById(R.id.apb_top);
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        assertEquals(0xFFE53935, drawn.getPixel(bar.getWidth() / 2, bar.getHeight() / 2));
    }
}
