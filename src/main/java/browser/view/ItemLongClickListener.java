package browser.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import browser.ui.activities.settle.MenuSettleActivity;

/**
 * A long press on any side-menu grid item opens the menu editor.
 */
class ItemLongClickListener implements View.OnLongClickListener {
    final MenuAdapter adapter;

    ItemLongClickListener(final MenuAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        Context context = adapter.loader.customBox.context;
        context.startActivity(new Intent(context, MenuSettleActivity.class));
        return true;
    }
}
