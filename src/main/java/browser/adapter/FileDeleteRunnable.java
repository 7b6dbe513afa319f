/*
 * Handles the sure-delete choice off the UI thread. It deletes the file at saveDir/fileName,
 * removes the downloader task by its key, and then removes the list entry, which still happens if
 * those deletions throw.
 */
package browser.adapter;

import com.norvanex.modulefunc.utils.DonwloadSaveImg;

import l4.DownloaderManager;

class FileDeleteRunnable implements Runnable {
    final DownloadListAdapter.DeleteConfirmListener owner;

    FileDeleteRunnable(final DownloadListAdapter.DeleteConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            DonwloadSaveImg.deleteFile(owner.bean.getSaveDir() + "/" + owner.bean.getFileName());
            DownloaderManager.getInstance().removeTask(owner.bean.getTaskKey(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.adapter.removeItem(owner.position);
    }
}
