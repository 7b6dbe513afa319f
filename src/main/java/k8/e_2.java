/*
 * Singleton g_2 whose a() returns System.nanoTime(), a monotonic reading, not wall-clock time.
 */
package k8;

public final class e_2 extends g_2 {
    public static final e_2 a = new e_2();

    private e_2() {
    }

    @Override
    public long a() {
        return System.nanoTime();
    }
}
