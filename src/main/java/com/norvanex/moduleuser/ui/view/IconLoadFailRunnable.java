/*
 * Posted by IconLoadListener when an icon fails to load. It unchecks and disables the use-icon
 * checkbox, syncs its row, and shows a red no-icon message.
 */
package com.norvanex.moduleuser.ui.view;

import android.graphics.Color;
import android.widget.TextView;

import com.norvanex.moduleuser.R;

class IconLoadFailRunnable implements Runnable {

    IconLoadFailRunnable(final IconLoadListener iconLoadListener) {
        this.listener = iconLoadListener;
    }

    final IconLoadListener listener;

    @Override
    public void run() {
        // Either view may be null, so each update is guarded on its own.
        if (listener.dialog.useIconBox != null) {
            listener.dialog.useIconBox.setChecked(false);
            listener.dialog.useIconBox.setEnabled(false);
            listener.dialog.syncRowState(listener.rowView, listener.dialog.useIconBox);
        }
        if (listener.errorView != null) {
            listener.errorView.setText(R.string.no_web_icon);
            listener.errorView.setTextColor(Color.RED);
        }
    }
}
