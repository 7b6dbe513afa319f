/*
 * Turns download engine callbacks for one download record into calls on the owning
 * DownloadService. Progress ticks work out a percentage and a speed string from the offset and
 * time the service keeps for each file name. Completion hands the file to the service and drops a
 * stored referer preference, and cancellation clears the task's notification. Errors either
 * restart the download, try addReferer, or mark the task failed. The service's maps and sets are
 * shared by every listener it creates, so entries for one file name carry over between tasks that
 * use the same name.
 */
package browser.service;

import app.database.dao.DownloadDao;
import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.ToastUtils;
import app.util.UrlUtils;

import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;
import com.norvanex.modulemain.R;

import com.liulishuo.okdownload.DownloadTask;

class DownloadTaskListener extends DownloadListener3 {
    /**
     * Owner of the shared bookkeeping maps and handler, and of the progress, move, fail and
     * restart methods this listener calls.
     */
    final DownloadService downloadService;
    final DownloadV2Bean downloadBean;

    DownloadTaskListener(final DownloadService downloadService, final DownloadV2Bean downloadBean) {
        this.downloadService = downloadService;
        this.downloadBean = downloadBean;
    }

    @Override
    public void connected(DownloadTask task, int blockCount, long currentOffset, long total) {
    }

    @Override
    protected void started(DownloadTask task) {
        // Sets the time the first progress tick measures its speed from. The offset stored under
        // this file name is not reset, so with no earlier entry the first tick counts the whole
        // current offset as new bytes.
        downloadService.lastNotifyTimes.put(downloadBean.getFileName(), System.currentTimeMillis());
    }

    @Override
    public void progress(DownloadTask task, long currentOffset, long totalLength) {
        long bbefore = downloadService.lastUpdateTimes.containsKey(downloadBean.getFileName()) ?
                downloadService.lastUpdateTimes.get(downloadBean.getFileName()) : 0;
        long btimebefore = downloadService.lastNotifyTimes.containsKey(downloadBean.getFileName()) ?
                downloadService.lastNotifyTimes.get(downloadBean.getFileName()) : 0;
        // Example: offsets of 4,000,000 and then 5,000,000 bytes, 500 ms apart, give 1,000,000 *
        // 1024 / 500 = 2,048,000, which is passed to formatSize.
        long bpernd = currentOffset - bbefore;
        // Divides by milliseconds since the last update. Two ticks in the same millisecond count
        // as one millisecond apart.
        String chatgptCode=FileUtils.formatSize(bpernd * 1024/Math.max(1L, System.currentTimeMillis() - btimebefore))+"/s";
        // The percentage stays 0 when the total length is 0 or less, and the total is then sent as
        // an empty string. Example: 250 of 1000 bytes gives 25.
        int r = 0;
        if (totalLength > 0) {
            r = (int)(currentOffset * 100 / totalLength);
        }
        if (r == 100) {
            // At 100 percent, a RestartTaskRunnable for this listener and task is posted on the
            // service handler to run one second later.
            downloadService.handler.postDelayed(new RestartTaskRunnable(this, task), 1000);
        }
        downloadService.updateProgress(downloadBean.getUrl(),downloadBean.getFileName(), r,chatgptCode,
                totalLength>0?String.valueOf(totalLength):"",String.valueOf(currentOffset));
        // Both values are stored after the update so that the next tick measures against this one.
        downloadService.lastNotifyTimes.put(downloadBean.getFileName(), System.currentTimeMillis());
        downloadService.lastUpdateTimes.put(downloadBean.getFileName(), currentOffset);
    }

    @Override
    protected void completed(DownloadTask task) {
        // Records the engine task id in skippedIds before the finished file is moved from the
        // task's path.
        downloadService.skippedIds.add(task.getId());
        downloadService.moveDownloadedFile(downloadBean.getUrl(),
                downloadBean.getFileName(),task.getFile().getPath(), "",downloadBean.getMimeType(),true);
        BookmarkPrefs.removeKey("DOWNLOADREFER_" + downloadBean.getFileName());
    }

