package com.norvanex.modulecolorful.MainCtrolView.BottomView.impls;

/**
 * What the bottom bar (and the pad top bar) asks the browser to do when one of its buttons is
 * tapped. The browser activity hands one to the bar through setCallback.
 */
public interface BottomCallback {
    void goBack();

    void goForward();

    void goHome();

    void showMenu();

    /** The tabs button: shows the multi-window (tab switcher). */
    void showMultiWindow();

    void onNewTabClick();

    void onRefreshClick();

    /** The books (reader) button. */
    void openBooks();

    void openVideos();

    /** The first slot of the bar, which holds the book or the video shortcut. */
    void onFirstButtonClick();
}
