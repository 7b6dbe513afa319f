package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs on the UI thread once UploadClient has answered: the returned address is the one the
 * together-play room opens, so it goes into the prepared intent as "togetherurl" and the room
 * activity is started.
 */
class TogetherPlayResultRunnable implements Runnable {
    final Activity activity;
    final Intent intent;
    final String result;

    TogetherPlayResultRunnable(Activity activity, Intent intent, String result) {
        this.activity = activity;
        this.intent = intent;
        this.result = result;
    }

    @Override
    public void run() {
        intent.putExtra("togetherurl", result);
        activity.startActivity(intent);
    }
}
