// Stand-in for the GeekThread library (com.geek.thread), which no registry serves:
// the kind of pool a task runs on.
package com.geek.thread;

public enum ThreadType {
    /** Ordinary background work, shared pool. */
    NORMAL_THREAD,
    /** Latency-sensitive work, own pool so it never queues behind normal work. */
    REAL_TIME_THREAD
}
