/*
 * h_2 that wraps a Runnable c together with a submission time and a task context.
 */
package k8;

import kotlinx.coroutines.i0_2;

public final class k_2 extends h_2 {

    public final Runnable c;

    public k_2(Runnable c, long submissionTime, i_2 taskContext) {
        super(submissionTime, taskContext);
        this.c = c;
    }

    @Override public void run() {
        try {
            c.run();
        } finally {
            // In a finally block, so b.a() runs even when c throws.
            b.a();
        }
    }

    @Override
    public String toString() {
        // For example, this gives "Task[" + i0_2.a(c) + "@" + i0_2.b(c) + ", 0, " + b + "]" when a
        // is 0.
        return "Task[" + i0_2.a(c) + "@" + i0_2.b(c) + ", " + a + ", " + b + ']';
    }
}
