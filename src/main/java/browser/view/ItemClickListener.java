/*
 * Handles a tap on a paged menu item: it reports position -1 with a null view to the menu
 * callback, then posts a delayed click task to run 200 ms later.
 */
package browser.view;

import android.view.View;

import com.norvanex.modulefunc.activitys.BaseApplication;

class ItemClickListener implements View.OnClickListener {
    final MenuItemHolder holder;
    final int pos;

    ItemClickListener(final MenuItemHolder holder, final int pos) {
        this.holder = holder;
        this.pos = pos;
    }

    @Override
    public void onClick(View v) {
        holder.factory.refresh.loader.menu.mBottomCallback.onMenuItemClick(-1, null);
        BaseApplication.getInstance().getHandler().postDelayed(new DelayedItemClick(this), 200);
    }
}
