/*
 * Receives the UploadClient result for the room button and runs TogetherPlayResultRunnable on the
 * activity's UI thread, passing the message, the activity and the prepared intent.
 */
package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Intent;

import app.image.UploadClient;

class TogetherPlayCallback implements UploadClient.ResultCallback {
    final TogetherPlayClickListener clickListener;
    final Activity activity;
    final Intent intent;

    TogetherPlayCallback(final TogetherPlayClickListener listener, final Activity activity, final Intent intent) {
        this.clickListener = listener;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onResult(String message) {
        activity.runOnUiThread(new TogetherPlayResultRunnable(activity, intent, message));
    }
}
