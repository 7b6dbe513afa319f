package browser.adapter;

import com.norvanex.modulefunc.utils.ImageSaver;

import downloader.DownloaderManager;

class FileDeleteRunnable implements Runnable {
    final DownloadListAdapter.DeleteConfirmListener owner;

    FileDeleteRunnable(final DownloadListAdapter.DeleteConfirmListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            ImageSaver.addFlag(owner.bean.getSaveDir() + "/" + owner.bean.getFileName());
            DownloaderManager.getInstance().removeTask(owner.bean.getPath(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        owner.adapter.removeItem(owner.position);
    }
}
