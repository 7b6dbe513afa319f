package com.norvanex.moduleplayer.videocontroller.component;

import android.content.Context;
import android.view.View;

import com.norvanex.moduleplayer.R;

/**
 * Playback controls of the together-play activity: play/pause, skip, seek bar, full screen and
 * danmu of TogetherFloatVodControlView, plus the side spacers SuperPlayerView toggles for
 * notched screens.
 */
public class TogetherControlView extends TogetherFloatVodControlView {

    public TogetherControlView(Context context) {
        super(context);
    }

    /** Passing true hides the left and right spacers, false shows them. */
    public void hideLeftRightView(boolean hide) {
        View left = findViewById(R.id.v_left_hide);
        View right = findViewById(R.id.v_right_hide);
        if (left != null) {
            left.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
        if (right != null) {
            right.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    /** Passing true hides the top-right spacer, false shows it. */
    public void hideTopRightView(boolean hide) {
        View topRight = findViewById(R.id.v_top_right_hide);
        if (topRight != null) {
            topRight.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }
}
