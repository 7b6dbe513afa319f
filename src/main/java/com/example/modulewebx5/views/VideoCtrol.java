/*
 * Keeps one floating SuperPlayerView laid over an X5WebView, plus a list of every player ever set,
 * and controls where it sits and how it is paused, released and removed. Page code reports the
 * video's box as fractions through setVideoParm, which validates and stores them and posts a
 * sticky SIZE VideoInputEvent. addVideo then attaches a player into the web view's view,
 * removePlayer and removePlayer2 tear it down, and onScrollChanged moves it in and out of tiny
 * mode. The value -1 in all four geometry fields marks a reset, so the next valid setVideoParm
 * call is never taken as a repeat.
 */
package com.example.modulewebx5.views;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;
import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.modulebase.events.VideoInputEvent;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.modulewebbase.impls.VideoCtrolImpls;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import xyz.doikki.videoplayer.player.VideoView;

public class VideoCtrol implements VideoCtrolImpls {


    /**
     * Web view whose own view is the parent that players are added to and removed from.
     */
    X5WebView mSysInerWebView;

    private int mSize;

    public VideoCtrol(X5WebView sysInerWebView) {
        this.mSysInerWebView = sysInerWebView;
    }

    /**
     * These start at 0 and are set to -1 on reset; setVideoParm only stores height in 0.2 to 1,
     * width in 0.3 to 1.1 and y of at least 0.
     */
    float video_height = 0f;
    float video_width = 0f;
    float video_x = 0f;
    float video_y = 0f;
    public SuperPlayerView videoview = null;
    private boolean notshowvideo = false;
    /**
     * Every player passed to setVideoview, in order, including nulls and repeats; pauseAll and
     * clearVideo walk it and skip nulls.
     */
    private ArrayList<SuperPlayerView> videos = new ArrayList();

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


    @Override
    public void setVideoParm(int size, float height, float width, float x, float y) {
        mSize = size;
        Log.e("getVideo", height + "::" + width + "::" + x + "::" + y);
        // Skips only if all four values match and a player exists, so with no player the same box
        // is posted again.
        if (height == video_height && width == video_width && x == video_x && y == video_y && videoview != null)
            return;
        // Out-of-range values are dropped whole, keeping the last stored box.
        if (height < 0.2f || height > 1f) return;
        if (width < 0.3f || width > 1.1) return;
        if (y < 0.0f) return;
        video_height = height;
        video_width = width;
        video_x = x;
        video_y = y;
        // Shifts x left so the box ends at the right edge: x 0.3 and width 0.9 sum to 1.2, so
        // video_x becomes 0.3 - 0.2 = 0.1. Width is unchanged, so a width above 1 gives a negative
        // x.
        if (width + x > 1) {
            video_x = x - (x + width - 1);
        }
        // Sticky, so a subscriber that registers after this post still receives the latest SIZE
        // event.
        EventBus.getDefault().postSticky(new VideoInputEvent(VideoInputEvent.Type.SIZE));
    }

