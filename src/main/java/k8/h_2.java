/*
 * Runnable base carrying a long a and an i_2 b; the no-argument constructor uses 0 and l_2.g.
 */
package k8;

public abstract class h_2 implements Runnable {
    public long a;

    public i_2 b;

    public h_2(long a, i_2 b) {
        this.a = a;
        this.b = b;
    }

    public h_2() {
        this(0, l_2.g);
    }
}
