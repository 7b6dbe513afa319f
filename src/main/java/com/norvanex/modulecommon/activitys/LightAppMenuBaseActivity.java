/*
 * Builds the five-item more-menu and reports the chosen item's id, 0 to 4, to the subclass through
 * onMenuItemSelected. The ids are the only link between the two, so adding, removing or reordering
 * an item here must be matched in the subclass's switch.
 */
package com.norvanex.modulecommon.activitys;

import android.content.Context;
import android.view.View;

import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.views.LightAppMenuPopup;

import java.util.ArrayList;
import java.util.List;

import app.util.ScreenUtils;

public abstract class LightAppMenuBaseActivity extends LightAppBaseActivity {

    protected abstract void onMenuItemSelected(int itemId);

    /**
     * 显示更多菜单
     */
    protected void showMoreMenu(Context context, View anchor) {
        List<LightAppMenuPopup.MenuItem2> items = new ArrayList<>();
        items.add(new LightAppMenuPopup.MenuItem2(0, getString(R.string.share), R.drawable.ic_lightapp_share, false));
        items.add(new LightAppMenuPopup.MenuItem2(1, getString(R.string.refresh), R.drawable.ic_lightapp_refresh, true));
        items.add(new LightAppMenuPopup.MenuItem2(2, getString(R.string.usewebview), R.drawable.ic_lightapp_browser, false));
        items.add(new LightAppMenuPopup.MenuItem2(3, getString(R.string.add_to_mine), R.drawable.ic_lightapp_add, false));
        items.add(new LightAppMenuPopup.MenuItem2(4, getString(R.string.floating), R.drawable.ic_lightapp_floating, false));

        LightAppMenuPopup popup = new LightAppMenuPopup(context, items);
        popup.setItemClickListener(new LightAppMenuPopup.OnMenuItemClickListener2() {
            @Override
            public void onItemClick(LightAppMenuPopup.MenuItem2 item) {
                onMenuItemSelected(item.id);
            }
        });

        // Drops the popup 160 dp to the left of the anchor and 10 dp below it.
        popup.show(anchor, -ScreenUtils.dpToPx(160.0F), ScreenUtils.dpToPx(10.0F));
    }
}
