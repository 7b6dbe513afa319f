package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Intent;

import app.image.UploadClient;

/**
 * Receives the UploadClient result and hands it back to the UI thread together with the listener
 * and a prepared Intent.
 */
class RoomResultCallback implements UploadClient.ResultCallback {
    final RoomClickListener listener;
    final Activity activity;
    final Intent intent;

    RoomResultCallback(final RoomClickListener listener, final Activity activity, final Intent intent) {
        this.listener = listener;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onResult(String result) {
        // The callback may arrive off the main thread, so further handling is posted to the UI
        // thread.
        activity.runOnUiThread(new TogetherPlayResultRunnable(activity, intent, result));
    }
}
