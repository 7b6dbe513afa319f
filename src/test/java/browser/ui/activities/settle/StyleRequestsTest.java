package browser.ui.activities.settle;

import static org.junit.Assert.assertTrue;


import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.modulefunc.utils.SubscribeWindow;
import com.tencent.mmkv.ShadowMMKV;

import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulecolorful.MainCtrolView.BottomView.V8NewBottom;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import browser.utils.BottomViewUtil;
import browser.utils.ResideUtil;
import cn.vellanex.MainActivity;
import start.Screens;
import start.Taps;
import start.UserSteps;

/**
 * Appearance settings: the pad-mode switch turns pad mode on; the V8 bar picked in the bar style
 * sheet is the browser's bar, and its subscribe button opens the subscribe window.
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
}
