package com.norvanex.modulemovie.model.js;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Exposed to the video page as "JSInterface": the page reports the playing video's position and
 * length, which are passed on to the hosting screen when it is a PlaybackListener.
 */
public class VideoJsInterface {
    private final Context context;

    public VideoJsInterface(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void setVideoTime(long time, long duration) {
        if (context instanceof PlaybackListener) {
            ((PlaybackListener) context).setVideoTime(time, duration);
        }
    }

    public interface PlaybackListener {
        void setVideoTime(long time, long duration);
    }
}
