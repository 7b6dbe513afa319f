package k8;

/**
 * A source of time readings in nanoseconds.
 */
public abstract class g_2 {
    public abstract long a();
}
