/*
 * Callback for a profile update request whose successful response posts a ProfileUpdateRunnable to
 * the UI thread, which applies the stored type and value locally.
 */
package com.norvanex.moduleuser.ui.activitys;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ProfileUpdateCallback implements Callback {
    final LoginActivity activity;

    /**
     * Zero means avatar and any other value means nickname, as ProfileUpdateRunnable reads it.
     */
    final int type;

    final String value;

    ProfileUpdateCallback(final LoginActivity activity, final int type, final String value) {
        this.activity = activity;

        this.type = type;

        this.value = value;
    }

    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The response status and body are not inspected here.
        activity.runOnUiThread(new ProfileUpdateRunnable(this));
    }
}
