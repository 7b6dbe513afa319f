package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Intent;

import app.image.UploadClient;

/**
 * Upload results may arrive off the main thread, so handling is posted to the activity's UI
 * thread.
 */
class FloatTogetherPlayCallback implements UploadClient.ResultCallback {
    final Activity activity;
    final Intent intent;
    final StandardFloatTitleView view;

    FloatTogetherPlayCallback(StandardFloatTitleView titleView, Activity activity, Intent intent) {
        this.view = titleView;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onResult(String result) {
        activity.runOnUiThread(new TogetherPlayResultRunnable(activity, intent, result));
    }
}
