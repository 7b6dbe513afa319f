/*
 * Updates an existing bookmark's title, URL and parent folder through BookmarkDao on the UI
 * thread, then closes via saveAndFinish tagged "bookmark_edit_chromium".
 */
package com.norvanex.moduleuser.ui.view;

import dao.BookmarkDao;

class EditChromiumBookmarkRunnable implements Runnable {

    EditChromiumBookmarkRunnable(final SaveBookmarkTask saveTask) {
        this.task = saveTask;
    }

    final SaveBookmarkTask task;

    @Override
    public void run() {
        BookmarkDao.updateParent(task.listener.dialog.editId,
                task.title, task.listener.dialog.url, task.listener.dialog.folderId);
        task.listener.dialog.saveAndFinish("bookmark_edit_chromium");
    }
}
