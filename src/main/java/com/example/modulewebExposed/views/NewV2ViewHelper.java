package com.example.modulewebExposed.views;

/**
 * Default bodies of the optional NewV2View.ActionListener callbacks (onClick, onWebOpened,
 * onBeforeOpen). Listeners that have nothing of their own to do there delegate to these, which
 * do nothing.
 */
public final class NewV2ViewHelper {

    private NewV2ViewHelper() {
    }

    public static void attachListener(NewV2View.ActionListener listener) {
    }

    public static void detachListener(NewV2View.ActionListener listener, NewV2View view) {
    }

    public static void refreshListener(NewV2View.ActionListener listener, NewV2View view) {
    }
}
