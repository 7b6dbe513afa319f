/*
 * Background job started by SaveBookmarkClickListener that writes the bookmark. It first copies a
 * file under the base directory into FileUtils.getDirPath() and points the dialog's URL at the
 * copy. It then inserts a new bookmark (empty editId) or updates the existing one. When
 * DeviceUtils.isEnabled() is true, the database write goes to AddBookmarkSuccessRunnable or
 * EditChromiumBookmarkRunnable on the UI thread; otherwise it runs here.
 */
package com.norvanex.moduleuser.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.norvanex.moduleuser.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.browser.AiHostActivity;
import dao.BookmarkDao;
import app.prefs.BookmarkPrefs;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.ToastUtils;

class SaveBookmarkTask implements Runnable {

    SaveBookmarkTask(final SaveBookmarkClickListener saveBookmarkClickListener, final String bookmarkTitle) {
        this.listener = saveBookmarkClickListener;
        this.title = bookmarkTitle;
    }

    final SaveBookmarkClickListener listener;
    final String title;

    @Override
    public void run() {
        if (listener.dialog.url.startsWith("file://" + FileUtils.getBaseDir())) {
            try {
                File oldfile = new File(listener.dialog.url.replace("file://", ""));
                String name = oldfile.getName();
                String filename = FileUtils.getDirPath() + "/" + name;
                File newfile = new File(filename);
                // Any existing file with that name is deleted and created again empty, so the copy
                // replaces its contents.
                if (newfile.exists()) {
                    newfile.delete();
                }
                newfile.createNewFile();
                listener.dialog.url = "file://" + filename;
                FileUtils.copyFile(new FileInputStream(oldfile), new FileOutputStream(newfile));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The dialog's folder is reloaded before the write, because folderId is passed to every
        // insert or update below.
        listener.dialog.loadInitialFolder();

        if (TextUtils.isEmpty(listener.dialog.editId)) {
            if (DeviceUtils.isEnabled()) {
                ((Activity) listener.dialog.mContext).runOnUiThread(
                        new AddBookmarkSuccessRunnable(this));
            } else {
                // The value insertSimple returns is kept as editId as a string, so setTopBookmark
                // below can refer to the new bookmark.
                listener.dialog.editId = "" + BookmarkDao.insertSimple(
                        title, listener.dialog.url, listener.dialog.folderId);
                if (DeviceUtils.isEnabled()) {
                    Context context = listener.dialog.mContext;
                    if (context instanceof AiHostActivity) {
                        AiHostActivity host = (AiHostActivity) context;
                        host.onBookmarkAdded();
                    }
                }
                ToastUtils.showGlobalToast(listener.dialog.mContext.getString(R.string.add_bookmark_success));
                if (BookmarkPrefs.getBoolean("USERPREFERENCE_CBTOTOP", false)) {
                    listener.dialog.setTopBookmark(listener.dialog.editId, listener.dialog.folderId);
                }
            }
            // The finish listener is called from this worker thread in both branches and only for
            // new bookmarks; the edit path ends through saveAndFinish instead.
            if (listener.dialog.finishListener != null) {
                listener.dialog.finishListener.finish();
            }
            return;
        }

        // Editing follows the same split, and saveAndFinish is tagged "bookmark_edit_database"
        // when the update runs here.
        if (DeviceUtils.isEnabled()) {
            ((Activity) listener.dialog.mContext).runOnUiThread(
                    new EditChromiumBookmarkRunnable(this));
        } else {
            BookmarkDao.updateParent(listener.dialog.editId, title,
                    listener.dialog.url, listener.dialog.folderId);
            listener.dialog.saveAndFinish("bookmark_edit_database");
        }
    }
}
