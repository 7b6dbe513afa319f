/*
 * Receives an upload result, possibly off the UI thread, and posts a TogetherPlayResultRunnable
 * carrying the stored activity, intent and result onto that activity's UI thread.
 */
package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Intent;

import app.image.UploadClient;

class TogetherPlayResultCallback implements UploadClient.ResultCallback {
    final TitleTogetherClickListener clickListener;
    final Activity activity;
    final Intent intent;

    TogetherPlayResultCallback(TitleTogetherClickListener clickListener, final Activity activity, final Intent intent) {
        this.clickListener = clickListener;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onResult(String result) {
        this.activity.runOnUiThread(new TogetherPlayResultRunnable(activity, intent, result));
    }
}
