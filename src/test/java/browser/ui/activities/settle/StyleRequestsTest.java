package browser.ui.activities.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.V8NewBottom;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.utils.HuLianFloatingManager;
import com.norvanex.modulefunc.utils.SubscribeWindow;
import com.tencent.mmkv.ShadowMMKV;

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

/** Appearance settings: the pad-mode switch, and a bar style picked in the bottom-bar sheet, whose feed button opens the subscriptions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleRequestsTest {
    private MainActivity main;
    private StyleSettleActivity style;

    @After
    public void tearDown() {
        BottomViewUtil.getInstance(style, false).destory();
        SubscribeWindow.getInstance(main).destroyViews();
        SubscribeWindow.releaseInstance();
        EventBus.getDefault().unregister(main);
        ResideUtil.release();
        HuLianFloatingManager.getInstance(main).release();
        // The bar style and pad mode chosen here are stored settings.
        ShadowMMKV.reset();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void openStyleSettings() {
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
    public void aPickedBarStyleReplacesTheBarAndItsFeedButtonOpensTheSubscriptions() throws Exception {
        openStyleSettings();
        Screens.tapRow(style.listView, 311);
        View v8 = null;
        for (View root : Taps.windows()) if (v8 == null) v8 = root.findViewById(com.norvanex.moduleuser.R.id.ll_8);
        assertNotNull(v8);
        v8.performClick();
        Screens.settle(() -> false, 200);

        View bar = ((android.view.ViewGroup) main.findViewById(com.norvanex.modulemain.R.id.fl_bottom_bar)).getChildAt(0);
        assertTrue(String.valueOf(bar), bar instanceof V8NewBottom);
        UserSteps.tap(UserSteps.find(main, "fl_feed"));
        assertTrue(SubscribeWindow.getInstance(main).isDialogShowing());
    }
}
