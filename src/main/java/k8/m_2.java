/*
 * Singleton b0_2 that sends each runnable to c_2.i.u with l_2.h and tail dispatch off. r checks
 * the requested parallelism with n_2.a and returns this instance when it reaches l_2.d, otherwise
 * super.r.
 */
package k8;

import kotlinx.coroutines.b0_2;
import kotlinx.coroutines.internal.n_2;

final class m_2 extends b0_2 {
    public static final m_2 c = new m_2();

    private m_2() {
    }

    @Override
    public void i(u7.j_2 context, Runnable runnable) {
        c_2.i.u(runnable, l_2.h, false);
    }

    @Override
    public b0_2 r(int parallelism) {
        n_2.a(parallelism);
        return parallelism >= l_2.d ? this : super.r(parallelism);
    }
}
