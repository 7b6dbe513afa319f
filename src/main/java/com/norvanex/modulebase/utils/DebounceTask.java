package com.norvanex.modulebase.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once after calls to run() have stopped for the given delay: every run() drops the
 * pending execution and schedules a new one on the main thread.
 */
public class DebounceTask {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTask;
    private final long mDelay;

    private DebounceTask(Runnable task, long delay) {
        mTask = task;
        mDelay = delay;
    }

    public static DebounceTask build(Runnable task, long delay) {
        return new DebounceTask(task, delay);
    }

    public void run() {
        mHandler.removeCallbacks(mTask);
        mHandler.postDelayed(mTask, mDelay);
    }
}
