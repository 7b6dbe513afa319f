package browser.view;

import android.util.SparseArray;

import com.example.moduledatabase.menu.MenuStore;
import com.norvanex.modulebase.beans.MenuItemBean;
import com.norvanex.modulefunc.activitys.BaseApplication;

/**
 * Waits 500 ms, reloads the grid items into the shared list, rebuilds the id-to-index map, and
 * hands the refresh to the main handler.
 */
class MenuLoadTask implements Runnable {
    final PopMenuReside menu;

    MenuLoadTask(final PopMenuReside menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is cleared and refilled off the UI thread, which is the same list the UI
        // callbacks read.
        menu.dataSourceList_sc.clear();
        MenuStore.loadMenuItems(menu.dataSourceList_sc, true);

        // The map is emptied before refilling, so only ids from this load stay in it.
        if (menu.mIndexSparseArray == null) {
            menu.mIndexSparseArray = new SparseArray<>();
        } else {
            menu.mIndexSparseArray.clear();
        }
        // maps each menu item id to its position in the list
        for (int i = 0; i < menu.dataSourceList_sc.size(); i++) {
            MenuItemBean item = menu.dataSourceList_sc.get(i);
            menu.mIndexSparseArray.put(item.getId(), i);
        }
        BaseApplication.getInstance().getHandler().post(new DelayedMenuRefresh(this));
    }
}
