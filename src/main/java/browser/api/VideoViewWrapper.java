package browser.api;

import android.view.ViewGroup;

import com.norvanex.modulebase.events.RemovePlayViewEvent;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;

/**
 * Wrapper around the in-page player view.
 */
public interface VideoViewWrapper {
    void removePlayView(SuperPlayerView playerView);

    void onRemovePlayView(RemovePlayViewEvent event);

    void setControlsVisible(boolean b);

    void addPlayView(SuperPlayerView superPlayerView, ViewGroup.LayoutParams layoutParams);

    boolean isFullscreen();

    void detachView();


    void release();

    void stop();

    void pause();

    void play();

    float getWidth();

    float getHeight();

    float getY();

    float getX();

    SuperPlayerView getVideoview();

    /**
     * Positions and resizes the player; values are in view pixels.
     */
    void updateLayout(int count, float y, float width, float height, float left);

    /**
     * Whether the user closed the player, so no new one is shown on this page.
     */
    boolean isClosed();

    void setClosed(boolean close);

    void pauseAll();

    void resumeAll();

    void releaseAll();

    void removePlayerView();

    void addPlayerView(SuperPlayerView playerView);

    void showPlayerView();

    /**
     * Takes the size and place of the page's video, as fractions of the page, for the tiny window.
     */
    void setTinySize(int pageType, float tinyX, float tinyY, float tinyWidth, float tinyHeight);

    /**
     * Puts the player over the page; without layout params it is only tracked.
     */
    void attachPlayerView(SuperPlayerView playerView, ViewGroup.LayoutParams layoutParams);
}
