package com.norvanex.moduleplayer.videocontroller.component;

import android.content.Context;
import android.view.View;

import com.norvanex.moduleplayer.R;

/**
 * VOD controls of the web-page player: the seek bar, play, jump, download and full screen of
 * GeckoWebFloatVodControlView, plus the side spacers SuperPlayerView toggles for notched screens.
 * url is the media address, sourceUrl the page it was found on.
 */
public class GeckoWebVodControlView extends GeckoWebFloatVodControlView {

    /** Hooks the web layer may implement; every hook has a default, so an empty body is fine. */
    public interface VodControlCallback {
    }

    final VodControlCallback mVcb;

    public GeckoWebVodControlView(Context context, String url, String title, VodControlCallback vcb, String sourceUrl) {
        super(context, sourceUrl, title, url);
        mVcb = vcb;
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
