package browser.ui.activities;

import com.norvanex.modulefunc.activitys.BaseApplication;

/**
 * Page progress step of the HomeActivity: pushes the value to the progress bar and, once the page
 * has finished (100), injects the page style, checks the core flag and starts the video sniffing.
 */
class HomeActivityProgressTask implements Runnable {
    final HomeActivity homeActivity;
    final int progress;

    HomeActivityProgressTask(final HomeActivity activity, final int progress) {
        homeActivity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        homeActivity.mHandler.post(new ProgressUpdateTask(this));
        if (progress >= 100 && homeActivity.webTab != null) {
            BaseApplication.getAppContext().getHandler().post(new FontSizeStyleTask(this));
            new CoreChangeCheckTask(this).run();
            homeActivity.mHandler.post(new SniffStartTask(this));
        }
    }
}
