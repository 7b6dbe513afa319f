package com.norvanex.moduleplayer.videocontroller.component;

import android.content.Context;

import androidx.annotation.NonNull;

/** Title bar of the web-page video controller (WebVideoController). */
public class WebTitleView extends TtitleBaseView {

    public WebTitleView(@NonNull Context context) {
        super(context);
    }
}
