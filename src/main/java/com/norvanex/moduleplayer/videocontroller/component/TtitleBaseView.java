package com.norvanex.moduleplayer.videocontroller.component;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Base of the title bars of the player controllers: the title bar of StandardTitleView whose
 * "more" button reports through Callback.onMoreView(show) (the controller shows or hides its
 * TCVodMoreView panel with it).
 */
public class TtitleBaseView extends StandardTitleView {

    public interface Callback {
        void onMoreView(boolean show);
    }

    public TtitleBaseView(@NonNull Context context) {
        super(context);
    }

    public void setCallback(final Callback callback) {
        setCallback(new MoreCallback() {
            @Override
            public void onMoreClick(boolean drawFuncClick) {
                callback.onMoreView(drawFuncClick);
            }
        });
    }
}
