/*
 * Dispatcher that owns one k8.a_2 built from the four constructor values. i hands a runnable to
 * a_2.j with fixed extra arguments. u passes a runnable, a task context and a tail-dispatch flag
 * straight to h.i.
 */
package k8;

import kotlinx.coroutines.y0_2;

public class f_2 extends y0_2 {
    private final int d;
    private final int e;
    private final long f;
    private final String g;
    private k8.a_2 h;

    public f_2(int corePoolSize, int maxPoolSize, long idleKeepAliveNs, String schedulerName) {
       
        this.d = corePoolSize;
        this.e = maxPoolSize;
        this.f = idleKeepAliveNs;
        this.g = schedulerName;
        // s() reads d, e, f and g, so h must be created only after all four are assigned.
        this.h = s();
    }

    private final  k8.a_2 s() {
        return new  k8.a_2(this.d, this.e, this.f, this.g);
    }

    @Override
    public void i(u7.j_2 context, Runnable runnable) {
        k8.a_2.j(this.h, runnable, null, false, 6, null);
    }

    public final void u(Runnable runnable, i_2 taskContext, boolean tailDispatch) {
        this.h.i(runnable, taskContext, tailDispatch);
    }
}
