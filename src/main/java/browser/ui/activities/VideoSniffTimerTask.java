/*
 * Timer task scheduled by SniffStartTask; each run hands a VideoSniffScriptTask to the thread pool
 * as a real-time, high-priority job.
 */
package browser.ui.activities;

import com.geek.thread.GeekThreadPools;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;

import java.util.TimerTask;

class VideoSniffTimerTask extends TimerTask {
    final SniffStartTask owner;

    VideoSniffTimerTask(final SniffStartTask task) {
        owner = task;
    }

    @Override
    public void run() {
        GeekThreadPools.executeWithGeekThreadPool(new VideoSniffScriptTask(this), ThreadType.REAL_TIME_THREAD,
                ThreadPriority.HIGH);
    }
}