    @Override
    protected void canceled(DownloadTask task) {
        try {
            // Keys the notification lookup by the engine's file name, not the record's; if there
            // is no entry, nothing is cancelled.
            String filename = task.getFilename();
            if(downloadService.taskNotificationIds.containsKey(filename)) {
                Integer integer = downloadService.taskNotificationIds.get(filename);
                downloadService.cancelNotification(integer);
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void error(DownloadTask task, Exception e) {
        e.getMessage();
        try {
            // On newer systems the message is filtered first. A block-info offset mismatch goes
            // straight to failTask, a connection abort shows a toast and then fails, and any other
            // message resets BrowserConfig before the retry logic. Older systems run the retry
            // logic for every error. A null message throws inside the try and ends in failTask.
            if (DeviceUtils.isNewerSystem()) {
                if (!e.getMessage().contains("The current offset on block-info isn't")) {
                    if (e.getMessage().contains("Software caused connection abort")) {
                        ToastUtils.show(downloadService.getString(R.string.download_error_2));
                    } else {
                        BrowserConfig.getInstance().reset();
                        String url = downloadBean.getUrl();
                        String urlKey = UrlUtils.getHost(url);
                        // The first error for a host adds the host to singleThreadKeys and
                        // restarts from the stored database record. A later error from the same
                        // host goes to addReferer instead, because the key is never removed here.
                        if (!downloadService.singleThreadKeys.contains(urlKey)) {
                            downloadService.singleThreadKeys.add(urlKey);
                            ToastUtils.show("下载错误，开始重试：" + e.getMessage());
                            DownloadDao downloadDao = new DownloadDao(null);
                            // Reloads the record by URL and engine file name; if none is found,
                            // control falls through to failTask.
                            DownloadV2Bean downloadV2Bean = downloadDao.findByUrlAndFileName(url,
                                    task.getFilename());
                            if (downloadV2Bean != null) {
                                String json = BrowserConfig.getInstance().getGson().toJson(downloadV2Bean);
                                downloadService.startDownload(json, downloadV2Bean, 2);
                                return;
                            }
                        } else {
                            DownloadDao downloadDao = new DownloadDao(null);
                            DownloadV2Bean downloadV2Bean = downloadDao.findByUrlAndFileName(url,
                                    task.getFilename());
                            // Only a true result from addReferer keeps the task from being marked
                            // failed.
                            if (downloadV2Bean != null && downloadService.addReferer(url, downloadV2Bean)) {
                                return;
                            }
                        }
                    }
                }
            } else {
                String url = downloadBean.getUrl();
                String urlKey = UrlUtils.getHost(url);
                if (!downloadService.singleThreadKeys.contains(urlKey)) {
                    downloadService.singleThreadKeys.add(urlKey);
                    DownloadDao downloadDao = new DownloadDao(null);
                    DownloadV2Bean downloadV2Bean = downloadDao.findByUrlAndFileName(url,
                            task.getFilename());
                    if (downloadV2Bean != null) {
                        String json = BrowserConfig.getInstance().getGson().toJson(downloadV2Bean);
                        downloadService.startDownload(json, downloadV2Bean, 2);
                        return;
                    }
                } else {
                    DownloadDao downloadDao = new DownloadDao(null);
                    DownloadV2Bean downloadV2Bean = downloadDao.findByUrlAndFileName(url,
                            task.getFilename());
                    if (downloadV2Bean != null && downloadService.addReferer(url, downloadV2Bean)) {
                        return;
                    }
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        // Reached by every path that did not return above, including caught exceptions.
        downloadService.failTask(downloadBean.getUrl(),downloadBean.getFileName());
    }

    @Override
    public void retry(DownloadTask task, ResumeFailedCause cause) {
    }

    @Override
    protected void warn(DownloadTask task) {
    }
}
