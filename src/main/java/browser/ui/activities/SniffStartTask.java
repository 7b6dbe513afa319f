/*
 * Sends handler message 7 with object 1 to the activity. Then, for URLs starting with "http" while
 * disableTracking and DeviceUtils.isEnabled are both false, it starts a timer that runs
 * VideoSniffTimerTask every 2 s after a 0.5 s delay.
 */
package browser.ui.activities;

import android.os.Message;

import app.util.DeviceUtils;

import custom.PrivacyBackupHelper;

import java.util.Timer;

class SniffStartTask implements Runnable {
    final HomeActivityProgressTask owner;

    SniffStartTask(final HomeActivityProgressTask t) {
        owner = t;
    }

    @Override
    public void run() {
        Message message = new Message();
        message.what = 7;
        message.obj = 1;
        owner.homeActivity.mHandler.sendMessage(message);
        String url = owner.homeActivity.currentUrl;
        // The message above is sent even when one of these checks ends the run.
        if (url == null || !url.startsWith("http") || PrivacyBackupHelper.disableTracking() || DeviceUtils.isEnabled()) {
            return;
        }
        try {
            // Start the periodic video sniffing only once
            if (owner.homeActivity.sniffTimer == null) {
                HomeActivity activity = owner.homeActivity;
                // The counter is reset along with the new timer, so counting starts from zero for
                // it.
                activity.sniffCount = 0;
                activity.sniffTimer = new Timer();
                owner.homeActivity.sniffTimer.schedule(new VideoSniffTimerTask(this), 500L, 2000L);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
