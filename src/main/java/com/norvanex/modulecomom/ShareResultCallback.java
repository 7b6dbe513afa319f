/*
 * Receives UploadClient's result and routes it to ShareActionHandler on the UI thread: with no
 * saved choice it opens the option dialog, otherwise it runs the saved choice directly with the
 * result as the URL.
 */
package com.norvanex.modulecomom;

import androidx.appcompat.app.AppCompatActivity;

import app.image.UploadClient;

import app.prefs.BookmarkPrefs;

import app.util.WebUtils;

class ShareResultCallback implements UploadClient.ResultCallback {

    final ShareActionHandler handler;

    final AppCompatActivity activity;

    final String url;

    ShareResultCallback(final ShareActionHandler handler, final AppCompatActivity activity, final String url) {
        this.handler = handler;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onResult(String result) {
        // The dlna pref stores a dispatchAction pos; -1 means none has been chosen yet.
        int device = BookmarkPrefs.getInt(BookmarkPrefs.dlna, -1);
        if (device == -1) {
            // 尚未选择投屏方式，弹出选择窗口
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // result fills the URL slot and the url field fills the title slot; the dialog
                    // does its own loopback swap.
                    handler.showShareDialog(activity, result, url);
                }
            });
            return;
        }
        // Same loopback swap that showShareDialog performs, repeated here because this path skips
        // the dialog.
        String target = result.contains("127.0.0.1")
                ? result.replace("127.0.0.1", WebUtils.getWifiIpAddress(this.activity))
                : result;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The saved pos goes straight to dispatchAction, with the url field again in the
                // title slot.
                handler.dispatchAction(device, target, url, activity);
            }
        });
    }
}
