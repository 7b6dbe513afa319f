/*
 * Handles the add-download dialog. With a non-empty url, title and path, it posts an event asking
 * for a new download task and a success toast, then reloads the list a second later from the
 * thread pool; otherwise it only posts the cannot-be-empty toast.
 */
package browser.ui.activities;

import android.text.TextUtils;

import app.browser.DownloadDialog;

import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.AddNewDownloadTaskEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulemain.R;

import org.greenrobot.eventbus.EventBus;

class Downloadedv2AddDownloadListener implements DownloadDialog.DownloadCallback {
    final Downloadedv2Activity activity;

    Downloadedv2AddDownloadListener(final Downloadedv2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownload(String title, String path, String url) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(path)) {
            AddNewDownloadTaskEvent event = new AddNewDownloadTaskEvent(url, title, path, "null");
            // Uses the JVM's http.agent system property as the request user agent.
            event.setUserAgent(System.getProperty("http.agent"));
            EventBus.getDefault().post(event);
            EventBus.getDefault().post(new ShowToastMessageEvent(activity.getResources().getString(R.string.download_task_added_successfully)));
            Downloadedv2AddDownloadListener listener = this;
            // Waits one second off the UI thread before loadDownloads; an interrupt only ends the
            // wait early, and the reload still runs.
            GeekThreadPools.executeWithGeekThreadPool(() -> {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {}
                listener.activity.loadDownloads();
            });
            return;
        }
        EventBus.getDefault().post(new ShowToastMessageEvent(activity.getString(R.string.cannotnull)));
    }
}
