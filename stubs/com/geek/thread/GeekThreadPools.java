// Stand-in for the GeekThread library (com.geek.thread), which no registry serves:
// runs tasks on real thread pools (one shared pool for normal work, one for real-time work),
// setting the requested thread priority while each task runs.
package com.geek.thread;

import android.os.Process;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class GeekThreadPools {

    // Threads are reused but not capped, so a long task (the start-up's staged set-up sleeps
    // for seconds) never holds up the ones queued behind it.
    private static final ExecutorService NORMAL_POOL =
            Executors.newCachedThreadPool(factory("geek-normal-"));
    private static final ExecutorService REAL_TIME_POOL =
            Executors.newCachedThreadPool(factory("geek-realtime-"));

    private GeekThreadPools() {
    }

    public static void executeWithGeekThreadPool(Runnable runnable) {
        executeWithGeekThreadPool(runnable, ThreadType.NORMAL_THREAD, ThreadPriority.NORMAL);
    }

    public static void executeWithGeekThreadPool(final Runnable runnable, ThreadType type,
                                                 final ThreadPriority priority) {
        ExecutorService pool = type == ThreadType.REAL_TIME_THREAD ? REAL_TIME_POOL : NORMAL_POOL;
        pool.execute(new Runnable() {
            @Override
            public void run() {
                int tid = Process.myTid();
                int old = Process.getThreadPriority(tid);
                setPriority(priority.osPriority);
                try {
                    runnable.run();
                } finally {
                    setPriority(old);
                }
            }
        });
    }

    private static void setPriority(int osPriority) {
        try {
            Process.setThreadPriority(osPriority);
        } catch (SecurityException | IllegalArgumentException e) {
            // not allowed for this process: keep the current priority
        }
    }

    private static ThreadFactory factory(final String prefix) {
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
