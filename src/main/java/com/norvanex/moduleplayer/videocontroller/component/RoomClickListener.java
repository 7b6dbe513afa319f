package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.norvanex.moduleplayer.activitys.ToogetherPlayActivity;

import app.image.UploadClient;

import xyz.doikki.videoplayer.util.PlayerUtils;

class RoomClickListener implements View.OnClickListener {
    final GeckoWebTitleView titleView;

    RoomClickListener(final GeckoWebTitleView view) {
        this.titleView = view;
    }

    @Override
    public void onClick(View view) {
        // Assumes the title view's control wrapper is already attached. Playback is paused before
        // the URL is sent.
        titleView.mControlWrapper.pause();
        Activity activity = PlayerUtils.scanForActivity(titleView.getContext());
        // The intent is only built here; the callback uses it once the upload client returns a
        // result.
        final Intent intent = new Intent(activity, ToogetherPlayActivity.class);
        UploadClient.getInstance().sendText(this.titleView.mUrl, "",
                new RoomResultCallback(this, activity, intent));
    }
}
