/*
 * Singleton executor whose toString reports "Dispatchers.IO". Tasks arriving through i or through
 * execute all go to e. The static block builds e by passing m_2.c.r a value read under the
 * "kotlinx.coroutines.io.parallelism" name, with f8.d_2.b(64, g0_2.a()) supplied alongside. close
 * always throws.
 */
package k8;

import java.util.concurrent.Executor;

import kotlinx.coroutines.b0_2;
import kotlinx.coroutines.internal.g0_2;
import kotlinx.coroutines.y0_2;

public final class b_2 extends y0_2 implements Executor {

    public static final b_2 d = new b_2();

    private static final b0_2 e;

    private b_2() {      
    }

    static {
        e = m_2.c.r(g0_2.g("kotlinx.coroutines.io.parallelism", f8.d_2.b(64, g0_2.a()), 0, 0, 12, null));
    }

    @Override
    public void close() {
        throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");
    }

    @Override
    public void i(u7.j_2 context, Runnable command) {
        e.i(context, command);
    }

    @Override  
    public void execute(Runnable command) {
        // Plain Executor calls carry no context of their own, so u7.k_2.INSTANCE is passed in its
        // place.
        i(u7.k_2.INSTANCE, command);
    }

    @Override  
    public String toString() {
        return "Dispatchers.IO";
    }
}
