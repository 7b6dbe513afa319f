/*
 * Handles taps on the room button. It pauses playback, prepares an intent for
 * ToogetherPlayActivity and sends the owner's URL through UploadClient, and TogetherPlayCallback
 * handles the reply.
 */
package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norvanex.moduleplayer.activitys.ToogetherPlayActivity;

import app.image.UploadClient;

import xyz.doikki.videoplayer.util.PlayerUtils;

class TogetherPlayClickListener implements View.OnClickListener {
    final GeckoWebFloatTitleView owner;

    TogetherPlayClickListener(final GeckoWebFloatTitleView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Uses the owner's package-private fields directly, so attach must already have set
        // mControlWrapper.
        owner.mControlWrapper.pause();
        Activity activity = PlayerUtils.scanForActivity(owner.getContext());
        final Intent intent = new Intent(activity, ToogetherPlayActivity.class);
        UploadClient.getInstance().sendText(owner.mUrl, "", new TogetherPlayCallback(this, activity, intent));
    }
}
