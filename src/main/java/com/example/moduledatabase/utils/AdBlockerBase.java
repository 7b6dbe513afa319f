package com.example.moduledatabase.utils;

import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;

/**
 * Base of the ad blocker (com.norvanex.moduleadblock.AdBlocker): the shared empty reply that a
 * WebView gets in place of a blocked request.
 */
public abstract class AdBlockerBase {

    /** An empty 200 reply, handed to the WebView in place of a blocked request. */
    public static WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
    }
}
