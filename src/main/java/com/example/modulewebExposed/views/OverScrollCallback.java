package com.example.modulewebExposed.views;

import browser.ExtendedWebView;

/**
 * Over-scroll hook for one page's web view; it never consumes the event and only decides whether
 * the pager may take the gesture back.
 */
class OverScrollCallback implements ExtendedWebView.OverScrollCallBack {

    final PageInitializer pageInitializer;

    OverScrollCallback(final PageInitializer pageInitializer) {
        this.pageInitializer = pageInitializer;
    }

    @Override
    public void onOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        int absoluteDeltaX = Math.abs(deltaX);
        int absoluteDeltaY = Math.abs(deltaY);
        // Mostly horizontal over-scrolls are handed back to the pager
        if (absoluteDeltaX > absoluteDeltaY) {
            pageInitializer.newV2View.viewPager.requestDisallowInterceptTouchEvent(false);
        }
        // Nothing is consumed; the web view's normal over-scroll handling stays in place.
    }
}
