/*
 * Concrete r_2 over h_2 elements, built with false passed to the r_2 constructor.
 */
package k8;

import kotlinx.coroutines.internal.r_2;

public final class d_2 extends r_2<h_2> {
    public d_2() {
        super(false);
    }
}
