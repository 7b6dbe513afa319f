/*
 * Does the worker-thread half of a save. It splits the target path into parent folder and file
 * name, then passes them with the data URI and referer to the image save helper.
 */
package app.search;

import com.norvanex.modulefunc.utils.DonwloadSaveImg;

import java.io.File;

/**
 * 在后台线程把数据保存到目标文件。
 */
class FileSaveAction implements Runnable {
    final FileSaveTask task;

    FileSaveAction(FileSaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // filePath must include a directory, because getParentFile() is dereferenced directly.
        File file = new File(task.filePath);
        DonwloadSaveImg.GenerateImage(
                task.dataUri,
                task.referer,
                file.getParentFile().getAbsolutePath(),
                file.getName(),
                true
        );
    }
}
