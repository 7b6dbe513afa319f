package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Intent;

import app.image.UploadClient;

/**
 * Upload results may arrive off the main thread, so handling is posted to the activity's UI
 * thread.
 */
class TogetherPlayCallback implements UploadClient.ResultCallback {
    final Activity activity;
    final Intent intent;
    final StandardFloatTitleView view;

    TogetherPlayCallback(StandardFloatTitleView titleView, Activity activity, Intent intent) {
        this.view = titleView;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onResult(String result) {
        activity.runOnUiThread(new TogetherPlayResultTask(this, result));
    }
}
