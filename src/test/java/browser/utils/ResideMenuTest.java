package browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulemain.R;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.menu.SettleMenu;
import app.prefs.BookmarkPrefs;
import cn.vellanex.MainActivity;
import start.UserSteps;

/**
 * S14: tapping the bottom bar's menu button opens the main menu with the user's menu items.
 */
@RunWith(RobolectricTestRunner.class)
public class ResideMenuTest {
    private MainActivity activity;

    @After
    public void tearDown() {
        UserSteps.closeShell(activity);
    }

    @Test
    public void theMenuButtonOpensTheMainMenu() throws Exception {
        activity = UserSteps.startPastGuide();
        // The user's own menu: two items, kept in the order they were arranged.
        for (String flag : new String[]{"ADDMENUS", "ADDDINGYUE", "ADDDEVTOOL", "FULLSCREENNAME", "ADDPICNAME"}) {
            BookmarkPrefs.setBoolean(flag + "bottom", false);
        }
        BookmarkPrefs.setString("RESIDEDATAv3", "[30,6]");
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
