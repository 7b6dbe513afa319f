/*
 * Lets an activity show a given view over everything else and then put the screen back.
 * enterFullScreen wraps the view in a black container, adds that container to the window's decor
 * view, sets the fullscreen window flag and asks for landscape; exitFullScreen reverses these
 * steps. The two methods share fullScreenView and fullScreenContainer, which are non-null only
 * while a view is shown, so calls are expected to alternate enter then exit. exitFullScreen also
 * makes webView visible, so webView must be set before it runs.
 */
package com.example.modulewebExposed;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.webview.api.WebChromeClient2;
import app.browser.nav.SubscribeWebView;
import com.norvanex.modulefunc.activitys.BaseActivity;

public class FullScreenAcitivity extends BaseActivity {
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    private View fullScreenView;
    private FrameLayout fullScreenContainer;

    public SubscribeWebView webView;

    private void applyFullscreenFlag(boolean show) {
        // setFlags with mask FLAG_FULLSCREEN touches only the fullscreen bit: show clears it,
        // otherwise it is set.
        int visible = show ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;

        FullScreenAcitivity.this.getWindow().setFlags(visible, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void enterFullScreen(View view, WebChromeClient2.ClientCallback callback) {
        // A second entry while already full screen adds nothing and tells the callback its view
        // was hidden.
        if (fullScreenView != null) {
            callback.onCustomViewHidden();
            return;
        }
        Window window = FullScreenAcitivity.this.getWindow();

        FrameLayout decorView = (FrameLayout) window.getDecorView();

        // Wrapping the view in a new container each time lets exit remove everything with one
        // removeView call.
        fullScreenContainer = new TouchBlockingLayout(FullScreenAcitivity.this);
        fullScreenContainer.addView(view, FULL_SCREEN_PARAMS);
        decorView.addView(fullScreenContainer, FULL_SCREEN_PARAMS);
        fullScreenView = view;
        // Passing false sets FLAG_FULLSCREEN, hiding the status bar while the view is shown.
        applyFullscreenFlag(false);
        FullScreenAcitivity.this.setRequestedOrientation(ActivityInfo
                .SCREEN_ORIENTATION_LANDSCAPE);

    }

    /**
     * Does nothing when no view is shown, so a repeated call is harmless.
     */
    public void exitFullScreen() {
        if (fullScreenView != null) {
            applyFullscreenFlag(true);

            FrameLayout rootLayout = (FrameLayout) getWindow().getDecorView();
            rootLayout.removeView(fullScreenContainer);

            fullScreenContainer = null;
            fullScreenView = null;
            // Shows the page view again whether or not it was hidden before.
            webView.getView().setVisibility(View.VISIBLE);
            // When applyDeviceOrientation returns false, orientation falls back to sensor
            // portrait, which follows the device between its two portrait directions.
            if (!applyDeviceOrientation(FullScreenAcitivity.this)) {
                FullScreenAcitivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

        }
    }

    /** Black full-screen container that swallows all touches. */
    static class TouchBlockingLayout extends FrameLayout {
        public TouchBlockingLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Consumes every touch that reaches the container itself, so touches do not pass
            // through to views behind it.
            return true;
        }
    }
}
