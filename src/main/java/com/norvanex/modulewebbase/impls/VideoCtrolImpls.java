/*
 * Controls a SuperPlayerView shown over a page. setVideoParm stores an int and the player's
 * position and size, and the four float getters read the position and size back. The player can be
 * added with layout params, shown, paused or removed in three ways.
 */
package com.norvanex.modulewebbase.impls;

import android.view.ViewGroup;

import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;

public interface VideoCtrolImpls {

    void setVideoParm(int mVideoInfo_x, float x, float y, float width, float height);

    SuperPlayerView getVideoview();

    void setVideoview(SuperPlayerView mVideoView);

    void addVideo(SuperPlayerView videoView, ViewGroup.LayoutParams layoutParams);

    void removePlayView();

    /**
     * Takes a RemovePlayViewEvent, unlike removePlayView and removePlayer, which take no
     * arguments.
     */
    void removePlayer2(RemovePlayViewEvent removePlayerEvent);

    void showPlayer();

    void clearVideo();

    float getVideo_x();

    float getVideo_y();

    float getVideo_width();

    float getVideo_height();

    /**
     * Paired with isNotshowvideo below, which reads the same flag back.
     */
    void setNotshowvideo(boolean notshowvideo);

    void pauseAll();

    boolean isNotshowvideo();

    void pauseSession();

    void removePlayer();
}
