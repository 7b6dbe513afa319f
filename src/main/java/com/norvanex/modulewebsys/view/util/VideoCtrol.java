/*
 * Tracks the overlay video player of one SysInerWebView. setVideoParm stores the video's height,
 * width and position as fractions, checks their ranges and posts a sticky size event. addVideo
 * then attaches a SuperPlayerView to the web view. Each player passed to setVideoview is kept in
 * videos, so pauseAll and clearVideo also reach earlier players, while videoview is the current
 * one. A value of -1 in all four geometry fields marks "no position"; the notshowvideo flag blocks
 * addVideo.
 */
package com.norvanex.modulewebsys.view.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.modulebase.events.VideoInputEvent;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.modulewebbase.impls.VideoCtrolImpls;
import com.norvanex.modulewebsys.view.SysInerWebView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class VideoCtrol implements VideoCtrolImpls {

    float video_height = 0;


    @Override
    public float getVideo_height() {
        return video_height;
    }

    @Override
    public float getVideo_width() {
        return video_width;
    }

    @Override
    public float getVideo_x() {
        return video_x;
    }

    @Override
    public float getVideo_y() {
        return video_y;
    }

    @Override
    public SuperPlayerView getVideoview() {
        return videoview;
    }

    float video_width = 0;
    float video_x = 0;
    float video_y = 0;
    public SuperPlayerView videoview = null;

    private boolean notshowvideo = false;//是否取消显示

    /**
     * When the values are unchanged and a player exists, it returns without posting. Values out of
     * range are rejected: height 0.2 to 1.0, width 0.3 to 1.1, y at least 0. x is not checked, and
     * mSize is stored even when the values are rejected.
     */
    @Override
    public void setVideoParm(int size, float h, float w, float x, float y) {

        mSize=size;

        Log.e("getVideo", h+"::"+w+"::"+x+"::"+y);
        if (h == video_height && w == video_width && x == video_x && y == video_y)
            if (videoview != null)

                return;
        if (!(h >= 0.2f && h <= 1.0f)) {
            return;
        }
        if (!(w >= 0.3f && w <= 1.1)) {
            return;
        }
        if (!(y >= 0f)) {
            return;
        }
        video_height = h;
        video_width = w;
        video_x = x;
        video_y = y;
        // Keeps the right edge inside the page: with w 0.8 and x 0.4 the sum is 1.2, so x becomes
        // 0.4 - 0.2 = 0.2, while the stored width stays 0.8.
        if(w+x>1f){
            video_x=x-(w+x-1f);
        }

        // Sticky, so a subscriber that registers later still receives the last SIZE event.
        EventBus.getDefault().postSticky(new VideoInputEvent(VideoInputEvent.Type.SIZE));
    }

    SysInerWebView mSysInerWebView;

    public VideoCtrol(SysInerWebView sysInerWebView) {
        mSysInerWebView = sysInerWebView;
    }

    /**
     * The flag is assigned after removePlayer, because removePlayer resets it to false.
     */
    @Override
    public void setNotshowvideo(boolean notshowvideo) {
        video_height = -1;
        video_width = -1;
        video_x = -1;
        video_y = -1;
        removePlayer();
        this.notshowvideo = notshowvideo;
    }

    @Override
    public boolean isNotshowvideo() {
        return notshowvideo;
    }

    @Override
    public void pauseSession() {


    }

    /**
     * If the current player is still attached, the new one is released and dropped. With a null lp
     * the player is recorded but not added to the view.
     */
    @Override
    public synchronized void addVideo(SuperPlayerView videoView, ViewGroup.LayoutParams lp) {
        if (notshowvideo)
            return;
        if (videoview != null && videoview.getParent() != null) {
            videoView.release();
            return;
        }
        setVideoview(videoView);
        if (lp != null)
            mSysInerWebView.addView(videoView, lp);
    }

    @Override
    public void setVideoview(SuperPlayerView videoview) {
        // The list only grows here, so setVideoview(null) adds a null entry, which the loops skip.
        videos.add(videoview);
        this.videoview = videoview;
    }

    private int mSize;

    @Override
    public synchronized void pauseAll() {
        for (SuperPlayerView v : videos) {
            if (v != null) {
                v.pause();
            }
        }

    }

    private ArrayList<SuperPlayerView> videos = new ArrayList<>();

    /**
     * Each player is paused, released and detached, then the list is emptied; videoview itself
     * keeps its reference.
     */
    @Override
    public synchronized void clearVideo() {
        for (SuperPlayerView v : videos) {
            if (v != null) {
                v.pause();
                v.release();
                ViewGroup view = (ViewGroup) v.getParent();
                if (view != null)
                    view.removeView(v);

            }
        }
        videos.clear();
    }

    @Override
    public void removePlayer() {
        if (videoview != null) {
            notshowvideo = false;
            video_height = -1;
            video_width = -1;
            video_x = -1;
            video_y = -1;
            videoview.pause();
            videoview.release();
            removePlayView();
            videoview = null;
        }
    }

    @Override
    public void showPlayer() {
        if (videoview != null)
            videoview.setVisibility(View.VISIBLE);
    }

    public void reload() {
        notshowvideo = false;
        video_height = -1;
        video_width = -1;
        video_x = -1;
        video_y = -1;
    }


    /**
     * Skipped when auto-shrinking is turned off in AppAllUseUtil or the player is full screen. A
     * negative window y means the player has scrolled above the top, so a playing video moves to
     * the tiny window; otherwise the tiny window is closed unless isScrollNoHide() is set.
     */
    public void onScrollChanged(int scrollY) {
        if (videoview != null) {
            int[] location2 = new int[2];
            videoview.getLocationInWindow(location2);
            int i = location2[1];


            if (AppAllUseUtil.getInstance().isWebvideoAutoSmll() != 0)
                return;

            if (videoview.isFullScreen())
                return;
            if (i < 0 && videoview.isPlaying()) {
                videoview.startTinyScreenInwindow();
            } else if (!videoview.isScrollNoHide()) {
                videoview.stopTinyScreen();

            }


        }

    }

    /**
     * Leaves the tiny window, pauses, and pauses again 5 s later if a player is still set.
     */
    public void dongjie() {
        if (videoview != null) {
            if (videoview.isTinyScreen())
                videoview.stopTinyScreen();
            videoview.pause();
            videoview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoview != null)
                        videoview.pause();
                }
            }, 5000);
        }
    }

    /**
     * Pauses only while the player is not in the tiny window.
     */
    public void dongjie2() {
        if (videoview != null) {
            if (!videoview.isTinyScreen()) {
                videoview.pause();
            }
        }
    }

    public void resume() {
        if (videoview != null) {
            videoview.resume();
        }
    }

    /**
     * Because videoview is already null when setNotshowvideo runs, its inner removePlayer does
     * nothing, and the event's flag becomes the new notshowvideo value.
     */
    @Override
    public void removePlayer2(RemovePlayViewEvent updateInputEvent) {
        if (videoview != null) {
            if (videoview.isTinyScreen())
                videoview.stopTinyScreen();
            videoview.pause();
            videoview.release();
            removePlayView();
            setVideoview(null);
            setNotshowvideo(updateInputEvent.isNotshow());
        }
    }

    /**
     * Only the first SuperPlayerView child is removed; the loop stops there because removing a
     * child shifts the indices that follow it.
     */
    @Override
    public void removePlayView() {
        try {
            if (mSysInerWebView != null) {
                int childCount = mSysInerWebView.getChildCount();
                for (int m = 0; m < childCount; m++) {
                    if (mSysInerWebView.getChildAt(m) instanceof SuperPlayerView) {
                        mSysInerWebView.removeViewAt(m);
                        break;
                    }
                }
                Log.e("ss","s");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
