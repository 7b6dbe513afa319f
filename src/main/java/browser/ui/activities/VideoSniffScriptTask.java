/*
 * Unless ad blocking is enabled, sends message 69 with a javascript: URL to the activity's
 * handler. The script measures each video element, or each iframe when there are none, and reports
 * the visible ones to JSInterface.setVideoParm as window ratios.
 */
package browser.ui.activities;

import android.os.Message;

import custom.PrivacyBackupHelper;

class VideoSniffScriptTask implements Runnable {
    final VideoSniffTimerTask owner;

    VideoSniffScriptTask(final VideoSniffTimerTask task) {
        owner = task;
    }

    @Override
    public void run() {
        if (!PrivacyBackupHelper.isAdBlockEnabled()) {
            Message message = new Message();
            message.what = 69;
            // For example, a 360-tall video in a 720-tall window gives a height ratio of 0.5, and
            // the first argument is 0 when only iframes were found.
            message.obj = "javascript:try {yj_sniff_gotarg_video();try{var videosize=0;var videos=document.querySelectorAll(\"video\");if(videos){videosize=videos.length}if(videos.length==0){videos=document.querySelectorAll(\"iframe\")}for(var m=0;m<videos.length;m++){var video=videos[m];var box=video.getBoundingClientRect();if(box.height>0&&box.width>0){JSInterface.setVideoParm(videosize,box.height/window.innerHeight,box.width/window.innerWidth,box.left/window.innerWidth,(box.top)/window.innerHeight)}}}catch(e){};}catch(e){}";
            owner.owner.owner.homeActivity.mHandler.sendMessage(message);
        }
    }
}
