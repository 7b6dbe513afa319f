package com.norvanex.moduleplayer.sysplayer;

import android.content.Context;

import xyz.doikki.videoplayer.player.VideoView;

/** The plain player view the short-video feed shares between its pages. */
public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context) {
        super(context);
    }
}
