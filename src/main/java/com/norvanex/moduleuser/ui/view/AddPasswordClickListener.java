/*
 * Handles a click on the add-password tag. It selects folder id "-2" in the dialog, shows its
 * label, and stores label and id joined by "!#!" under "LASTBOOKDOC" so a later new-bookmark
 * dialog restores that choice.
 */
package com.norvanex.moduleuser.ui.view;

import android.view.View;

import com.norvanex.moduleuser.R;

import app.prefs.BookmarkPrefs;

class AddPasswordClickListener implements View.OnClickListener {

    AddPasswordClickListener(final BookmarkMenuRunnable menuRunnable) {
        this.menu = menuRunnable;
    }

    final BookmarkMenuRunnable menu;

    @Override
    public void onClick(View view) {
        menu.sorter.dialog.parentFolderText.setText(R.string.add_pw);
        menu.sorter.dialog.folderId = "-2";
        BookmarkPrefs.setString("LASTBOOKDOC", menu.sorter.dialog.mContext.getString(R.string.add_pw) + "!#!"
                + menu.sorter.dialog.folderId);
    }
}
