/*
 * Fills the dialog's folder picker on the UI thread. It restores the last chosen folder, then adds
 * a header tag, up to eight folder tags and, when asked, an add-password tag to the container. The
 * folders arrive already sorted from SortAndShowBookmarksRunnable. Each folder tag gets a
 * BookmarkItemClickListener that reaches the dialog back through this runnable's sorter.
 */
package com.norvanex.moduleuser.ui.view;

import android.text.TextUtils;
import android.widget.TextView;

import com.example.moduledatabase.sql.model.NewBookmarkBean;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;
import java.util.HashSet;

import app.prefs.BookmarkPrefs;

class BookmarkMenuRunnable implements Runnable {

    BookmarkMenuRunnable(final SortAndShowBookmarksRunnable sortRunnable,
                         final ArrayList<NewBookmarkBean> folders, final HashSet<String> excludeSet,
                         final boolean showPassword) {
        this.sorter = sortRunnable;
        this.bookmarks = folders;
        this.excludedIds = excludeSet;
        this.showAddPassword = showPassword;
    }

    final SortAndShowBookmarksRunnable sorter;
    final ArrayList<NewBookmarkBean> bookmarks;
    final HashSet<String> excludedIds;
    final boolean showAddPassword;

    @Override
    public void run() {
        try {
            sorter.dialog.loadInitialFolder();
            // Only a new bookmark (empty editId) restores the remembered folder; when editing,
            // this step is skipped. With nothing stored, the default is the root label plus
            // "!#!0", which selects folder id "0".
            if (TextUtils.isEmpty(sorter.dialog.editId)) {
                String input = BookmarkPrefs.getString("LASTBOOKDOC", sorter.dialog.mContext.getString(R.string.root) + "!#!0");
                if (input.contains("!#!")) {
                    String[] mm = input.split("!#!");
                    if (mm.length == 2) {
                        sorter.dialog.parentFolderText.setText(mm[0]);
                        sorter.dialog.folderId = mm[1];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView rootTag = sorter.dialog.addTag(sorter.container,
                sorter.dialog.mContext.getString(R.string.customer_like));
        rootTag.setTextColor(sorter.dialog.mContext.getResources().getColor(R.color.dialogButtonIOSNormal));
        rootTag.setBackgroundResource(0);

        // count grows only for folders that are not excluded, so excluded ones take none of the
        // eight slots. For example, with ten eligible folders, the ninth raises count to 9 and
        // ends the loop.
        int count = 0;
        for (NewBookmarkBean folder : bookmarks) {
            if (excludedIds.contains(folder.getId())) continue;
            count++;
            if (count > 8) break;

            TextView tag = sorter.dialog.addTag(sorter.container, folder.getTitle());
            tag.setOnClickListener(new BookmarkItemClickListener(this, folder));
        }

        if (showAddPassword) {
            sorter.dialog.addTag(sorter.container,
                    sorter.dialog.mContext.getString(R.string.add_pw))
                    .setOnClickListener(new AddPasswordClickListener(this));
        }
    }
}
