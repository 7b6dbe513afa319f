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
}
