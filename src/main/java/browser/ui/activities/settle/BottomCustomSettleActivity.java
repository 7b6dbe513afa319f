/*
 * Lists the back, menu, center, multi and home bottom-bar keys as selectable rows. On a tap, it
 * hands the key's ActionType id and label to BottomKeyUtil, which shows the menu for that key. The
 * rows are built on a worker thread, then drawn and wired up on the UI thread. The BottomKeyUtil
 * instance got for this activity is released in onDestroy.
 */
package browser.ui.activities.settle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import browser.ui.activities.settle.base.SimpleListv2Activity;
import browser.utils.BottomKeyUtil;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

import app.util.ActionType;

public class BottomCustomSettleActivity extends SimpleListv2Activity {
    /**
     * Holds the ActionType id of the most recently tapped row.
     */
    private int selectedKey;

    @Override
    protected void onInitialized() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // Reuses the existing list when there is one, clearing it in place instead of
                // replacing it.
                if (settleBeans == null) {
                    settleBeans = new ArrayList<>();
                } else {
                    settleBeans.clear();
                }
                settleBeans.add(new SettleActivityBean(-1, getString(R.string.custom_bottom_settle), SettleAdapter.ItemType.MAINTITLE, null));
                settleBeans.add(new SettleActivityBean(ActionType.KEY_BACK, getString(R.string.key_back), SettleAdapter.ItemType.SELECT, ""));
                settleBeans.add(new SettleActivityBean(ActionType.KEY_MENU, getString(R.string.key_menu), SettleAdapter.ItemType.SELECT, ""));
                // The center key's label depends on BaseBottom.isV8Bottom(): search_lan when true,
                // key_center otherwise. The id stays KEY_CENTER either way.
                settleBeans.add(new SettleActivityBean(ActionType.KEY_CENTER, getString(BaseBottom.isV8Bottom() ? R.string.search_lan : R.string.key_center), SettleAdapter.ItemType.SELECT, ""));
                settleBeans.add(new SettleActivityBean(ActionType.KEY_MULTI, getString(R.string.key_muti), SettleAdapter.ItemType.SELECT, ""));
                settleBeans.add(new SettleActivityBean(ActionType.KEY_HOME, getString(R.string.key_home), SettleAdapter.ItemType.SELECT, ""));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                if (settleBeans == null || settleBeans.size() <= i)
                                    return;
                                selectedKey = settleBeans.get(i).getPos();
                                // Each row's id is an ActionType key constant, so it is passed
                                // straight to showMenu along with the row's shown name.
                                BottomKeyUtil.getInstance((Activity) context).showMenu(selectedKey, settleBeans.get(i).getName());
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.custom_bottom_settle);
    }

    @Override
    protected void onDestroy() {
        // Releases the BottomKeyUtil instance before super.onDestroy, using the same activity
        // context that getInstance was called with in the click handler.
        BottomKeyUtil.getInstance((Activity) context).destory();
        super.onDestroy();
    }
}
