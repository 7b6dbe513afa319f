package com.norvanex.modulebase.views.pullListView;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

/**
 * The menu of a list row, shown under the row's anchor view as soon as it is built. A choice
 * reports the entry's index.
 */
public class ItemPopupMenu {

    public interface OnItemClickListener {
        void onItemClick(int which);
    }

    private final PopupMenu popupMenu;

    /**
     * Both callers pass 3 as the last argument whatever the number of entries; what it selected is
     * not known, so it is not read.
     */
    public ItemPopupMenu(View anchor, String[] items, final OnItemClickListener listener, int style) {
        popupMenu = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < items.length; i++) {
            popupMenu.getMenu().add(0, i, i, items[i]);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener.onItemClick(item.getItemId());
                return true;
            }
        });
        popupMenu.show();
    }
}
