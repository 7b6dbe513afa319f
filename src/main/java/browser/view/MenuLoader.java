package browser.view;

import com.norvanex.modulebase.beans.MenuItemBean;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Runs on the main thread after CustomBox has built its menu list: puts the items into the box,
 * maps each item's action code to its position, and lays the grid out in the given columns.
 */
class MenuLoader implements Runnable {
    final CustomBox customBox;
    private final int columns;
    private final ArrayList<MenuItemBean> items;

    MenuLoader(final CustomBox customBox, int columns, ArrayList<MenuItemBean> items) {
        this.customBox = customBox;
        this.columns = columns;
        this.items = items;
    }

    @Override
    public void run() {
        customBox.menuItems.clear();
        customBox.menuItems.addAll(items);
        SparseArray<Integer> indexByCode = new SparseArray<>();
        for (int i = 0; i < customBox.menuItems.size(); i++) {
            indexByCode.put(customBox.menuItems.get(i).getId(), i);
        }
        customBox.menuIndexByCode = indexByCode;
        customBox.pageMenuView.setLayoutManager(new SafeGridLayoutManager(this, customBox.context, columns));
        customBox.pageMenuView.setAdapter(new MenuAdapter(this));
    }
}
