/*
 * Carries one save request from the bridge. Running it first closes the tip dialog, then queues
 * FileSaveAction on the shared thread pool, so the write happens off the calling thread.
 */
package app.search;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.TipDialog;

/**
 * 关闭提示框后交给线程池保存文件。
 */
class FileSaveTask implements Runnable {

    final JsBridge bridge;
    final String filePath;
    final String dataUri;
    final String referer;

    FileSaveTask(JsBridge bridge, String filePath, String dataUri, String referer) {
        this.bridge = bridge;
        this.filePath = filePath;
        this.dataUri = dataUri;
        this.referer = referer;
    }

    @Override
    public void run() {
        TipDialog.dismiss();
        GeekThreadPools.executeWithGeekThreadPool(new FileSaveAction(this));
    }
}
