/*
 * Supplies the paged menu with its cell layout and its holders: pad mode uses the fixed normal
 * item layout, other devices use the theme's layout, and each holder it creates reaches the menu
 * through this factory's refresh chain.
 */
package browser.view;

import android.view.View;

import com.norvanex.modulemain.R;
import com.norvanex.moduletheme.ThemeManager;

class MenuItemViewFactory implements com.stx.xhb.pagemenulibrary.b.b_2 {
    final DelayedMenuRefresh refresh;

    MenuItemViewFactory(final DelayedMenuRefresh refresh) {
        this.refresh = refresh;
    }

    @Override
    public com.stx.xhb.pagemenulibrary.b.a b(View itemView) {
        return new MenuItemHolder(this, itemView);
    }

    @Override
    public int a() {
        int layoutId;
        if (refresh.loader.menu.isPad) {
            layoutId = R.layout.item_menu_normal;
        } else {
            layoutId = ThemeManager.getInstance().getMenuItemLayout();
        }
        return layoutId;
    }
}
