/*
 * Holds a DispatchEngine, a BitmapPool and a DispatchListener, all fixed at construction. It also
 * holds a Handler created on the main Looper, so any work posted to it runs on the UI thread.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;

import callback.DispatchListener;

import pool.BitmapPool;

import engine.DispatchEngine;

public final class MainThreadDispatcher {

    private final DispatchEngine primary;
    private final BitmapPool secondary;
    private final DispatchListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadDispatcher(DispatchEngine primary, BitmapPool secondary, DispatchListener listener) {
        this.primary = primary;
        this.secondary = secondary;
        this.listener = listener;
    }
}
