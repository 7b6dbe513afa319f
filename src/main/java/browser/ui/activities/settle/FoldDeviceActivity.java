/*
 * Builds a settings screen with two on/off options for fold devices, kept as BookmarkPrefs
 * booleans FOLD_PAD (default true) and FOLD_UA (default false). buildItems turns the stored values
 * into rows. onInitialized rebuilds those rows on a pool thread, refreshes on the UI thread and
 * sets a click listener that dispatches on each row's id. A tap opens showFoldChoice's bottom
 * menu. Picking an entry writes the preference and calls onInitialized again, so the row text
 * follows the new value.
 */
package browser.ui.activities.settle;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.settle.base.SimpleListv2Activity;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import app.util.WebUtils;

public class FoldDeviceActivity extends SimpleListv2Activity {

    /**
     * Index 0 means on and index 1 means off; buildItems' local array and the which == 0 test in
     * showFoldChoice rely on this same order.
     */
    int[] menuLabels = {R.string.openthis, R.string.close};
    @Override
    protected void onInitialized() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {

                settleBeans = buildItems(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Drops taps whose position falls outside the current rows, for
                                // example while the list is being replaced.
                                if (settleBeans == null || settleBeans.size() <= position) {
                                    return;
                                }

                                // Dispatches on the id stored by buildItems, not on position; the
                                // title row's id -1 matches no case.
                                int itemId = settleBeans.get(position).getPos();
                                switch (itemId) {
                                    case 476:
                                        showFoldChoice("FOLD_PAD", true, R.string.fold_0);
                                        break;
                                    case 477:
                                        showFoldChoice("FOLD_UA", false, R.string.fold_1);
                                        break;
                                }
                                // Rebuilds right away, even for taps that match no case; the
                                // menu's callback calls onInitialized again once a choice is
                                // saved.
                                onInitialized();
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * Static so the same rows can be built from any Context, with the preferences re-read on every
     * call. For example, with FOLD_PAD unset the default true picks index 0, so the row shows the
     * openthis text.
     */
    public static ArrayList<SettleActivityBean> buildItems(Context context) {
        ArrayList<SettleActivityBean> settleBeans = new ArrayList<>();
        int[] localMenuLabels = {R.string.openthis, R.string.close};

        settleBeans.add(new SettleActivityBean(-1,
                context.getString(R.string.fold_device), SettleAdapter.ItemType.MAINTITLE, null));
        settleBeans.add(new SettleActivityBean(476, context.getString(R.string.fold_0), SettleAdapter.ItemType.SELECT, context.getString(localMenuLabels[BookmarkPrefs.getBoolean("FOLD_PAD", true) ? 0 : 1])));
        settleBeans.add(new SettleActivityBean(477, context.getString(R.string.fold_1), SettleAdapter.ItemType.SELECT, context.getString(localMenuLabels[BookmarkPrefs.getBoolean("FOLD_UA", false) ? 0 : 1])));
        return settleBeans;
    }

    private void showFoldChoice(String key, boolean defaultValue, int titleRes) {
        // The index of the current choice is passed so that entry is marked. With FOLD_UA unset,
        // false gives index 1, so the close entry is checked.
        String[] menuList = WebUtils.buildCheckedStringOptions(menuLabels, BookmarkPrefs.getBoolean(key, defaultValue) ? 0 : 1);
        BottomMenu bottomMenu = BottomMenu.show((AppCompatActivity) context, menuList, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int which) {
                // The first entry stores true and the second stores false, mirroring how
                // buildItems maps true to index 0.
                BookmarkPrefs.setBoolean(key, which == 0);
                onInitialized();
            }
        });

        bottomMenu.setTitle(getString(titleRes));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.fold_device);
    }
}
