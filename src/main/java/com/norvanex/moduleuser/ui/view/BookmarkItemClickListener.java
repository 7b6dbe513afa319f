/*
 * Handles a click on one folder tag by making that folder the dialog's target, which sets both the
 * shown label and folderId.
 */
package com.norvanex.moduleuser.ui.view;

import android.view.View;

import com.example.moduledatabase.sql.model.NewBookmarkBean;

import app.prefs.BookmarkPrefs;

class BookmarkItemClickListener implements View.OnClickListener {

    BookmarkItemClickListener(final BookmarkMenuRunnable menuRunnable, final NewBookmarkBean folder) {
        this.menu = menuRunnable;
        this.bean = folder;
    }

    final BookmarkMenuRunnable menu;
    final NewBookmarkBean bean;

    @Override
    public void onClick(View view) {
        menu.sorter.dialog.parentFolderText.setText(bean.getTitle());
        menu.sorter.dialog.folderId = bean.getId();
        // The value is stored as "title!#!id". BookmarkMenuRunnable restores it only when
        // splitting gives exactly two parts, so a title that itself contains "!#!" is ignored on
        // restore.
        BookmarkPrefs.setString("LASTBOOKDOC",
                bean.getTitle() + "!#!" + menu.sorter.dialog.folderId);
    }
}
