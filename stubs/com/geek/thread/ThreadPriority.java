// Stand-in for the GeekThread library (com.geek.thread), which no registry serves:
// thread priority of a task, mapped onto android.os.Process priorities.
package com.geek.thread;

import android.os.Process;

public enum ThreadPriority {
    REAL_TIME(Process.THREAD_PRIORITY_URGENT_DISPLAY),
    HIGH(Process.THREAD_PRIORITY_DISPLAY),
    NORMAL(Process.THREAD_PRIORITY_DEFAULT),
    BACKGROUND(Process.THREAD_PRIORITY_BACKGROUND);

    final int osPriority;

    ThreadPriority(int osPriority) {
        this.osPriority = osPriority;
    }
}
