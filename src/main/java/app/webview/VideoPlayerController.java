/*
 * Manages the video player view placed in a web view container, attaching, pausing, resuming,
 * releasing and detaching it, and storing the box values setTinySize accepts for small floating
 * mode. playerView is the current player, while playerViews keeps every player added, nulls
 * included, until releaseAll clears it. The box values use -1 as their reset state, and isClosed
 * blocks attachPlayerView until cleared. Accepted size changes are announced with a SIZE
 * VideoInputEvent on the default EventBus.
 */
package app.webview;

import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.modulebase.events.VideoInputEvent;
import com.norvanex.modulefunc.utils.SettingsCache;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.modulewebsys.view.SysInerWebView;

import browser.api.VideoViewWrapper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import xyz.doikki.videoplayer.player.VideoView;

public class VideoPlayerController implements VideoViewWrapper {
    ViewGroup webView;
    /**
     * These start at 0 but are reset to -1, which lies outside setTinySize's accepted ranges, so
     * the next valid call is never skipped as unchanged.
     */
    float tinyX = 0, tinyY = 0, tinyWidth = 0, tinyHeight = 0;
    public SuperPlayerView playerView = null;
    private boolean isClosed = false;
    /**
     * Grows on every addPlayerView call, nulls included; its loops skip null entries and only
     * releaseAll empties it.
     */
    private ArrayList<SuperPlayerView> playerViews = new ArrayList<>();
    private int pageType;


    public VideoPlayerController(ViewGroup SysInerWebView) {
        this.webView = SysInerWebView;
    }

