package sysweb;

import android.view.View;
import android.view.ViewGroup;

import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.modulefunc.utils.AppAllUseUtil;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;

import android.webkit.WebView;

import browser.api.VideoViewWrapper;

/**
 * The player a system WebView page shows its video in, laid over the page as a child of the web
 * view. Position and size are fractions of the page as the page script reports them; -1 means
 * nothing has been reported. While the view is not active (its tab is in the background) no player
 * is added.
 */
public class VideoViewController implements VideoViewWrapper {
    private final WebView webView;
    private SuperPlayerView videoview;
    private boolean active = true;
    private boolean controlsVisible = true;
    private float width = -1;
    private float height = -1;
    private float x = -1;
    private float y = -1;

    public VideoViewController(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void removePlayView(SuperPlayerView playerView) {
        if (playerView != null && playerView.getParent() == webView) {
            webView.removeView(playerView);
        }
        if (playerView == videoview) {
            videoview = null;
        }
    }

    @Override
    public void onRemovePlayView(RemovePlayViewEvent event) {
        if (videoview != null) {
            if (videoview.isTinyScreen())
                videoview.stopTinyScreen();
            videoview.pause();
            videoview.release();
            removePlayView(videoview);
        }
        reset();
    }

    @Override
    public void setControlsVisible(boolean b) {
        controlsVisible = b;
        if (videoview != null)
            videoview.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Only one player is shown at a time: a second one is released instead of added.
     */
    @Override
    public void addPlayView(SuperPlayerView superPlayerView, ViewGroup.LayoutParams layoutParams) {
        if (!active)
            return;
        if (videoview != null && videoview.getParent() != null) {
            superPlayerView.release();
            return;
        }
        videoview = superPlayerView;
        if (layoutParams != null)
            webView.addView(superPlayerView, layoutParams);
        superPlayerView.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isFullscreen() {
        return videoview != null && videoview.isFullScreen();
    }

    @Override
    public void detachView() {
        if (videoview != null && videoview.getParent() != null) {
            ((ViewGroup) videoview.getParent()).removeView(videoview);
        }
    }

    @Override
    public void release() {
        if (videoview != null) {
            videoview.release();
            removePlayView(videoview);
        }
    }

    @Override
    public void stop() {
        if (videoview != null) {
            videoview.pause();
            videoview.release();
        }
    }

    @Override
    public void pause() {
        if (videoview != null)
            videoview.pause();
    }

    @Override
    public void play() {
        if (videoview != null)
            videoview.resume();
    }

    public void resume() {
        play();
    }

    /**
     * Pauses the player, and the tiny window too, as when the tab is frozen.
     */
    public void pauseAll() {
        if (videoview != null) {
            if (videoview.isTinyScreen())
                videoview.stopTinyScreen();
            videoview.pause();
        }
    }

    /**
     * A tab that is not active adds no player; made inactive, the current player is paused.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active)
            pause();
    }

    /**
     * Forgets the reported geometry so the next report counts as new.
     */
    public void reset() {
        width = -1;
        height = -1;
        x = -1;
        y = -1;
    }

    /**
     * Makes the view active again when its tab comes back to the front.
     */
    public void restore() {
        active = true;
        if (videoview != null)
            videoview.setVisibility(controlsVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * A playing player scrolled above the top of the window goes to a tiny window, unless the user
     * turned automatic shrinking off.
     */
    public void onScroll(int scrollY) {
        if (videoview == null)
            return;
        if (AppAllUseUtil.getInstance().isWebvideoAutoSmll() != 0)
            return;
        if (videoview.isFullScreen())
            return;
        int[] location = new int[2];
        videoview.getLocationInWindow(location);
        if (location[1] < 0 && videoview.isPlaying()) {
            videoview.startTinyScreenInwindow();
        } else if (!videoview.isScrollNoHide()) {
            videoview.stopTinyScreen();
        }
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public SuperPlayerView getVideoview() {
        return videoview;
    }

    @Override
    public void updateLayout(int count, float y, float width, float height, float left) {
        this.y = y;
        this.width = width;
        this.height = height;
        this.x = left;
    }
}
