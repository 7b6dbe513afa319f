package browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.view.flowingdrawer.ElasticDrawer;
import com.norvanex.moduleuser.ui.view.flowingdrawer.FlowingDrawer;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.menu.SettleMenu;
import app.prefs.BookmarkPrefs;
import browser.ui.activities.ResideSettleActivity;
import browser.ui.activities.settle.MenuSettleActivity;
import browser.ui.activities.settle.StyleSettleActivity;
import cn.vellanex.MainActivity;
import start.Screens;
import start.Taps;
import start.UserSteps;

/**
 * S14: tapping the bottom bar's menu button opens the main menu with the user's menu items.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResideMenuTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
    }

    @Test
    public void theMenuButtonOpensTheMainMenu() throws Exception {
        activity = UserSteps.startPastGuide();
        twoItemMenu("bottom", "RESIDEDATAv3");
        UserSteps.tap(UserSteps.find(activity, "ib_menu"));
        for (int i = 0; i < 20 && grid().getChildCount() < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ResideUtil.getInstance(activity).isShowing());
        SparseArray<SettleActivityBean> catalogue = SettleMenu.getItemsById(activity);
        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals(catalogue.get(30).getName(), title(0));
        assertEquals(catalogue.get(6).getName(), title(1));
    }

    @Test
    public void anItemRemovedInTheMenuEditorIsGoneWhenTheMenuOpensAgain() throws Exception {
        activity = UserSteps.startPastGuide();
        twoItemMenu("bottom", "RESIDEDATAv3");
        UserSteps.tap(UserSteps.find(activity, "ib_menu"));
        waitForItems(2);
        ResideUtil.getInstance(activity).dismiss();
        ShadowLooper.idleMainLooper();

        // The menu editor: the first item's delete button, then its finish button.
        ResideSettleActivity editor = Robolectric.buildActivity(ResideSettleActivity.class).setup().get();
        RecyclerView list = editor.findViewById(R.id.dragGridView);
        for (int i = 0; i < 20 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 3); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        UserSteps.tap(list.getChildAt(0).findViewById(R.id.btn_delete));
        editor.findViewById(R.id.tv_finish).performClick();
        ShadowLooper.idleMainLooper();

        UserSteps.tap(UserSteps.find(activity, "ib_menu"));
        waitForItems(1);
        assertEquals(1, grid().getAdapter().getItemCount());
        assertEquals(SettleMenu.getItemsById(activity).get(6).getName(), title(0));
    }

    /** The drawer form chosen in the menu settings: the menu button slides the drawer in with the menu's items. */
    @Test
    public void theDrawerFormOpensTheDrawerWithTheMenuItems() throws Exception {
        activity = UserSteps.startPastGuide();
        twoItemMenu("left", "RESIDEDATA_LEFTv2");
        MenuSettleActivity settings = Robolectric.buildActivity(MenuSettleActivity.class).setup().get();
        Taps.tap(settings.getString(R.string.menu_02));
        UserSteps.tap(UserSteps.find(activity, "ib_menu"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        waitForItems(2);
        FlowingDrawer drawer = activity.findViewById(R.id.drawerlayout);
        assertEquals(ElasticDrawer.STATE_OPEN, drawer.getDrawerState());
        assertEquals(SettleMenu.getItemsById(activity).get(30).getName(), title(0));
        // Its close button slides it out.
        UserSteps.tap(ResideUtil.getInstance(activity).getMenuView().findViewById(R.id.iv_back));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(ElasticDrawer.STATE_CLOSED, drawer.getDrawerState());
    }

    /** Night mode (夜间模式's dark item), then a new start: the menu button slides in the drawer form with the menu's items. */
    @Test
    public void inNightModeTheMenuIsTheDrawer() throws Exception {
        activity = UserSteps.startPastGuide();
        UserSteps.tapMenuItem(activity, 7);
        UserSteps.find(activity, "item_dark").performClick();
        ShadowLooper.idleMainLooper();
        UserSteps.closeShell(activity);
        twoItemMenu("left", "RESIDEDATA_LEFTv2");
        try {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            UserSteps.tap(UserSteps.find(activity, "ib_menu"));
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            waitForItems(2);
            assertEquals(ElasticDrawer.STATE_OPEN, ((FlowingDrawer) activity.findViewById(R.id.drawerlayout)).getDrawerState());
            assertEquals(SettleMenu.getItemsById(activity).get(30).getName(), title(0));
        } finally {
            // The dialogs' night flag is process-wide.
            BaseApplication.getAppContext().setNightMode(-1, true);
        }
    }

    /** A tablet: pad mode turned on in 样式设置 puts the pad head in the shell; its menu button opens the menu popup with the menu's items. */
    @Test
    public void inPadModeThePadHeadsMenuButtonOpensTheMenuPopup() throws Exception {
        activity = UserSteps.startPastGuide();
        twoItemMenu("left", "RESIDEDATA_LEFTv2");
        // The phone's menu, opened once before the switch.
        UserSteps.tap(UserSteps.find(activity, "ib_menu"));
        ResideUtil.getInstance(activity).dismiss();
        StyleSettleActivity style = Robolectric.buildActivity(StyleSettleActivity.class).setup().get();
        Screens.tapRow(style.listView, 312);
        UserSteps.tap(UserSteps.find(activity, "iv_fun"));
        waitForItems(2);
        assertTrue(ResideUtil.getInstance(activity).isShowing());
        assertEquals(SettleMenu.getItemsById(activity).get(30).getName(), title(0));
        assertEquals(SettleMenu.getItemsById(activity).get(6).getName(), title(1));
    }

    /** The user's own menu of the given form (its side flags, its stored list): two items, in the order they were arranged. */
    private static void twoItemMenu(String side, String listKey) {
        for (String flag : new String[]{"ADDMENUS", "ADDDINGYUE", "ADDDEVTOOL", "FULLSCREENNAME", "ADDPICNAME"}) {
            BookmarkPrefs.setBoolean(flag + side, false);
        }
        BookmarkPrefs.setString(listKey, "[30,6]");
    }

    private void waitForItems(int count) throws InterruptedException {
        for (int i = 0; i < 20 && (grid().getAdapter() == null || grid().getAdapter().getItemCount() != count); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    private RecyclerView grid() {
        View menu = ResideUtil.getInstance(activity).getMenuView();
        return menu == null ? new RecyclerView(activity) : menu.findViewById(R.id.pagemenu);
    }

    private String title(int i) {
        grid().measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        grid().layout(0, 0, 1000, grid().getMeasuredHeight());
        return ((TextView) grid().getChildAt(i).findViewById(R.id.tv_title)).getText().toString();
    }
}