    public void onBackground() {
        if (playerView != null) {
            if (playerView.isTinyScreen()) {
                playerView.stopTinyScreen();
            }
            playerView.pause();
            // The delayed pause reads the playerView field when it runs, so it acts on whichever
            // player is current 5 seconds later, or does nothing if there is none.
            playerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playerView != null) {
                        playerView.pause();
                    }
                }
            }, 5000);
        }
    }

    public void pauseIfNotTiny() {
        if (playerView != null && !playerView.isTinyScreen()) {
            playerView.pause();
        }
    }

    public void resume() {
        if (playerView != null) {
            playerView.resume();
        }
    }

    public void releasePlayer() {
        if (playerView != null) {
            isClosed = false;
            tinyX = -1;
            tinyY = -1;
            tinyWidth = -1;
            tinyHeight = -1;
            playerView.pause();
            playerView.release();
            // Only the first SuperPlayerView child of webView is removed, and the released view
            // stays in playerViews.
            removePlayerView();
            playerView = null;
        }
    }


    @Override
    public void onRemovePlayView(RemovePlayViewEvent removePlayViewEvent) {
        if (playerView != null) {
            if (playerView.isTinyScreen()) {
                playerView.stopTinyScreen();
            }
            playerView.pause();
            playerView.release();
            removePlayerView();
            // Dropping the current player before setClosed matters: with playerView null, the
            // releasePlayer inside setClosed does nothing, so the event's closed flag is kept
            // instead of being reset to false.
            addPlayerView(null);
            setClosed(removePlayViewEvent.isClosed());
        }
    }


    // setTinySize keeps the page's video box in the script's order: height, width, left, top.
    @Override
    public float getX() {
        // Returns what setTinySize stored from its fourth argument, possibly trimmed; through
        // updateLayout that is the height value.
        return tinyWidth;
    }

    @Override
    public float getY() {
        // Returns setTinySize's fifth argument; through updateLayout, the left value.
        return tinyHeight;
    }

    @Override
    public float getWidth() {
        // Returns setTinySize's third argument; through updateLayout, the width value.
        return tinyY;
    }

    @Override
    public float getHeight() {
        // Returns setTinySize's second argument; through updateLayout, the y value.
        return tinyX;
    }

    @Override
    public boolean isClosed() {
        return isClosed;
    }

    @Override
    synchronized public void pauseAll() {
        for (SuperPlayerView superPlayerView : playerViews) {
            if (superPlayerView != null) {
                superPlayerView.pause();
            }
        }
    }

    @Override
    public void resumeAll() {
    }

    public void resetTinyState() {
        isClosed = false;
        tinyX = -1;
        tinyY = -1;
        tinyWidth = -1;
        tinyHeight = -1;
    }

    @Override
    public void removePlayerView() {
        try {
            if (webView != null) {
                // Stopping after the first match also keeps the cached count and index valid,
                // since a removal shifts later children down.
                final int count = webView.getChildCount();
                for (int i = 0; i < count; i++) {
                    final View child = webView.getChildAt(i);
                    if (child instanceof SuperPlayerView) {
                        webView.removeViewAt(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SuperPlayerView getVideoview() {
        return playerView;
    }

    @Override
    public void addPlayerView(SuperPlayerView videoView1) {
        // Only records the player; placing it in the view tree is done by attachPlayerView.
        playerViews.add(videoView1);
        playerView = videoView1;
    }

    @Override
    public void showPlayerView() {
        if (playerView != null) {
            playerView.setVisibility(View.VISIBLE);
        }
    }

    public void onScroll(int visibility) {
        if (playerView != null) {
            int[] location = new int[2];
            playerView.getLocationInWindow(location);
            // location[1] is the view's top edge in window coordinates, so a negative value means
            // it has scrolled above the window.
            int bottom = location[1];
            // Auto small mode applies only when the cached setting is 0 and the player is not
            // fullscreen: a playing player scrolled out goes tiny, otherwise tiny mode ends unless
            // scroll-no-hide is set.
            if (SettingsCache.getInstance().getAutoSmallMode() == 0) {
                if (!playerView.isFullScreen()) {
                    if (bottom < 0 && playerView.isPlaying()) {
                        playerView.startTinyScreenInwindow();
                    } else {
                        if (!playerView.isScrollNoHide()) {
                            playerView.stopTinyScreen();
                        }
                    }
                }
            }
        }
    }

    @Override
    public synchronized void releaseAll() {
        for (SuperPlayerView superPlayerView : playerViews) {
            if (superPlayerView != null) {
                superPlayerView.pause();
                superPlayerView.release();
                // Each view is detached from whatever parent holds it, not only webView, and
                // playerView keeps its last value after the list is cleared.
                ViewGroup parent = (ViewGroup) superPlayerView.getParent();
                if (parent != null) {
                    parent.removeView(superPlayerView);
                }
            }
        }
        playerViews.clear();
    }

    @Override
    public void setTinySize(int pageType, float tinyX, float tinyY, float tinyWidth, float tinyHeght) {
        // pageType is saved before any check, so it changes even when the size is rejected or
        // unchanged.
        this.pageType = pageType;
        // Repeats are skipped only while a player exists; without one, the same values are stored
        // and posted again.
        if (tinyX == this.tinyX && tinyY == this.tinyY && this.tinyWidth == tinyWidth && this.tinyHeight == tinyHeght && playerView != null)
            return;
        // A rejected call leaves the stored box as it was: tinyX must lie in 0.2 to 1, tinyY in
        // 0.3 to 1.1, and tinyHeght must be zero or more, which also rejects NaN.
        if (!(tinyX >= 0.2f && tinyX <= 1)) {
            return;
        }
        if (!(tinyY >= 0.3f && tinyY <= 1.1)) {
            return;
        }
        if (!(tinyHeght >= 0)) {
            return;
        }
        this.tinyX = tinyX;
        this.tinyY = tinyY;
        this.tinyWidth = tinyWidth;
        this.tinyHeight = tinyHeght;

        // Trims tinyWidth so tinyY plus tinyWidth is at most 1: tinyY 0.6 with tinyWidth 0.5 sums
        // to 1.1, so tinyWidth becomes about 0.4.
        if (tinyY + tinyWidth > 1) {
            this.tinyWidth = this.tinyWidth - (tinyY + tinyWidth - 1);
        }
        EventBus.getDefault().post(new VideoInputEvent(VideoInputEvent.Type.SIZE));
    }


    @Override
    public void setClosed(boolean close) {
        // This flag only survives when playerView is already null; otherwise the releasePlayer
        // call below sets isClosed back to false.
        isClosed = close;
        tinyX = -1;
        tinyY = -1;
        tinyWidth = -1;
        tinyHeight = -1;
        releasePlayer();
    }

    @Override
    public void removePlayView(SuperPlayerView playerView) {
        // Removes the first SuperPlayerView child of webView whichever view is passed in.
        removePlayerView();
    }

    @Override
    public void setControlsVisible(boolean b) {
        if (playerView != null) {
            playerView.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void addPlayView(SuperPlayerView superPlayerView, ViewGroup.LayoutParams layoutParams) {
        attachPlayerView(superPlayerView, layoutParams);
    }

    @Override
    public boolean isFullscreen() {
        return playerView != null && playerView.isFullScreen();
    }

    @Override
    public void detachView() {
        removePlayerView();
    }

    @Override
    public void release() {
        releasePlayer();
    }

    @Override
    public void stop() {
        releasePlayer();
    }

    @Override
    public void pause() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    public void play() {
        resume();
    }

    /**
     * The values go to setTinySize in the order given.
     */
    @Override
    public void updateLayout(int count, float y, float width, float height, float left) {
        // So y, width, height and left land in tinyX, tinyY, tinyWidth and tinyHeight, with count
        // stored as pageType.
        setTinySize(count, y, width, height, left);
    }

    @Override
    public synchronized void attachPlayerView(SuperPlayerView superPlayerView, ViewGroup.LayoutParams layoutParams) {
        // While closed, the offered view is neither tracked nor released.
        if (isClosed) {
            return;
        }
        VideoView videoView = getVideoview();
        // In this case the incoming view is released and not added to playerViews.
        if (videoView != null && videoView.getParent() != null) {
            //视频已经在显示了不添加
            superPlayerView.release();
            return;
        }
        addPlayerView(superPlayerView);
        // Without layout params the player becomes current but is never added to webView.
        if (layoutParams != null) {
            webView.addView(superPlayerView, layoutParams);
        }
    }

}
