/*
 * Watches touches on a pager page's web view to record that the user has interacted with it, and
 * in FeedActivity it can keep the feed list from taking the page's gestures. UrlClientImpl checks
 * the mark stored in webFlags before it sends links to NewV2View.openUrl.
 */
package com.example.modulewebExposed.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import feed.FeedActivity;

import app.browser.nav.SubscribeWebView;

import app.util.DeviceUtils;

class TouchListener implements View.OnTouchListener {

    final PageInitializer pageInitializer;
    final SubscribeWebView webView;

    TouchListener(final PageInitializer pageInitializer, final SubscribeWebView webView) {
        this.pageInitializer = pageInitializer;
        this.webView = webView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In FeedActivity, each press-down reports the page as opened to the listener.
        if (pageInitializer.newV2View.context instanceof FeedActivity && event.getAction() == MotionEvent.ACTION_DOWN) {
            NewV2View view = pageInitializer.newV2View;
            NewV2View.ActionListener listener = view.listener;
            if (listener != null) {
                listener.onWebOpened(view);
            }
        }

        // This is set on every event, so any touch at all turns on link handling for this view.
        pageInitializer.newV2View.webFlags.put(webView, true);
        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP) {
                if (DeviceUtils.isEnabled()) {
                    Context context = pageInitializer.newV2View.context;
                    if (context instanceof FeedActivity) {
                        View recyclerView = ((FeedActivity) context).getRecyclerView();
                        if (recyclerView != null) {
                            ((RecyclerView) recyclerView).requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
            }
        } else {
            // On press-down the feed RecyclerView is told not to intercept, which keeps scrolls in
            // the page; the matching release above lets it intercept again.
            if (DeviceUtils.isEnabled()) {
                Context context = pageInitializer.newV2View.context;
                if (context instanceof FeedActivity) {
                    View recyclerView = ((FeedActivity) context).getRecyclerView();
                    if (recyclerView != null) {
                        ((RecyclerView) recyclerView).requestDisallowInterceptTouchEvent(true);
                    }
                }
            }
        }

        // Returning false leaves the event to the web view itself.
        return false;
    }
}