    @Override
    public void setNotshowvideo(boolean notshowvideo) {
        // Resets geometry before removePlayer; the flag is set after it, because removePlayer
        // sets notshowvideo back to false when a player exists.
        video_height = -1f;
        video_width = -1f;
        video_x = -1f;
        video_y = -1f;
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

    @Override
    public synchronized void addVideo(SuperPlayerView videoView, ViewGroup.LayoutParams layoutParams) {
        try {
            // While the flag is set no player is taken. A new player replaces the current one only
            // if there is none or it has no parent.
            if (notshowvideo) return;
            if (this.videoview == null || this.videoview.getParent() == null) {
                // Recorded as current even when layoutParams is null, in which case it is not
                // attached here.
                setVideoview(videoView);
                if (layoutParams != null) {
                    View view = mSysInerWebView.getView();
                    ((ViewGroup) view).addView(videoView, layoutParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoview(SuperPlayerView videoview) {
        // Appends before replacing, so earlier players stay listed for pauseAll and clearVideo.
        videos.add(videoview);
        this.videoview = videoview;
    }

    @Override
    public synchronized void pauseAll() {
        for (SuperPlayerView v : videos) {
            if (v != null) {
                v.pause();
            }
        }
    }

    @Override
    public synchronized void clearVideo() {
        // Pauses, releases and detaches every listed player, then empties the list.
        for (SuperPlayerView v : videos) {
            if (v != null) {
                v.pause();
                v.release();
                ViewGroup view = (ViewGroup) v.getParent();
                if (view != null) {
                    view.removeView(v);
                }
            }
        }
        videos.clear();
    }

    @Override
    public void removePlayer() {
        if (videoview != null) {
            notshowvideo = false;
            video_height = -1f;
            video_width = -1f;
            video_x = -1f;
            video_y = -1f;
            // Pause and release happen before the view is detached and the field cleared.
            videoview.pause();
            videoview.release();
            removePlayView();
            videoview = null;
        }
    }

    @Override
    public void showPlayer() {
        if (videoview != null) {
            videoview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the flag and box without touching the player, so the next setVideoParm call posts
     * again.
     */
    public void reload() {
        notshowvideo = false;
        video_height = -1f;
        video_width = -1f;
        video_x = -1f;
        video_y = -1f;
    }

    public void onScrollChanged(int y) {
        if (videoview != null) {
            int[] p = new int[2];
            // A window y below 0 means the player's top edge has scrolled above the window.
            videoview.getLocationInWindow(p);
            int poition = p[1];
            // Any nonzero setting turns scroll-driven tiny mode off.
            if (AppAllUseUtil.getInstance().isWebvideoAutoSmll() != 0) {
                return;
            }
            if (videoview.isFullScreen()) {
                return;
            }
            // scrolled above the window while playing: shrink to a small floating player
            if (poition < 0 && this.videoview.isPlaying()) {
                videoview.startTinyScreenInwindow();
            } else if (!this.videoview.isScrollNoHide()) {
                // Otherwise tiny mode ends unless isScrollNoHide reports true.
                this.videoview.stopTinyScreen();
            }
        }
    }

    public void dongjie() {

        // Ends tiny mode and pauses, then pauses again 5000 ms later.
        if (videoview != null) {
            if (videoview.isTinyScreen()) {
                videoview.stopTinyScreen();
            }
            videoview.pause();

            videoview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the task runs, so it pauses whatever player is current
                    // then, or nothing after removal.
                    SuperPlayerView videoview = VideoCtrol.this.videoview;
                    if (videoview != null) videoview.pause();
                }
            }, 1000 * 5);
        }
    }

    public void dongjie2() {

        if (videoview != null) {
            // Unlike dongjie, a player in tiny mode keeps playing.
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

    @Override
    public void removePlayer2(RemovePlayViewEvent updateInputEvent) {
        if (videoview != null) {
            if (videoview.isTinyScreen()) {
                videoview.stopTinyScreen();
            }
            videoview.pause();
            videoview.release();
            removePlayView();
            // Clears the field and also appends null to videos.
            setVideoview(null);
            // Runs after videoview is null, so the removePlayer call inside does nothing and the
            // flag from the event stays set.
            setNotshowvideo(updateInputEvent.isNotshow());
        }
    }

    @Override
    public void removePlayView() {
        try {
            if (mSysInerWebView != null) {
                ViewGroup v = (ViewGroup) mSysInerWebView.getView();
                int l = v.getChildCount();
                // Removes only the first SuperPlayerView child found and stops there, so the walk
                // ends before the child count changes.
                for (int j = 0; j < l; j++) {
                    View v0 = v.getChildAt(j);
                    if (v0 instanceof SuperPlayerView) {
                        v.removeViewAt(j);
                        break;
                    }
                }
                Log.e("ss", "s");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
