/*
 * Web view that doesn't load images automatically and installs NoImgPageEvent to block streaming
 * requests; everything else comes from BaseWebView.
 */
package com.norvanex.modulefunc.syswebview;

import android.content.Context;
import android.util.AttributeSet;

public class NoImgWebView extends BaseWebView {

    private CallBack mCallBack;

    public NoImgWebView(Context context) {
        super(context);
    }

    public NoImgWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoImgWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initWebViewSettings() {
        // Runs from the BaseWebView constructor, so the image setting and the event are in place
        // before any page loads.
        super.initWebViewSettings();
        getSettings().setLoadsImagesAutomatically(false);
        setEvent(new NoImgPageEvent(this));
    }

    public void setCallBack(CallBack callBack) {
    }

    public abstract static class CallBack {
    }
}
