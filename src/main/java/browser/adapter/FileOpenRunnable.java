/*
 * Flags the saved file path with ImageSaver and removes the download task through the manager
 * singleton, then passes the owner's target and item to the adapter's handleItem.
 */
package browser.adapter;

import com.norvanex.modulefunc.utils.ImageSaver;

import l4.DownloaderManager;

class FileOpenRunnable implements Runnable {
    final DownloadListAdapter.FileOpenTask owner;

    FileOpenRunnable(final DownloadListAdapter.FileOpenTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            ImageSaver.addFlag(owner.item.getSavePath() + "/" + owner.item.getFileName());
            DownloaderManager.getInstance().removeTask(owner.item.getTaskId(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This step runs even when the flag or removal step throws, because the catch only logs.
        DownloadListAdapter.FileOpenTask task = this.owner;
        task.adapter.handleItem(task.target, task.item);
    }
}
