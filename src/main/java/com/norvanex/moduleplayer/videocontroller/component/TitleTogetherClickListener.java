package com.norvanex.moduleplayer.videocontroller.component;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.moduleplayer.R;
import com.norvanex.moduleplayer.activitys.ToogetherPlayActivity;

import app.image.UploadClient;

import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * Starts together-play for the current video. It pauses playback first and then sends the URL
 * through UploadClient.
 */
class TitleTogetherClickListener implements View.OnClickListener {
    final StandardTitleView titleView;

    TitleTogetherClickListener(final StandardTitleView view) {
        this.titleView = view;
    }

    @Override
    public void onClick(View view) {
        if (titleView.mControlWrapper != null) {
            titleView.mControlWrapper.pause();
            // Only URLs starting with "http" are shared. A null or local path shows a dialog
            // instead, and playback stays paused.
            Activity activity = PlayerUtils.scanForActivity(titleView.getContext());
            if (titleView.mUrl == null || !titleView.mUrl.startsWith("http")) {
                if (activity != null) {
                    MessageDialog.show((AppCompatActivity) activity, titleView.getContext().getString(R.string.tip), titleView.getContext().getString(R.string.local_video_nocan));
                }
                return;
            }
            if (activity != null) {
                Intent intent = new Intent(activity, ToogetherPlayActivity.class);
                // The Intent is built here but only handed to the result callback; nothing starts
                // it from this method.
                UploadClient.getInstance().sendText(titleView.mUrl, "", new TogetherPlayResultCallback(this, activity, intent));
            }
        }
    }
}
