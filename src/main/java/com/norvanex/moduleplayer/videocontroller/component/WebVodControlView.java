package com.norvanex.moduleplayer.videocontroller.component;

import android.content.Context;

/**
 * VOD controls of the web-page video controller (WebVideoController): seek bar, play, download and
 * full screen of GeckoWebFloatVodControlView for the media address url.
 */
public class WebVodControlView extends GeckoWebFloatVodControlView {

    public WebVodControlView(Context context, String url, String title) {
        super(context, url, title, url);
    }
}
