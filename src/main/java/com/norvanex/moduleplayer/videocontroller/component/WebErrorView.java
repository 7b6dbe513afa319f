package com.norvanex.moduleplayer.videocontroller.component;

import android.content.Context;

import androidx.annotation.NonNull;

/** Error view of the web-page video controller; setUrl takes the page address. */
public class WebErrorView extends ErrorView {

    public WebErrorView(@NonNull Context context) {
        super(context);
    }
}
