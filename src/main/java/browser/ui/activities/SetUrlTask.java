/*
 * Records a finished page's URL and, on a worker path, schedules the title refresh and a delayed
 * handler message.
 */
package browser.ui.activities;

import android.os.Message;
import android.text.TextUtils;

class SetUrlTask implements Runnable {
    final HomeActivity homeActivity;
    final String url;
    final String title;

    SetUrlTask(final HomeActivity activity, final String url, final String title) {
        this.homeActivity = activity;
        this.url = url;
        this.title = title;
    }

    @Override
    public void run() {
        // Setting mLastUrl here makes a LoadUrlTask for the same url return early.
        homeActivity.mLastUrl = url;
        if (!TextUtils.isEmpty(title)) {
            homeActivity.runOnUiThread(new RefreshTitleTask(this));
        }
        try {
            // Null, empty and the bundled home page URL send no message. Any other URL is sent as
            // message 55 with the URL in obj, 500 ms later.
            if (!TextUtils.isEmpty(url) && !TextUtils.equals("file:///android_asset/pages/homepage.html", url)) {
                Message msg = new Message();
                msg.arg1 = url.equals("file:///android_asset/pages/homepage.html") ? 0 : 1;
                msg.what = 55;
                msg.obj = url;
                homeActivity.mHandler.sendMessageDelayed(msg, 500L);
            }
        } catch (Exception ignored) {
        }
    }
}
